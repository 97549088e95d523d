/*
 * Holds a service's values, which cannot change after construction. The fields match the arguments
 * of AddTenantServices.createService, except the URL and the credentials.
 */
package com.dassault_systemes.i3dx.config.configuration.service;

/**
 * What a service of a platform is created with.
 */
public class ServiceConfig {

	private final String name;
	private final String synchroUri;
	private final String ticketUri;
	private final String version;
	private final String blocking;
	private final String key;
	private final String roles;

	/**
	 * The constructor is protected, so only subclasses make instances, as DashboardServiceConfig
	 * does with its single instance.
	 */
	protected ServiceConfig(String name, String synchroUri, String ticketUri, String version, String blocking, String key,
			String roles) {
		this.name = name;
		this.synchroUri = synchroUri;
		this.ticketUri = ticketUri;
		this.version = version;
		this.blocking = blocking;
		this.key = key;
		this.roles = roles;
	}

	public String getName() {
		return name;
	}

	public String getSynchroUri() {
		return synchroUri;
	}

	public String getTicketUri() {
		return ticketUri;
	}

	public String getVersion() {
		return version;
	}

	public String getBlocking() {
		return blocking;
	}

	/** The env global that holds the default URL of the service. */
	public String getKey() {
		return key;
	}

	/**
	 * The roles are one string, such as "IFW" for the dashboard, matching the single roles string
	 * that createService passes to setRoles.
	 */
	public String getRoles() {
		return roles;
	}
}
