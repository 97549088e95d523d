package com.dassault_systemes.i3dx.appsservices;

import com.dassault_systemes.i3dx.appsmodel.licenses.License;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.repository.UserRole;

public final class ProductServices {

	private ProductServices() {
	}

	/** Grants the license to the person on the tenant: its User Role, with the license's casual hours. */
	public static void grantProduct(Matrix matrix, String person, String tenant, License license) throws MQLException {
		UserRole userRole = new UserRole(license.getTrigram(), person, tenant);
		userRole.setAttribute(UserRole.CASUAL_HOUR, String.valueOf(license.getCasualHour()));
		matrix.create(userRole);
	}
}
