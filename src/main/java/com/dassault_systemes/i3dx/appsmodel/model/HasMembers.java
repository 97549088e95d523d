package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.Relationship;

/**
 * The membership of a person in a computing environment.
 */
public class HasMembers extends Relationship {

	public static final String TYPE = "Has Members";

	public HasMembers(ComputingEnvironment computingEnvironment, BusinessObject person) {
		super(TYPE, computingEnvironment, person);
	}
}
