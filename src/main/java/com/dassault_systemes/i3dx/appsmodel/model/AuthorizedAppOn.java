package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.Relationship;

/**
 * The connection of a computing environment to an application it is authorized on.
 */
public class AuthorizedAppOn extends Relationship {

	public static final String TYPE = "Authorized App On";

	public AuthorizedAppOn(ComputingEnvironment computingEnvironment, Application application) {
		super(TYPE, computingEnvironment, application);
	}

	public Application getApplication() {
		return (Application) getTo();
	}
}
