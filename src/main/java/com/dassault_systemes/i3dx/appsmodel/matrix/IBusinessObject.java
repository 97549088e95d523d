package com.dassault_systemes.i3dx.appsmodel.matrix;

import java.util.Map;

/**
 * A business object as the server holds it: type, name, revision, id and attributes.
 */
public interface IBusinessObject {

	/**
	 * The server type name, the first part of the type, name and revision triple that selects the
	 * object.
	 */
	String getType();

	String getName();

	String getRevision();

	/** The server id, null until the object was read from the server. */
	String getId();

	/**
	 * Attribute values by attribute name.
	 */
	Map<String, String> getAttributes();
}
