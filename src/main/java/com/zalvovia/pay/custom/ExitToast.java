/*
 * Declares only a private exitTime field and no methods.
 */
package com.zalvovia.pay.custom;

public class ExitToast
{

	private long exitTime;
}
