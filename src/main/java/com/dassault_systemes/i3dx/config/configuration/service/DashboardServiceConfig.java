/*
 * Holds the settings of the 3DDASHBOARD service in one instance that is built when the class
 * loads.
 */
package com.dassault_systemes.i3dx.config.configuration.service;

/**
 * The 3DDASHBOARD service.
 */
public final class DashboardServiceConfig extends ServiceConfig {

	private static final DashboardServiceConfig INSTANCE = new DashboardServiceConfig();

	private DashboardServiceConfig() {
		// The arguments follow ServiceConfig's order: name, synchro URI, ticket URI, version,
		// blocking, key, roles.
		super("3DDASHBOARD", "api/synchro", "api/ticket", "1", "1", "3DDASHBOARD_URL", "IFW");
	}

	public static DashboardServiceConfig getInstance() {
		return INSTANCE;
	}
}
