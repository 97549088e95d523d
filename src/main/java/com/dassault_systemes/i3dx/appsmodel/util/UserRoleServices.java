package com.dassault_systemes.i3dx.appsmodel.util;

import com.dassault_systemes.i3dx.appsmodel.licenses.License;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.repository.UserRole;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The licenses that the User Roles grant on computing environments.
 */
public final class UserRoleServices {

	/** The licenses granted on some computing environments. */
	public static class Products {
		private final Set<License> licenses = new LinkedHashSet<>();

		public Set<License> getLicenses() {
			return licenses;
		}
	}

	private UserRoleServices() {
	}

	private static List<UserRole> userRoles(Matrix matrix, String cenv) throws MQLException {
		return matrix.fetchAll(UserRole.TYPE, Matrix.is("attribute[" + UserRole.CENV + "]", cenv), null, UserRole::new);
	}

	/** The licenses of the User Roles on the computing environments. */
	public static Products getProductsForEnvironment(Matrix matrix, Set<String> cenvs) throws MQLException {
		Products products = new Products();
		for (String cenv : cenvs) {
			for (UserRole userRole : userRoles(matrix, cenv)) {
				String hours = userRole.getAttribute(UserRole.CASUAL_HOUR);
				products.getLicenses().add(new License(userRole.getRoleID(), hours.isEmpty() ? 0 : Integer.parseInt(hours)));
			}
		}
		return products;
	}

	/** Deletes the User Roles of the license on the computing environment. */
	public static void removeAllUsersFromProduct(Matrix matrix, String cenv, License license) throws MQLException {
		for (UserRole userRole : userRoles(matrix, cenv)) {
			if (userRole.getRoleID().equals(license.getTrigram())) {
				matrix.delete(userRole);
			}
		}
	}
}
