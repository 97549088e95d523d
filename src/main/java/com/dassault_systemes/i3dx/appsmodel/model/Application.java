package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * An application that platforms are authorized on.
 */
public class Application extends BusinessObject {

	/**
	 * The server type of every Application read or created.
	 */
	public static final String TYPE = "Application";

	public Application(String name) {
		super(TYPE, name);
	}
}
