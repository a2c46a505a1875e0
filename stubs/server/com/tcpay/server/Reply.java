// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A reply: seq and funCode echoed, retCode and retMsg, business fields (plain or encrypted with the
 * request's session key), and a sign over the names given to sign(), in that order (by default the
 * header seq, funCode, retCode).
 */
public final class Reply {

	public static final String OK = "0000";

	private final Request request;

	private final JsonObject json = new JsonObject();

	private String[] signed = { "seq", "funCode", "retCode" };

	private Reply(Request request, String retCode, String retMsg) {
		this.request = request;
		json.addProperty("seq", request == null ? null : request.get("seq"));
		json.addProperty("funCode", request == null ? null : request.funCode());
		json.addProperty("retCode", retCode);
		json.addProperty("retMsg", retMsg);
	}

	public static Reply ok(Request request, String retMsg) {
		return new Reply(request, OK, retMsg);
	}

	/** A reply with a retCode other than "0000". */
	public static Reply fail(Request request, String retCode, String retMsg) {
		return new Reply(request, retCode, retMsg);
	}

	/** A plain field; strings stay strings, other values (lists, beans) go as JSON. */
	public Reply put(String name, Object value) {
		json.add(name, new Gson().toJsonTree(value));
		return this;
	}

	/** A field encrypted with the request's session key. */
	public Reply putE(String name, String plain) {
		json.addProperty(name, request.key.encrypt(plain));
		return this;
	}

	/** The names the sign covers, in order, as the app's reply bean lists them. */
	public Reply sign(String... names) {
		signed = names;
		return this;
	}

	String toJson() {
		if (request != null && request.key != null) {
			String[] values = new String[signed.length];
			for (int i = 0; i < signed.length; i++) {
				JsonElement e = json.get(signed[i]);
				values[i] = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
			}
			json.addProperty("sign", request.key.sign(values));
		}
		return json.toString();
	}
}
