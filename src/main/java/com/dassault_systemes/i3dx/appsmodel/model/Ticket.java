package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.config.configuration.service.MarketPlaceServiceConfig;

/**
 * A ticket of a computing environment, named CENV_TYPE.
 */
public class Ticket extends BusinessObject {

	public static final String TYPE = "Ticket";
	public static final String CENV = "Ticket CEnv";

	/** The ticket types: the platform, and one per EMP type. */
	public enum Type {
		PLATFORM, MAKE, PARTS;

		/** The type of the EMP that an EMP role orders. */
		public static Type byRole(String role) {
			return valueOf(MarketPlaceServiceConfig.getEMPType(role).getValue());
		}
	}

	public enum Status {
		NEW
	}

	public Ticket(String cenv, Type type) {
		super(TYPE, cenv + "_" + type.name());
		setAttribute(CENV, cenv);
		setAttribute("Ticket Type", type.name());
	}

	public void setStatus(Status status) {
		setAttribute("Ticket Status", status.name());
	}

	public void setSequence(int sequence) {
		setAttribute("Ticket Sequence", String.valueOf(sequence));
	}
}
