package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * A computing environment (tenant): a platform, a WU or an EMP.
 */
public class ComputingEnvironment extends BusinessObject {

	public static final String TYPE = "Computing Environment";

	public ComputingEnvironment(String name) {
		super(TYPE, name);
	}
}
