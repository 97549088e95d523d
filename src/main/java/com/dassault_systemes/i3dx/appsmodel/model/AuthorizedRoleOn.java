package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.Relationship;

/**
 * The connection of a computing environment to a role it is authorized on.
 */
public class AuthorizedRoleOn extends Relationship {

	public static final String TYPE = "Authorized Role On";

	public AuthorizedRoleOn(ComputingEnvironment computingEnvironment, Role role) {
		super(TYPE, computingEnvironment, role);
	}

	public Role getRole() {
		return (Role) getTo();
	}
}
