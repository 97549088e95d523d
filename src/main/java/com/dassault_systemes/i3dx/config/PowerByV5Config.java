package com.dassault_systemes.i3dx.config;

import java.util.List;

/**
 * The PowerBy V5 applications, which every platform is authorized on and which platforms share.
 */
public final class PowerByV5Config {

	private static final List<String> APPLICATIONS = List.of("CATIAV5PowerBy", "DELMIAV5PowerBy", "ENOVIAV5PowerBy");

	private PowerByV5Config() {
	}

	public static List<String> getApplications() {
		return APPLICATIONS;
	}

	public static boolean isPowerBy(String application) {
		return APPLICATIONS.contains(application);
	}
}
