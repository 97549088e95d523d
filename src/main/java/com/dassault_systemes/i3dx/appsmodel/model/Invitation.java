package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;

/**
 * An invitation of a user (Invitation User) to a computing environment (Invitation Action).
 */
public class Invitation extends BusinessObject {

	public static final String TYPE = "Invitation";
	public static final String USER = "Invitation User";
	public static final String CONSUMED = "Invitation Consumed";

	public Invitation(String name) {
		super(TYPE, name);
	}

	/** The name of the computing environment the user is invited to. */
	public String getAction() {
		return getAttribute("Invitation Action");
	}

	public boolean isConsumed() {
		return "TRUE".equalsIgnoreCase(getAttribute(CONSUMED));
	}

	public void setConsumed(boolean consumed) {
		setAttribute(CONSUMED, consumed ? "TRUE" : "FALSE");
	}
}
