package com.dassault_systemes.i3dx.appsmodel.matrix;

import java.util.Map;
import java.util.TreeMap;

/**
 * What business objects and connections have alike: a server id and attributes.
 */
public abstract class MatrixObject {

	private String id;
	private final Map<String, String> attributes = new TreeMap<>();

	/** The server id, null until it was read from the server. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/** The attribute value, "" when unset. */
	public String getAttribute(String attribute) {
		return attributes.getOrDefault(attribute, "");
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value == null ? "" : value);
	}
}
