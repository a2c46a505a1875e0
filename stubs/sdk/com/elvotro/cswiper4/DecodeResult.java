package com.elvotro.cswiper4;

/**
 * Stand-in for the audio-jack reader SDK's com.elvotro.cswiper4.DecodeResult: why a swipe could
 * not be decoded.
 */
public enum DecodeResult {
	DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
