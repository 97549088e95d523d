package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Service;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ServiceUtil {

	private ServiceUtil() {
	}

	/** The services of the computing environments, with the given attributes and their Service CEnv. */
	public static Set<Service> fetchServices(Matrix matrix, Set<String> computingEnvironments, Set<String> fields)
			throws MQLException {
		return fetchServices(matrix, computingEnvironments, null, fields);
	}

	/** The services of the computing environment, with the given attributes and their Service CEnv. */
	public static Set<Service> fetchAllServices(Matrix matrix, String computingEnvironment, Set<String> fields) throws MQLException {
		return fetchServices(matrix, Set.of(computingEnvironment), null, fields);
	}

	/** The services of that name (any when null) of the computing environments, with the given attributes and their Service CEnv. */
	public static Set<Service> fetchServices(Matrix matrix, Set<String> computingEnvironments, String serviceName,
			Set<String> fields) throws MQLException {
		Set<String> attributes = new LinkedHashSet<>(fields);
		attributes.add(Service.CENV);
		String where = serviceName == null ? null : Matrix.is("attribute[" + Service.SERVICE_NAME + "]", serviceName);
		Set<Service> services = new LinkedHashSet<>();
		for (Service service : matrix.fetchAll(Service.TYPE, where, attributes, Service::new)) {
			if (computingEnvironments.contains(service.getComputingEnvironment())) {
				services.add(service);
			}
		}
		return services;
	}
}
