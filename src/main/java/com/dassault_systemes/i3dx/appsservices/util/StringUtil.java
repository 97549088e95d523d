package com.dassault_systemes.i3dx.appsservices.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtil {

	private StringUtil() {
	}

	/** The fields of the text between the separators, empty fields kept. */
	public static List<String> stringParser(String text, String separator) {
		return Arrays.asList(text.split(Pattern.quote(separator), -1));
	}
}
