/*
 * Returns the int sum of two values, which wraps around on overflow.
 */
package com.zalvovia.pay.utils;

public class TestAdd {

	public int add(int i, int j) {
		return i + j;
	}
}
