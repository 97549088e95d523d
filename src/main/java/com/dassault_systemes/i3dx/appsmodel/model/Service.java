/*
 * A Service business object whose fields live only in its attribute map: each getter reads one
 * named attribute, giving "" when unset, and each setter writes it, so changes reach the server
 * only when Matrix writes the object.
 */
package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * A service of a computing environment, named CENV_SERVICENAME.
 */
public class Service extends BusinessObject {

	public static final String TYPE = "Service";
	public static final String URL = "Service URL";
	/**
	 * ServiceUtil always selects this attribute, because it keeps only the services whose value is
	 * one of the wanted computing environments.
	 */
	public static final String CENV = "Service CEnv";
	public static final String SERVICE_NAME = "Service Name";
	public static final String ROLES = "Service Roles";
	public static final String CREDENTIALS = "Service Credentials";
	public static final String SYNCHRO_URI = "Service Synchro URI";
	public static final String KEY = "Service Key";

	public Service(String name) {
		super(TYPE, name);
	}

	public String getUrl() {
		return getAttribute(URL);
	}

	/**
	 * A null url is stored as "", so getUrl then returns "" rather than null.
	 */
	public void setUrl(String url) {
		setAttribute(URL, url);
	}

	/** The name of its computing environment. */
	public String getComputingEnvironment() {
		return getAttribute(CENV);
	}

	public String getServiceName() {
		return getAttribute(SERVICE_NAME);
	}

	/** KEY:PROPERTY:VALUE */
	public String getCredentials() {
		return getAttribute(CREDENTIALS);
	}

	public void setCredentials(String credentials) {
		setAttribute(CREDENTIALS, credentials);
	}

	public String getSynchroUri() {
		return getAttribute(SYNCHRO_URI);
	}

	/** The env global that holds the default URL of the service. */
	public String getKey() {
		return getAttribute(KEY);
	}

	public String getRoles() {
		return getAttribute(ROLES);
	}

	public void setRoles(String roles) {
		setAttribute(ROLES, roles);
	}
}
