package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Person;

import java.util.List;

public final class PersonUtil {

	private PersonUtil() {
	}

	/** The memberships of the person, with the given attributes of each and of its computing environment (all when null). */
	public static List<HasMembers> getHasMembersRelations(Matrix matrix, Person person, List<String> relationshipFields,
			List<String> computingEnvironmentFields) throws MQLException {
		return matrix.fetchConnections(HasMembers.TYPE, Matrix.is("to.type", Person.TYPE, "to.name", person.getName()),
				relationshipFields, computingEnvironmentFields, List.of(),
				(ce, member) -> new HasMembers(new ComputingEnvironment(ce.getName()).load(ce), person));
	}
}
