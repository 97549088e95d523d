/*
 * Counts the tickets whose Ticket CEnv attribute equals the given environment. It queries every
 * ticket name with a new Matrix on the caller's context and no selectables.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Ticket;

import java.util.List;

import matrix.db.Context;

public final class TicketUtil {

	private TicketUtil() {
	}

	/** The number of tickets of the computing environment. */
	public static Integer countOnTenant(Context context, String cenv) throws MQLException {
		return new Matrix(context).query(Ticket.TYPE, "*", Matrix.is("attribute[" + Ticket.CENV + "]", cenv), List.of()).size();
	}
}
