package com.dassault_systemes.i3dx.appsmodel.model.util;

public final class ProductUtil {

	private ProductUtil() {
	}

	/** The license that the first manager of a platform gets. */
	public static String getPlatformLicenseFirstManager() {
		return "IFW";
	}
}
