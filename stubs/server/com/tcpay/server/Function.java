// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

/** The server's work for one function code. */
public interface Function {

	Reply handle(Request request, State state);
}
