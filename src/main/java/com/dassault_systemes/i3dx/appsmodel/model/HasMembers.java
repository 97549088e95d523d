package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.Relationship;

/**
 * The membership of a person in a computing environment: CEnv User Role (Admin or Member), CEnv User State
 * (Active or Pending), CEnv User Visibility, User Casual.
 */
public class HasMembers extends Relationship {

	public static final String TYPE = "Has Members";
	public static final String ROLE = "CEnv User Role";
	public static final String STATE = "CEnv User State";

	public HasMembers(ComputingEnvironment computingEnvironment, BusinessObject person) {
		super(TYPE, computingEnvironment, person);
	}

	public ComputingEnvironment getComputingEnvironment() {
		return (ComputingEnvironment) getFrom();
	}

	/** Moves the membership to another person. */
	public void setPerson(Person person) {
		setTo(person);
	}

	public boolean isActive() {
		return "Active".equals(getAttribute(STATE));
	}
}
