/*
 * Wraps a Map so it travels as one Serializable object. setMap keeps the map by reference without
 * copying it, and the map and its values must be serializable at runtime or writing fails.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map through an Intent extra.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
