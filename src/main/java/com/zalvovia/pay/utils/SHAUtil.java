/*
 * Declares a class with no fields or methods.
 */
package com.zalvovia.pay.utils;

public class SHAUtil {
}
