package com.elvotro.protol.android;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.CommandReturn: the answer of
 * one terminal command. Return_Result 0 is success; a field the command does not answer is null.
 */
public class CommandReturn {
	public byte Return_Result;
	public byte[] Return_PSAMNo;
	public byte[] Return_Cmd;
	public byte[] Return_ENCCardNo;
	public byte[] Return_PSAMMAC;
	public byte[] Return_PSAMPIN;
	public byte[] Return_PSAMTrack;
	public byte[] Return_TerSerialNo;
}
