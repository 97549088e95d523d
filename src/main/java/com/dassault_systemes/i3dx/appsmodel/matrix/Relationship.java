package com.dassault_systemes.i3dx.appsmodel.matrix;

import java.util.Map;
import java.util.TreeMap;

/**
 * A connection of a type between two business objects; the model connections extend it.
 */
public class Relationship {

	private final String type;
	private BusinessObject from;
	private BusinessObject to;
	private String id;
	private final Map<String, String> attributes = new TreeMap<>();

	public Relationship(String type, BusinessObject from, BusinessObject to) {
		this.type = type;
		this.from = from;
		this.to = to;
	}

	public String getType() {
		return type;
	}

	public BusinessObject getFrom() {
		return from;
	}

	public BusinessObject getTo() {
		return to;
	}

	/** Moves the end of the connection: Matrix.update applies it. */
	public void setTo(BusinessObject to) {
		this.to = to;
	}

	/** The server id, null until the connection was read from the server. */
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
