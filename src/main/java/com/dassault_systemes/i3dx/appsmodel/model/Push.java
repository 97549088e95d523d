package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * The push of a computing environment, named as it.
 */
public class Push extends BusinessObject {

	/**
	 * The server type of every Push read or created.
	 */
	public static final String TYPE = "Push";

	public Push(String name) {
		super(TYPE, name);
	}
}
