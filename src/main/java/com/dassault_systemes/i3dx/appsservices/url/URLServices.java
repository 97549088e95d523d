package com.dassault_systemes.i3dx.appsservices.url;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.util.ServiceUtil;
import com.dassault_systemes.i3dx.appsmodel.util.EnvPropertyUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * The URLs of the services of a platform.
 */
public final class URLServices {

	private URLServices() {
	}

	/** Service name to URL (its key's env global when empty and withDefaults), and 3DCOMPASS to MYAPPS_URL. */
	public static Map<String, String> getServiceURL(Matrix matrix, String computingEnvironment, boolean withDefaults)
			throws MQLException, FrameworkException {
		Map<String, String> urls = new LinkedHashMap<>();
		for (Service service : ServiceUtil.fetchAllServices(matrix, computingEnvironment,
				Set.of(Service.URL, Service.SERVICE_NAME, Service.KEY))) {
			urls.put(service.getServiceName(), withDefaults ? getURL(matrix.getContext(), service) : service.getUrl());
		}
		urls.put("3DCOMPASS", EnvPropertyUtil.getProperty(matrix.getContext(), "MYAPPS_URL"));
		return urls;
	}

	/** The URL of the service, else the env global of its key. */
	public static String getURL(Context context, Service service) throws FrameworkException {
		if (service.getUrl().isEmpty() && !service.getKey().isEmpty()) {
			return EnvPropertyUtil.getProperty(context, service.getKey());
		}
		return service.getUrl();
	}

	/** The base URL followed by the path, with one slash between. */
	public static String resolve(String base, String path) {
		return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
	}
}
