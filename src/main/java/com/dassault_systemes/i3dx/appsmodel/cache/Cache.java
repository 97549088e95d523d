package com.dassault_systemes.i3dx.appsmodel.cache;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.util.EnvPropertyUtil;

/**
 * The caches that every server keeps of the model.
 */
public enum Cache {
	spread;

	/** Stamps env global MYAPPS_CACHE_NAME with the current time, so that every server drops its copy. */
	public void expire(Matrix matrix) throws MQLException {
		EnvPropertyUtil.setProperty(matrix, "MYAPPS_CACHE_" + name().toUpperCase(), String.valueOf(System.currentTimeMillis()));
	}
}
