package com.tcpay.server;

/** The server's work for one function code. */
public interface Function {

	Reply handle(Request request, State state);
}
