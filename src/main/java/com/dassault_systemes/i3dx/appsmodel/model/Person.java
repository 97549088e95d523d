package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * A user, named by its user id.
 */
public class Person extends BusinessObject {

	/**
	 * The server type of every Person read or created.
	 */
	public static final String TYPE = "Person";

	public Person(String name) {
		super(TYPE, name);
	}
}
