package com.dassault_systemes.i3dx.appsmodel.model;

import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.IBusinessObject;

/**
 * A role definition, named by its trigram, with its icon and its grey (disabled) icon as base64 PNG.
 */
public class Role extends BusinessObject {

	public static final String TYPE = "RoleDefinition";
	public static final String ICON = "Role Icon";
	public static final String ICON_DISABLED = "Role Icon Disabled";

	public Role(String name) {
		super(TYPE, name);
	}

	/** The role read from the server: its name, id and attributes. */
	public Role(IBusinessObject object) {
		this(object.getName());
		load(object);
	}

	public String getRoleIcon() {
		return getAttribute(ICON);
	}

	public String getRoleIconDisabled() {
		return getAttribute(ICON_DISABLED);
	}

	public void setRoleIconDisabled(String icon) {
		setAttribute(ICON_DISABLED, icon);
	}
}
