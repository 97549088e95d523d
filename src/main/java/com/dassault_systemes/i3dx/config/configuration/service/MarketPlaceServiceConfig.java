package com.dassault_systemes.i3dx.config.configuration.service;

import java.util.Set;

/**
 * The EMP (marketplace) roles and the EMP computing environment each one orders.
 */
public final class MarketPlaceServiceConfig {

	public enum EMPType {
		MAKE("EMM"), PARTS("EMS");

		private final String role;

		EMPType(String role) {
			this.role = role;
		}

		/** The suffix of the EMP computing environment and of its ticket. */
		public String getValue() {
			return name();
		}
	}

	private MarketPlaceServiceConfig() {
	}

	/** The EMP type that the role orders, null when it is not an EMP role. */
	public static EMPType getEMPType(String role) {
		for (EMPType type : EMPType.values()) {
			if (type.role.equals(role)) {
				return type;
			}
		}
		return null;
	}

	public static boolean isEMP(String role) {
		return getEMPType(role) != null;
	}

	public static boolean hasEMPRoles(Set<String> roles) {
		return roles.stream().anyMatch(MarketPlaceServiceConfig::isEMP);
	}
}
