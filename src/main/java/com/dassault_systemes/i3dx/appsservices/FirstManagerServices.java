package com.dassault_systemes.i3dx.appsservices;

import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Person;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.repository.UserRole;

import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the first manager of a platform.
 */
public final class FirstManagerServices {

	private static final Logger logger = LoggerFactory.getLogger(FirstManagerServices.class);

	private FirstManagerServices() {
	}

	/**
	 * Waits (up to retries times delayMs) for the platform, then in one transaction makes the user an active admin
	 * member of it with a User Role per role, and gives each service (service name to credentials) that the platform
	 * has its credentials when not empty. Returns 0, or 1 on failure.
	 */
	public static Integer grantPlatform(String user, String tenant, Set<String> roles, Map<String, String> services,
			int retries, long delayMs) {
		Context context = new Context("");
		try {
			context.connect();
			Matrix matrix = new Matrix(context);
			ComputingEnvironment platform = new ComputingEnvironment(tenant);
			for (int i = 0; i < retries && !matrix.exists(platform); i++) {
				Thread.sleep(delayMs);
			}
			if (!matrix.exists(platform)) {
				logger.error("Platform {} does not exist", tenant);
				return 1;
			}
			matrix.beginTransactionReadWrite();
			Person person = new Person(user);
			if (!matrix.exists(person)) {
				matrix.create(person);
			}
			HasMembers member = new HasMembers(platform, person);
			if (!matrix.exists(member)) {
				member.setAttribute(HasMembers.ROLE, "Admin");
				member.setAttribute(HasMembers.STATE, "Active");
				matrix.create(member);
			}
			for (String role : roles) {
				UserRole userRole = new UserRole(role, user, tenant);
				if (!matrix.exists(userRole)) {
					matrix.create(userRole);
				}
			}
			for (Map.Entry<String, String> credentials : services.entrySet()) {
				Service service = new Service(tenant.toUpperCase() + "_" + credentials.getKey());
				if (!credentials.getValue().isEmpty() && matrix.exists(service)) {
					service.setCredentials(credentials.getValue());
					matrix.update(service);
				}
			}
			matrix.commit();
			return 0;
		} catch (Exception e) {
			logger.error("Cannot grant platform {} to {} : {}", tenant, user, e.getMessage());
			return 1;
		} finally {
			try {
				context.shutdown();
			} catch (Exception e) {
				logger.error("Cannot disconnect : {}", e.getMessage());
			}
		}
	}
}
