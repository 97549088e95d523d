/*
 * Computing Environment business object whose type, geo, OTT and online instance are kept as
 * attributes. Getters return "" for unset attributes.
 */
package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * A computing environment (tenant): a platform, a WU or an EMP.
 */
public class ComputingEnvironment extends BusinessObject {

	public static final String TYPE = "Computing Environment";
	public static final String ENVIRONMENT_TYPE = "Environment Type";
	public static final String GEO = "Environment Geo";

	public ComputingEnvironment(String name) {
		super(TYPE, name);
	}

	public String getOTT() {
		return getAttribute("Environment OTT");
	}

	public String getGeo() {
		return getAttribute(GEO);
	}

	public void setGeo(String geo) {
		setAttribute(GEO, geo);
	}

	public void setOnlineInstance(String onlineInstance) {
		setAttribute("Environment Online Instance", onlineInstance);
	}

	/**
	 * True only for the exact value "Platform". Any other value, or an unset attribute, gives
	 * false.
	 */
	public boolean isPlatform() {
		return "Platform".equals(getAttribute(ENVIRONMENT_TYPE));
	}
}
