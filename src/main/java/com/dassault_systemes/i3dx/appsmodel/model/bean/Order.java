package com.dassault_systemes.i3dx.appsmodel.model.bean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An order of roles on online instances, made by a user.
 */
public class Order {

	private final String userid;
	private final String source;
	private final String customerSite;
	private final Map<String, Set<String>> licenses = new LinkedHashMap<>();

	public Order(String userid, String source, String customerSite) {
		this.userid = userid;
		this.source = source;
		this.customerSite = customerSite;
	}

	public String getUserid() {
		return userid;
	}

	public String getSource() {
		return source;
	}

	public String getCustomerSite() {
		return customerSite;
	}

	/** Online instance to the roles ordered on it, in file order. */
	public Map<String, Set<String>> getLicenses() {
		return licenses;
	}
}
