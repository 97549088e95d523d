/*
 * Reads a semicolon-separated file of environment;service;url lines. For each environment that
 * exists, it points the listed service at the given URL, inside one read-write transaction. A
 * service is updated when it is found and otherwise created, with synchro and ticket paths and a
 * role list chosen per service type. A second pass then loads the services of every computing
 * environment and writes a default role list on known types that have none. Both passes commit
 * together at the end, and a Matrix, MQL or I/O error ends the JVM with status 1.
 */
import com.dassault_systemes.i3dx.appsmodel.AppsMngtConstants;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.ServiceUtil;
import com.dassault_systemes.i3dx.appsservices.AddTenantServices;
import com.dassault_systemes.i3dx.config.configuration.service.DashboardServiceConfig;
import com.dassault_systemes.i3dx.config.configuration.service.ServiceConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsUpdateCEnv_mxJPO {
	private static final Logger logger = LoggerFactory.getLogger(MyAppsUpdateCEnv_mxJPO.class);


	/**
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            a single argument: the path of the input file
	 * @return an integer status
	 */
	public int mxMain(Context context, String[] args) {
		// Any argument count other than exactly one returns status 1 before a transaction is
		// opened, so nothing is read or written.
		if (args.length != 1) {
			return 1;
		}

		String filePath = args[0];
		logger.debug("Begin Migration");

		// The helper wraps the caller's context, and every exists, fetch, update and create call
		// below goes through it and shares the transaction begun next.
		Matrix matrix = new Matrix(context);

		try {
			// The transaction spans both the file pass and the role pass, and commit is only
			// reached after both finish without an exception.
			matrix.beginTransactionReadWrite();

			FileInputStream fis = new FileInputStream(filePath);

			// Construct BufferedReader from InputStreamReader
			InputStreamReader in = new InputStreamReader(fis);
			logger.debug("reading file path : {}", filePath);
			// The try-with-resources closes the reader, and the wrapped stream with it, once the
			// last line has been read.
			try (BufferedReader br = new BufferedReader(in)) {

				String line = null;
				while ((line = br.readLine()) != null) {
					// String.split drops trailing empty fields, so "ENV;SPACE;" gives 2 parts and
					// is skipped, "ENV;SPACE;u;x" gives 4 and is skipped, while "ENV;;u" still
					// gives 3 with an empty service field.
					if (line.split(";").length != 3) {
						logger.debug("skip line : doe not contain 3 elements");
						continue;
					}
					// The line is split again for each field: field 0 is the environment name,
					// field 1 the service as written, field 2 the URL.
					ComputingEnvironment ce = new ComputingEnvironment(line.split(";")[0]);
					String url = line.split(";")[2];
					Service service = new Service(ce.getName().toUpperCase() + "_" + line.split(";")[1]);
					String serviceName = line.split(";")[1];
					
					logger.debug("check the inputs || ce : {} || service : {} || url : {}",
							ce.getName(), service.getName(), url);
					
					// A line whose environment does not exist is only logged, and no service is
					// created or changed for it.
					if (!matrix.exists(ce)) {
						logger.debug("skipe line : CE {} does not exists", ce.getName());
					} else {
						if (matrix.exists(service)) {
							updateService(matrix, ce.getName().toUpperCase() + "_" + serviceName, url);
						} else {
							// When the direct name is missing, the upper-cased service field picks
							// a known type whose stored name uses a fixed suffix, e.g. 3DSPACE
							// maps to _SPACE, 3DMESSAGING to _RTC, 6WTAG to _TAGGER and MPDATAMGT
							// to _MARKETPLACE. Each branch updates that name if it exists,
							// otherwise it creates the service with type-specific synchro and
							// ticket paths, a numeric string, a key and a role list.
							switch (serviceName.toUpperCase()) {
							case "3DSPACE":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_SPACE"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_SPACE", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.SPACE.name(), url,
											"resources/ENOCsm/usermgmt/synchro",
											"resources/ENOCsm/usermgmt/ticket", null, null, "2", "MYAPPS_URL", "IFW");
								}
								break;
							case "3DSWYM":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_SWYM"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_SWYM", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.SWYM.name(), url, "synchro", "ticket", null,
											null, "2", "SWYM_URL", "IFW,MPU,UAU");
								}
								break;
							case "3DMESSAGING":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_RTC"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_RTC", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.RTC.name(), url, "synchro", "ticket", null,
											null, "1", "RTC_REST", "IFW,UAU");
								}
								break;
							// For this type the lookup name is the upper-cased environment and
							// service joined with no underscore, e.g. "ENV13DPASSPORT". Creation
							// passes the upper-cased service field as the service name.
							case "3DPASSPORT":
								if (matrix.exists(
										new Service(ce.getName().toUpperCase() + serviceName.toUpperCase()))) {
									updateService(matrix, ce.getName().toUpperCase() + serviceName.toUpperCase(),
											url);
								} else {
									AddTenantServices.createService(matrix, ce, serviceName.toUpperCase(), url,
											"synchronize", "ticket", null, null, "1", "PASSPORT_URL", "IFW");
								}
								break;
							case "6WTAG":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_TAGGER"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_TAGGER", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.TAGGER.name(), url,
											"resources/People/synchro", "resources/People/ticket", null, null, "2", "",
											"IFW,MPU,UAU");
								}
								break;
							case "3DDRIVE":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_DRIVE"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_DRIVE", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.DRIVE.name(), url,
											"resources/ENOCsm/3ddriveusr/synchro",
											"resources/ENOCsm/3ddriveusr/ticket", null, null, "2", "", "IFW");
								}
								break;
							case "3DEBOM":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_EBOM"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_EBOM", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.EBOM.name(), url,
											"resources/ENOCsm/3ddriveusr/synchro",
											"resources/ENOCsm/3ddriveusr/ticket", null, null, "2", "",
											"WXD,InternalDS");
								}
								break;
							case "GLOBE":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_GLOBE"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_GLOBE", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.GLOBE.name(), url, "", "", null, null, "3",
											"GLOBE_URL", "");
								}
								break;
							case "MPDATAMGT":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_MARKETPLACE"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_MARKETPLACE", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.MARKETPLACE.name(), url,
											"resources/mdpeople/people/synchro", "resources/mdpeople/people/ticket",
											null, null, "2", "MP_URL", "PRS,PRB,PRA");
								}
								break;
							case "GEOSERVICE":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_GEOSERVICE"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_GEOSERVICE", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.GEOSERVICE.name(), url, "", "", null, null,
											"3", "GEO_URL", "");
								}
								break;
							case "SPACONTENTOPTIMIZER":
								if (matrix.exists(
										new Service(ce.getName().toUpperCase() + "_SPACONTENTOPTIMIZER"))) {

									updateService(matrix,
											ce.getName().toUpperCase() + "_SPACONTENTOPTIMIZER", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.SPACONTENTOPTIMIZER.name(), url, "", "",
											null, null, "3", "SPACO_URL", "");
								}
								break;
							case "3DCOMMENT":
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_COMMENT"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_COMMENT", url);
								} else {
									AddTenantServices.createService(matrix, ce,
											AppsMngtConstants.ServiceName.COMMENT.name(), url, "social/synchro",
											"social/ticket", null, null, "1", "COMM_URL", "IFW,UAU");
								}
								break;
							case "3DNOTIFICATIONS":

								// This suffix keeps its mixed case, "_3DNotifications", and
								// creation passes the literal "3DNotifications" rather than a
								// ServiceName constant.
								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_3DNotifications"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_3DNotifications", url);
								} else {
									AddTenantServices.createService(matrix, ce, "3DNotifications", url, "synchro",
											"ticket", null, null, "1", "3DNOTIFICATIONS_URL", "IFW,MPU,UAU");
								}
								break;
							case "3DDASHBOARD":
								// Creation values for the dashboard come from the
								// DashboardServiceConfig singleton instead of literals. It is
								// obtained before the existence check, so also when only an update
								// follows.
								ServiceConfig config = DashboardServiceConfig.getInstance();

								if (matrix.exists(new Service(ce.getName().toUpperCase() + "_3DDASHBOARD"))) {
									updateService(matrix, ce.getName().toUpperCase() + "_3DDASHBOARD", url);
								} else {
									AddTenantServices
											.createService(matrix, ce, config.getName(), url, config.getSynchroUri(),
													config.getTicketUri(), config.getVersion(), null,
													config.getBlocking(), config.getKey(), config.getRoles());
								}
								break;

							case "USERSGROUP":
								// For USERSGROUP, LAKEGOVERNANCE, ONTOLOGY and
								// EXPERIMENTALKNOWLEDGE the service field is passed as written as
								// the service name, each with its own synchro and ticket paths and
								// role.
								if (matrix.exists(service)) {
									updateService(matrix, ce.getName().toUpperCase() + "_" + serviceName, url);

								} else {
									AddTenantServices.createService(matrix, ce, serviceName, url,
											"3drdfpersist/resources/synchro", "3drdfpersist/resources/ticket", null,
											null, "1", "", "IFW");
								}
								break;
							case "LAKEGOVERNANCE":
								if (matrix.exists(service)) {
									updateService(matrix, ce.getName().toUpperCase() + "_" + serviceName, url);

								} else {
									AddTenantServices.createService(matrix, ce, serviceName, url,
											"3drdfpersist/resources/synchro", "3drdfpersist/resources/ticket", null,
											null, "1", "", "IFW");
								}
								break;
							case "ONTOLOGY":
								if (matrix.exists(service)) {
									updateService(matrix, ce.getName().toUpperCase() + "_" + serviceName, url);

								} else {
									AddTenantServices.createService(matrix, ce, serviceName, url,
											"resources/synchro", "resources/ticket", null,
											null, "1", "", "CSV");
								}
								break;
							case "EXPERIMENTALKNOWLEDGE":
								if (matrix.exists(service)) {
									updateService(matrix, ce.getName().toUpperCase() + "_" + serviceName, url);

								} else {
									AddTenantServices.createService(matrix, ce, serviceName, url,
											"bioek/security/user/synchro", "bioek/security/user/ticket", null,
											null, "1", "", "BSS");
								}
								break;
							default:
								// An unlisted type is created with generic "synchro" and "ticket"
								// paths, and its key is the service field plus "_URL", e.g. "Foo"
								// gives "Foo_URL".
								if (!url.isEmpty()) {
									logger.debug("create service {}", serviceName);
									AddTenantServices.createService(matrix, ce, serviceName, url, "synchro", "ticket",
											null, null, "3", serviceName + "_URL", "");
								}

							}
						}
					}
				}
			}
			
			
			// Every computing environment is collected here, not only those named in the file, so
			// the role pass covers all services of all environments.
			Set<ComputingEnvironment> platforms = new HashSet<>(ComputingEnvironmentUtil.fetchAll(matrix));
			Set<String> tenantIds = new HashSet<>();
			for (ComputingEnvironment platform : platforms) {
				tenantIds.add(platform.getName());
			}
			// Only these four attributes are requested for each service. The role list and the
			// stored service type name are what the loop reads.
			Set<String> attributes = new HashSet<>();
			attributes.add("CEnv Service");
			attributes.add("Service CEnv");
			attributes.add("Service Roles");
			attributes.add("Service Name");
			Set<Service> services = ServiceUtil.fetchServices(matrix, tenantIds, attributes);
			for (Service service : services) {
				// A service that already has a non-empty role list is left untouched, including
				// one just created above with roles. Rerunning the migration therefore does not
				// overwrite existing roles.
				if (null != service.getRoles() && !service.getRoles().isEmpty()) {

					continue;
				}
				// The switch is keyed on the stored type name such as SPACE or SWYM, not on the
				// input spellings. GLOBE, GEOSERVICE and SPACONTENTOPTIMIZER get an empty role
				// string written, and any other unlisted type is not updated.
				switch (service.getServiceName().toUpperCase()) {
				case "SPACE":
					service.setRoles("IFW");
					matrix.update(service);

					break;
				case "SWYM":
					service.setRoles("IFW");
					matrix.update(service);

					break;
				case "RTC":
					service.setRoles("IFW");
					matrix.update(service);

					break;
				case "PASSPORT":
					service.setRoles("IFW");
					matrix.update(service);

					break;
				case "TAGGER":
					service.setRoles("IFW");
					matrix.update(service);

					break;
				case "DRIVE":
					service.setRoles("IFW");
					matrix.update(service);

					break;
				case "EBOM":
					service.setRoles("WXD,InternalDS");
					matrix.update(service);

					break;
				case "GLOBE":
					service.setRoles("");
					matrix.update(service);

					break;
				case "MARKETPLACE":
					service.setRoles("PRS,PRB,PRA");
					matrix.update(service);

					break;
				case "GEOSERVICE":
					service.setRoles("");
					matrix.update(service);

					break;
				case "SPACONTENTOPTIMIZER":
					service.setRoles("");
					matrix.update(service);

					break;
				case "COMMENT":
					service.setRoles("IFW");
					matrix.update(service);
					break;
				default:

				}
			}

			// A single commit covers every URL update, service creation and role default made
			// above.
			matrix.commit();
		} catch (MatrixException | IOException | MQLException e) {

			// On error the stack trace is printed and System.exit(1) stops the whole JVM, so
			// commit is skipped. The return after it only runs if exit throws instead of ending
			// the process.
			e.printStackTrace();
			System.exit(1);
			return 1;
		}
		return 0;
	}

	/**
	 * @param matrix the helper to access the Matrix server
	 * @param name   the service name
	 * @param url    the service URL
	 * @throws MQLException if operation fails
	 */
	public void updateService(Matrix matrix, String name, String url) throws MQLException {
		// The stored service is fetched first, so the update writes back its other attributes
		// along with the new URL. The name must match the stored name exactly, e.g. "ENV1_SPACE".
		Service service = new Service(name);
		matrix.fetch(service);
		service.setUrl(url);
		matrix.update(service);
	}

}
