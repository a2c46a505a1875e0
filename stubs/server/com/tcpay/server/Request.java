// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One request as the server read it: the app's JSON, its session key, and an uploaded file if any. */
public final class Request {

	/** The path the request came to, without the doubled slash: e.g. /mobileFront/uploadFile.do. */
	public final String path;

	public final JsonObject json;

	/** The uploaded file's bytes (upload paths only), else null. */
	public final byte[] file;

	final SessionKey key;

	Request(String path, JsonObject json, SessionKey key, byte[] file) {
		this.path = path;
		this.json = json;
		this.key = key;
		this.file = file;
	}

	/** A field as sent (a string, or JSON text for objects and lists); null when absent. */
	public String get(String name) {
		JsonElement e = json.get(name);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A field the app encrypted with the session key, decrypted; null when absent or unreadable. */
	public String plain(String name) {
		return key == null ? null : key.decrypt(get(name));
	}

	public String funCode() {
		return get("funCode");
	}
}
