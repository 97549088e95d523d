/*
 * Reads and writes env globals of the server. Reads go through MqlUtil on a Context, and writes go
 * through MQLCommand on a Matrix. Key and value are always passed as $ arguments, never spliced
 * into the command. The VPC flag, cluster id and cache stamps are all stored as strings.
 */
package com.dassault_systemes.i3dx.appsmodel.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

/**
 * The MyApps settings, kept as env globals of the server.
 */
public final class EnvPropertyUtil {

	private EnvPropertyUtil() {
	}

	/** The env global, "" when unset. */
	public static String getProperty(Context context, String key) throws FrameworkException {
		return MqlUtil.mqlCommand(context, "get env global $1", key);
	}

	public static String getNetvibesURL(Context context) throws FrameworkException {
		return getProperty(context, "NETVIBES_URL");
	}

	public static void setProperty(Matrix matrix, String key, String value) throws MQLException {
		MQLCommand.execute(matrix.getContext(), new MQLStatement("set env global").value(key).value(value));
	}

	/**
	 * Stored as "true" or "false", the String.valueOf text.
	 */
	public static void setVPC(Matrix matrix, boolean vpc) throws MQLException {
		setProperty(matrix, "MYAPPS_VPC", String.valueOf(vpc));
	}

	public static void setClusterId(Matrix matrix, String clusterId) throws MQLException {
		setProperty(matrix, "MYAPPS_CLUSTER_ID", clusterId);
	}
}
