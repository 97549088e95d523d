/*
 * Points a tenant's services at new URLs read from a relocation properties file, all in one
 * read-write transaction. checkArgs first sets the tenant and file-path fields from the arguments.
 * mxMain then loads the file, skips tenant types wu and admintenant, and walks the comma-separated
 * services property, updating each existing service whose URL in the file is non-empty and
 * different. Missing services are only logged, except 3DSWYM and 6WTAG, whose absence with no URL
 * aborts the run. NETVIBES is updated last from netvibes.url before the commit.
 */
import com.dassault_systemes.i3dx.appsmodel.AppsMngtConstants.ServiceName;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Service;

import java.io.FileInputStream;
import java.util.Properties;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsRelocTenant_mxJPO {

	private static final Logger logger = LoggerFactory.getLogger(MyAppsRelocTenant_mxJPO.class);
	/**
	 * Property that holds the comma-separated service keys; each key is also the name of the
	 * property that holds that service's new URL.
	 */
	public static final String SERVICES_KEY = "services";
	/**
	 * Path of the properties file, set by -r; if -r is never given it stays null and the file read
	 * below fails, returning 1.
	 */
	private String relocConfig;
	/**
	 * Tenant id from -t; checkArgs rejects the arguments when it is absent.
	 */
	private String tenant;

	public int mxMain(Context iContext, String[] iArgs) {

		if (checkArgs(iArgs)) {
			// Reading properties from relocconfig
			Properties prop = new Properties();
			try (FileInputStream input = new FileInputStream(relocConfig)) {
				prop.load(input);
			}
			catch (Exception e) {
				logger.error("Cannot read properties file {} : {}", relocConfig, e.getMessage());
				return 1;
			}

			// Tenant types wu and admintenant are not handled by this operation
			String tenantType = prop.getProperty("tenant.type", "");
			// Unsupported tenant types return 0 before any transaction is opened, so they count as
			// success.
			if ("wu".equalsIgnoreCase(tenantType) || "admintenant".equalsIgnoreCase(tenantType)) {
				logger.warn("tenant type [{}] is not supported by this operation for tenant [{}] ", tenantType, tenant);
				return 0;
			}

			Matrix loc_matrix = new Matrix(iContext);
			try {
				loc_matrix.beginTransactionReadWrite();
			}
			catch (Exception e) {
				logger.error("Matrix transaction cannot be started : {}", e.getMessage());
				return 1;
			}

			// Update the url of each listed service of the tenant
			final ComputingEnvironment loc_computingEnvironment = new ComputingEnvironment(tenant);
			logger.debug("Update tenant [{}] :", loc_computingEnvironment);
			try {
				if (!loc_matrix.exists(loc_computingEnvironment)) {
					logger.error("Platform [{}] don't exist and cannot be updated : {}", loc_computingEnvironment.getName());
					loc_matrix.abort();
					return 1;
				}
				// An absent or empty services property splits into one empty key, which falls
				// through to the default case.
				for (String key : prop.getProperty(SERVICES_KEY, "").split(",")) {
					key = key.trim();
					String value = prop.getProperty(key, "");
					Service service = null;
					boolean serviceExists = false;
					boolean warnNotProvided = false;
					boolean warnAware = false;
					// Each known key maps to a service named as the upper-cased tenant, an
					// underscore and the ServiceName constant, so tenant t1 with key 3dspace gives
					// T1_SPACE. Missing services are never created here; they only set a warning
					// flag, notProvided when the file gives no URL and aware when it gives one.
					switch (key.toUpperCase()) {
						case "3DSPACE" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.SPACE.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "3DMESSAGING" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.RTC.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "3DDRIVE" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.DRIVE.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "3DEBOM" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.EBOM.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "GLOBE" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.GLOBE.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "MPDATAMGT" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.MARKETPLACE.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "GEOSERVICE" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.GEOSERVICE.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "SPACONTENTOPTIMIZER" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.SPACONTENTOPTIMIZER.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						case "3DCOMMENT" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.COMMENT.name());
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
						// Unlike most keys, a missing swym service with no URL is fatal and rolls
						// back every update already made in this loop.
						case "3DSWYM" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.SWYM.name());
							if (!loc_matrix.exists(service)) {
								if (value.isEmpty()) {
									logger.error("Missing swym URL");
									loc_matrix.abort();
									return 1;
								}
								warnAware = true;
							}
							else {
								serviceExists = true;
							}
							break;
						// Same fatal rule as 3DSWYM, applied to the tagger service.
						case "6WTAG" :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.TAGGER.name());
							if (!loc_matrix.exists(service)) {
								if (value.isEmpty()) {
									logger.error("Missing tag URL");
									loc_matrix.abort();
									return 1;
								}
								warnAware = true;
							}
							else {
								serviceExists = true;
							}
							break;
						// Unknown keys are appended as trimmed but not upper-cased, so key foo on
						// tenant t1 gives T1_foo.
						default :
							service = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + key);
							if (!loc_matrix.exists(service)) {
								warnNotProvided = value.isEmpty();
								warnAware = !value.isEmpty();
							}
							else {
								serviceExists = true;
							}
							break;
					}
					if (serviceExists) {
						// Fetch loads the stored URL so the comparison writes only on a change; an
						// empty value never overwrites an existing URL and only logs a warning.
						loc_matrix.fetch(service);
						if (!value.isEmpty() && !value.equals(service.getUrl())) {
							logger.info("Service [{}] url is updated with value : [{}] (old value [{}])", key, value, service.getUrl());
							service.setUrl(value);
							loc_matrix.update(service);
						}
						else if (value.isEmpty()) {
							logger.warn("For some reason, [Service Controler] try to set an existing URL to NULL!");
						}
					}
					if (warnNotProvided) {
						logger.warn("the service {} isn't provided by [Service Controler]", key);
					}
					if (warnAware) {
						logger.warn("[Service Controler] is aware of service [{}] with url {{}]", key, value);
					}
				}
				// Update NETVIBES service url
				Service loc_svc = new Service(loc_computingEnvironment.getName().toUpperCase() + "_" + ServiceName.NETVIBES.name());
				String value = prop.getProperty("netvibes.url", "");
				if (loc_matrix.exists(loc_svc)) {
					loc_matrix.fetch(loc_svc);
					if (!value.isEmpty() && !value.equals(loc_svc.getUrl())) {
						logger.info("NETVIBES url is updated with value : [{}] (old value [{}])", value, loc_svc.getUrl());
						loc_svc.setUrl(value);
						loc_matrix.update(loc_svc);
					}
				}
			}
			catch (Exception e) {
				logger.error("An error occured uring the update : {}", e.getMessage());
				// Any exception from the existence checks, fetches or updates rolls back the whole
				// transaction.
				loc_matrix.abortIfActive();
				return 1;
			}
			logger.debug("tenant [{}] is successfully updated !", loc_computingEnvironment);

			try {
				loc_matrix.commit();
				return 0;
			}
			catch (Exception e) {
				logger.error("Matrix transaction cannot be commited : {}", e.getMessage());
				return 1;
			}
		}

		// Reached only when checkArgs rejects the arguments.
		return 1;
	}

	// Check args and uses it for extracting tenant-id and properties file
	private boolean checkArgs(String[] iArgs) {
		// Arguments come as label-value pairs, so an odd count is rejected before parsing. -r and
		// -t may come in any order, and a repeated label keeps its last value. Unknown labels are
		// logged and their value is skipped. For example, -t t1 -x y -r a.properties sets tenant
		// t1 and config a.properties.
		boolean rValue = true;
		int i = 0;
		if (iArgs.length % 2 != 0) {
			logger.error("Parameters is unbalanced check parity!");
			return false;
		}
		while (i < iArgs.length) {
			String loc_label = iArgs[i++];
			switch (loc_label) {
				case "-r" : {
					if (i >= iArgs.length) {
						logger.error("Parameter -r is mandatory");
						rValue = false;
					}
					relocConfig = iArgs[i++].trim();
					break;
				}
				case "-t" : {
					if (i >= iArgs.length) {
						logger.error("Parameter -t is mandatory");
						rValue = false;
					}
					tenant = iArgs[i++].trim();
					break;
				}
				default : {
					String loc_value = iArgs[i++];
					logger.warn("Parameter [{}] with value [{}] is not supported", loc_label, loc_value);
					break;
				}
			}
		}
		if (tenant == null) {
			logger.error("Parameter -t is mandatory");
			rValue = false;
		}
		return rValue;
	}

}
