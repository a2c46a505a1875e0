package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.TransationNum, a field of
 * TransactionInfo.
 */
public class TransationNum {

	public void setNum(String num) {
	}
}
