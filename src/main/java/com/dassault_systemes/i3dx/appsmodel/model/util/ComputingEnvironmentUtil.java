/*
 * Reads computing environments and the connections that leave them, through Matrix. The
 * membership, role and application lookups share one where clause on the from end. Each rebuilds
 * its rows as model connections whose from is the caller's own environment instance. The two
 * fetchAll methods list environments; one keeps only platforms.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Application;
import com.dassault_systemes.i3dx.appsmodel.model.AuthorizedAppOn;
import com.dassault_systemes.i3dx.appsmodel.model.AuthorizedRoleOn;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Role;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ComputingEnvironmentUtil {

	private ComputingEnvironmentUtil() {
	}

	/**
	 * Where clause on the from end's type and name. It is shared by the three connection lookups,
	 * so each matches only connections leaving an environment of this name.
	 */
	private static String from(ComputingEnvironment computingEnvironment) {
		return Matrix.is("from.type", ComputingEnvironment.TYPE, "from.name", computingEnvironment.getName());
	}

	/** The memberships of the computing environment, with their attributes. */
	public static List<HasMembers> getHasMembersRelations(Matrix matrix, ComputingEnvironment computingEnvironment)
			throws MQLException {
		// The from end read in each row (ce) is ignored. The membership is attached to the given
		// environment object, and the person end is kept as read.
		return matrix.fetchConnections(HasMembers.TYPE, from(computingEnvironment), null, List.of(), List.of(),
				(ce, person) -> new HasMembers(computingEnvironment, person));
	}

	/** The roles the computing environment is authorized on, with the given attributes (all when null). */
	public static List<AuthorizedRoleOn> getAuthorizedRoleOnRelations(Matrix matrix, ComputingEnvironment computingEnvironment,
			List<String> relationshipFields, List<String> roleFields) throws MQLException {
		// Each role end becomes a Role carrying the id and attributes read from the server,
		// through Role(IBusinessObject).
		return matrix.fetchConnections(AuthorizedRoleOn.TYPE, from(computingEnvironment), relationshipFields, List.of(),
				roleFields, (ce, role) -> new AuthorizedRoleOn(computingEnvironment, new Role(role)));
	}

	/** The applications the computing environment is authorized on, with the given attributes (all when null). */
	public static List<AuthorizedAppOn> getAuthorizedAppOnRelations(Matrix matrix, ComputingEnvironment computingEnvironment,
			List<String> relationshipFields, List<String> applicationFields) throws MQLException {
		// The Application is made by name, then load copies the id and attributes read. load
		// returns this, typed as Application by inference.
		return matrix.fetchConnections(AuthorizedAppOn.TYPE, from(computingEnvironment), relationshipFields, List.of(),
				applicationFields,
				(ce, application) -> new AuthorizedAppOn(computingEnvironment, new Application(application.getName()).load(application)));
	}

	/**
	 * Only environments whose Environment Type attribute is Platform are matched. They are
	 * returned as a set in the order fetched.
	 */
	public static Set<BusinessObject> fetchAllPlatforms(Matrix matrix) throws MQLException {
		return new LinkedHashSet<>(matrix.fetchAll(ComputingEnvironment.TYPE,
				Matrix.is("attribute[" + ComputingEnvironment.ENVIRONMENT_TYPE + "]", "Platform"), null, ComputingEnvironment::new));
	}

	public static List<ComputingEnvironment> fetchAll(Matrix matrix) throws MQLException {
		return matrix.fetchAll(ComputingEnvironment.TYPE, null, null, ComputingEnvironment::new);
	}
}
