/*
 * Fetches the invitations addressed to a user and keeps those whose consumed flag matches the
 * request, in fetch order.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Invitation;

import java.util.LinkedHashSet;
import java.util.Set;

public final class InvitationUtil {

	private InvitationUtil() {
	}

	/** The invitations of the user that are (or are not) consumed. */
	public static Set<Invitation> fetchAllInvitationsWithManager(Matrix matrix, String user, boolean consumed) throws MQLException {
		Set<Invitation> invitations = new LinkedHashSet<>();
		// The server filters on Invitation User only. The consumed test runs here, where any value
		// other than TRUE, in any case, counts as not consumed.
		for (Invitation invitation : matrix.fetchAll(Invitation.TYPE, Matrix.is("attribute[" + Invitation.USER + "]", user), null,
				Invitation::new)) {
			if (invitation.isConsumed() == consumed) {
				invitations.add(invitation);
			}
		}
		return invitations;
	}
}
