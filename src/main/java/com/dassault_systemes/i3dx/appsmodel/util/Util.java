package com.dassault_systemes.i3dx.appsmodel.util;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Util {

	private Util() {
	}

	/** The trimmed, non-empty values of a comma-separated list, in order, in a set that can be changed. */
	public static Set<String> csvToSet(String csv) {
		Set<String> values = new LinkedHashSet<>();
		for (String value : csv.split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}
}
