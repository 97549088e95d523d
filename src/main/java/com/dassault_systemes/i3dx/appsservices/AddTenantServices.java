/*
 * Builds the Matrix objects that make up a new tenant. createPlatformBO makes the platform
 * computing environment with its attributes, and createPowerByCustomApps links a platform to the
 * PowerBy applications that platforms share. createService adds one service object, named after
 * its computing environment, on each call, and createEMP adds a marketplace computing environment.
 * Every method writes through the Matrix it is given and neither begins nor commits a transaction,
 * so the caller decides how the writes are grouped.
 */
package com.dassault_systemes.i3dx.appsservices;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Application;
import com.dassault_systemes.i3dx.appsmodel.model.AuthorizedAppOn;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.config.PowerByV5Config;
import com.dassault_systemes.i3dx.config.configuration.service.MarketPlaceServiceConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates what a new tenant is made of: its computing environment, services and applications.
 */
public final class AddTenantServices {

	private static final Logger logger = LoggerFactory.getLogger(AddTenantServices.class);

	private AddTenantServices() {
	}

	/**
	 * All attributes are set on the object before matrix.create, so they are written together with
	 * the object in that one call.
	 */
	public static ComputingEnvironment createPlatformBO(Matrix matrix, String name, String wu, String customerSite,
			String onlineInstance, String environmentName, boolean dsx, String version, String ott, String geo, String source)
			throws MQLException {
		ComputingEnvironment platform = new ComputingEnvironment(name);
		platform.setAttribute(ComputingEnvironment.ENVIRONMENT_TYPE, "Platform");
		platform.setAttribute("Environment Name", environmentName);
		platform.setAttribute("Environment WU", wu);
		platform.setAttribute("Environment Customer Site", customerSite);
		platform.setOnlineInstance(onlineInstance);
		// The flag is stored as the text "TRUE" or "FALSE", not as a boolean.
		platform.setAttribute("Environment DSX", dsx ? "TRUE" : "FALSE");
		platform.setAttribute("Environment Version", version);
		platform.setAttribute("Environment OTT", ott);
		platform.setGeo(geo);
		platform.setAttribute("Environment Source", source);
		matrix.create(platform);
		logger.debug("Platform {} created", platform);
		return platform;
	}

	/** Authorizes the platform on each PowerBy application, created when missing. */
	public static void createPowerByCustomApps(Matrix matrix, ComputingEnvironment platform) throws MQLException {
		// Each application and each authorization is checked before it is created, so a second
		// platform reuses applications that already exist and a rerun on the same platform creates
		// nothing twice. For example, a second platform finds CATIAV5PowerBy present and creates
		// only its own AuthorizedAppOn link to it.
		for (String name : PowerByV5Config.getApplications()) {
			Application application = new Application(name);
			if (!matrix.exists(application)) {
				matrix.create(application);
			}
			AuthorizedAppOn authorized = new AuthorizedAppOn(platform, application);
			if (!matrix.exists(authorized)) {
				matrix.create(authorized);
			}
		}
	}

	/** Creates the service CENV_SERVICENAME of the computing environment; a null value reads as empty. */
	public static void createService(Matrix matrix, ComputingEnvironment computingEnvironment, String serviceName, String url,
			String synchroUri, String ticketUri, String version, String credentials, String blocking, String key, String roles)
			throws MQLException {
		// The object name is the upper-cased environment name, "_" and the service name, so
		// environment "acme" with "3DDASHBOARD" gives "ACME_3DDASHBOARD".
		// FirstManagerServices.grantPlatform builds the same name when it looks services up.
		Service service = new Service(computingEnvironment.getName().toUpperCase() + "_" + serviceName);
		// The attribute keeps the environment name in its original case, while the object name
		// above is upper-cased.
		service.setAttribute(Service.CENV, computingEnvironment.getName());
		service.setAttribute(Service.SERVICE_NAME, serviceName);
		service.setUrl(url);
		service.setAttribute(Service.SYNCHRO_URI, synchroUri);
		service.setAttribute("Service Ticket URI", ticketUri);
		service.setAttribute("Service Version", version);
		service.setCredentials(credentials);
		service.setAttribute("Service Blocking", blocking);
		service.setAttribute(Service.KEY, key);
		service.setRoles(roles);
		matrix.create(service);
		logger.debug("Service {} created", service);
	}

	/** Creates the EMP computing environment TENANT_TYPE. */
	public static void createEMP(Matrix matrix, String tenant, MarketPlaceServiceConfig.EMPType type) throws MQLException {
		// The suffix is the enum constant name, not its role code, and the tenant is not
		// upper-cased: tenant "acme" with MAKE gives "acme_MAKE".
		ComputingEnvironment emp = new ComputingEnvironment(tenant + "_" + type.getValue());
		// Only the environment type is set here, unlike the many attributes of a platform.
		emp.setAttribute(ComputingEnvironment.ENVIRONMENT_TYPE, "EMP");
		matrix.create(emp);
	}
}
