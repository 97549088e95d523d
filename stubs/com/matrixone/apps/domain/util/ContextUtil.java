/*
 * Stand-in for the ENOVIA framework (com.matrixone.apps.domain.util.ContextUtil): switches the user of a context.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {

	/** Keeps the current user and switches to the given one ("User Agent" when empty). */
	public static void pushContext(Context context, String user, String password, String role) {
		context.pushUser(user == null || user.isEmpty() ? "User Agent" : user, password);
	}

	/** Switches back to the user kept by the last pushContext. */
	public static void popContext(Context context) {
		context.popUser();
	}
}
