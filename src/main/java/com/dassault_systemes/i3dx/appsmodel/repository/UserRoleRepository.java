/*
 * Reads, checks, updates and deletes User Role objects through the Matrix it was built with.
 * getUserRole only builds an object locally.
 */
package com.dassault_systemes.i3dx.appsmodel.repository;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The User Roles on the server.
 */
public class UserRoleRepository {

	private final Matrix matrix;

	UserRoleRepository(Matrix matrix) {
		this.matrix = matrix;
	}

	/** The User Role ROLE-USER-CENV, not read from the server. */
	public UserRole getUserRole(String role, String user, String cenv) {
		return new UserRole(role, user, cenv);
	}

	public boolean exists(UserRole userRole) throws MQLException {
		return matrix.exists(userRole);
	}

	/** The User Roles of the user on the computing environments matching the pattern, keyed ROLE-CENV. */
	public Map<String, UserRole> getSingleUserRoles(String user, String cenvPattern) throws MQLException {
		// Turns a '*' wildcard pattern into a regex with each literal part quoted. For example,
		// "T*" splits into "T" and "", giving \QT\E.*\Q\E, which matches names starting with T.
		// The -1 limit keeps that trailing empty part.
		String cenvRegex = Arrays.stream(cenvPattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
		Map<String, UserRole> userRoles = new LinkedHashMap<>();
		for (UserRole userRole : matrix.fetchAll(UserRole.TYPE, Matrix.is("attribute[" + UserRole.USER + "]", user), null,
				UserRole::new)) {
			// The server filters by user only; the pattern must match the whole environment name.
			// A repeated ROLE-CENV key keeps the later User Role.
			if (userRole.getComputingEnvironment().matches(cenvRegex)) {
				userRoles.put(userRole.getRoleID() + "-" + userRole.getComputingEnvironment(), userRole);
			}
		}
		return userRoles;
	}

	public void update(UserRole userRole) throws MQLException {
		matrix.update(userRole);
	}

	public void delete(UserRole userRole) throws MQLException {
		matrix.delete(userRole);
	}
}
