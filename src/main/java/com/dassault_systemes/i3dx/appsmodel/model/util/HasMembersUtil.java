/*
 * Indexes memberships by the name of their computing environment, in input order. When two
 * memberships share an environment name, the later one replaces the earlier value but keeps its
 * position.
 */
package com.dassault_systemes.i3dx.appsmodel.model.util;

import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HasMembersUtil {

	private HasMembersUtil() {
	}

	/** The memberships keyed by the name of their computing environment. */
	public static Map<String, HasMembers> mapByComputingEnvironmentName(List<HasMembers> memberships) {
		Map<String, HasMembers> byName = new LinkedHashMap<>();
		memberships.forEach(membership -> byName.put(membership.getComputingEnvironment().getName(), membership));
		return byName;
	}
}
