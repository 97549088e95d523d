/*
 * User Role business object named ROLE-USER-CENV. Role, user and environment are also stored as
 * attributes, so queries can filter on them.
 */
package com.dassault_systemes.i3dx.appsmodel.repository;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * A role granted to a user on a computing environment, named ROLE-USER-CENV.
 */
public class UserRole extends BusinessObject {

	public static final String TYPE = "User Role";
	public static final String ROLE_ID = "User Role ID";
	public static final String CENV = "User Role CEnv";
	public static final String CASUAL_HOUR = "User Role Casual Hour";
	public static final String USER = "User Role User";

	public UserRole(String name) {
		super(TYPE, name);
	}

	/**
	 * For example, role ABC, user u1 and cenv T1 give the name ABC-u1-T1. The getters read the
	 * attributes, not the name.
	 */
	public UserRole(String role, String user, String cenv) {
		this(role + "-" + user + "-" + cenv);
		setAttribute(ROLE_ID, role);
		setUserID(user);
		setAttribute(CENV, cenv);
	}

	public String getRoleID() {
		return getAttribute(ROLE_ID);
	}

	public String getComputingEnvironment() {
		return getAttribute(CENV);
	}

	public void setUserID(String user) {
		setAttribute(USER, user);
	}
}
