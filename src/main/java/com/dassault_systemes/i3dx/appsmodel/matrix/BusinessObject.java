package com.dassault_systemes.i3dx.appsmodel.matrix;

import java.util.Map;
import java.util.TreeMap;

/**
 * A business object of revision "-"; the model classes extend it.
 */
public class BusinessObject implements IBusinessObject {

	private final String type;
	private String name;
	private String id;
	private final Map<String, String> attributes = new TreeMap<>();

	public BusinessObject(String type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Renames the object: Matrix.update applies it when the id is known. */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getRevision() {
		return "-";
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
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

	/** Takes the id and the attributes that the source holds; returns this object. */
	@SuppressWarnings("unchecked")
	public <T extends BusinessObject> T load(IBusinessObject source) {
		if (source.getId() != null) {
			id = source.getId();
		}
		source.getAttributes().forEach(this::setAttribute);
		return (T) this;
	}

	@Override
	public String toString() {
		return name;
	}
}
