/*
 * Reads admin products and their descriptions once into a shared unmodifiable map. It also removes
 * a licensed product from a person on a tenant. Nothing here resets the cache, so products added
 * after the first read are not seen.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.licenses.License;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProductUtil {

	/**
	 * Null until the first fetchAllCached call; reads and writes are guarded by that synchronized
	 * method.
	 */
	private static Map<String, String> cache;

	private ProductUtil() {
	}

	/** The license that the first manager of a platform gets. */
	public static String getPlatformLicenseFirstManager() {
		return "IFW";
	}

	/** The admin products and their descriptions, read once. */
	public static synchronized Map<String, String> fetchAllCached(Matrix matrix) throws MQLException {
		if (cache == null) {
			Map<String, String> products = new LinkedHashMap<>();
			String product = null;
			// A line "product NAME" opens a record and an indented "description = TEXT" line gives
			// its text. For example, "product ABC" then "  description = Foo" yields ABC -> Foo. A
			// product without a description line maps to "".
			for (String line : MQLCommand.execute(matrix.getContext(), new MQLStatement("list product * select description"))
					.split("\n")) {
				if (line.startsWith("product ")) {
					product = line.substring("product ".length()).trim();
					products.put(product, "");
				} else if (product != null && line.trim().startsWith("description =")) {
					// Keeps everything after the first '=', so descriptions that contain '=' stay
					// whole.
					products.put(product, line.substring(line.indexOf('=') + 1).trim());
				}
			}
			cache = Collections.unmodifiableMap(products);
		}
		return cache;
	}

	/** Removes the casual-hour product of the license on the tenant from the admin person. */
	public static void removeProduct(Matrix matrix, String person, String tenant, License license) throws MQLException {
		// Sends: modify person $1 remove product $2 casualhour $3 onlineinstance $4, with the
		// person, trigram, casual hours and tenant as arguments.
		MQLCommand.execute(matrix.getContext(), new MQLStatement("modify person").value(person).keywords("remove product")
				.value(license.getTrigram()).keywords("casualhour").value(String.valueOf(license.getCasualHour()))
				.keywords("onlineinstance").value(tenant));
	}
}
