/*
 * Stand-in for the ENOVIA framework (com.matrixone.apps.domain.util.MqlUtil): runs one MQL command.
 */
package com.matrixone.apps.domain.util;

import java.util.Arrays;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class MqlUtil {

	/** Runs the command with its $1, $2... arguments and returns its trimmed result. */
	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		MQLCommand mql = new MQLCommand();
		if (!mql.executeCommand(context, command, Arrays.asList(args))) {
			throw new FrameworkException(mql.getError());
		}
		return mql.getResult().trim();
	}
}
