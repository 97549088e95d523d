/*
 * Parses an order file into orders, each mapping an online instance to the roles ordered on it,
 * then turns them into role definitions and their authorizations on computing environments.
 * domParse must run first: the getters and processOrders read the list it fills, and each
 * successful parse replaces that list. processOrders does all its work in one read-write
 * transaction that is committed only when every online instance of every order exists.
 */
package com.dassault_systemes.i3dx.appsservices.order;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.AuthorizedRoleOn;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Role;
import com.dassault_systemes.i3dx.appsmodel.model.bean.Order;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an order file:
 * {@code <orders dsxmode="false"><order userid="u" source="WEB" customerSite="DS"><license onlineinstance="T1" role="IFW"/></order></orders>}
 */
public class OrderServices implements IOrderService {

	private static final Logger logger = LoggerFactory.getLogger(OrderServices.class);

	private final List<Order> orders = new ArrayList<>();
	private boolean dsxmode;

	@Override
	public boolean domParse(File file) throws ParserConfigurationException, SAXException, IOException {
		// The file is parsed before any field changes, so a malformed file throws and leaves the
		// orders and dsxmode of the previous parse in place.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		if (!"orders".equals(root.getTagName())) {
			return false;
		}
		// Anything other than "true" in any letter case, including a missing attribute, gives
		// false.
		dsxmode = Boolean.parseBoolean(root.getAttribute("dsxmode"));
		orders.clear();
		// getElementsByTagName searches all descendants in document order, not only direct
		// children of the root.
		NodeList orderNodes = root.getElementsByTagName("order");
		for (int i = 0; i < orderNodes.getLength(); i++) {
			Element orderNode = (Element) orderNodes.item(i);
			Order order = new Order(orderNode.getAttribute("userid"), orderNode.getAttribute("source"),
					orderNode.getAttribute("customerSite"));
			NodeList licenseNodes = orderNode.getElementsByTagName("license");
			for (int j = 0; j < licenseNodes.getLength(); j++) {
				Element license = (Element) licenseNodes.item(j);
				// Licenses are grouped by online instance: license elements T1/IFW, T1/CSV and
				// T1/IFW give one entry T1 -> {IFW, CSV}, with the repeated role kept once and
				// first-seen order kept.
				order.getLicenses().computeIfAbsent(license.getAttribute("onlineinstance"), k -> new LinkedHashSet<>())
						.add(license.getAttribute("role"));
			}
			orders.add(order);
		}
		return true;
	}

	@Override
	public List<Order> getOrders() {
		return orders;
	}

	@Override
	public Set<String> getLicenses() {
		Set<String> roles = new LinkedHashSet<>();
		// Builds a new set on each call, so changing it does not change the orders; a role ordered
		// on two online instances appears once.
		orders.forEach(order -> order.getLicenses().values().forEach(roles::addAll));
		return roles;
	}

	@Override
	public boolean isDsxmode() {
		return dsxmode;
	}

	@Override
	public boolean processOrders(Context context) throws MatrixException, MQLException {
		Matrix matrix = new Matrix(context);
		matrix.beginTransactionReadWrite();
		try {
			for (Order order : orders) {
				for (Map.Entry<String, Set<String>> license : order.getLicenses().entrySet()) {
					ComputingEnvironment computingEnvironment = new ComputingEnvironment(license.getKey());
					// Returning here skips the commit, so roles and authorizations already created
					// for earlier orders are rolled back by the finally.
					if (!matrix.exists(computingEnvironment)) {
						logger.error("Online instance {} of the order of {} does not exist", license.getKey(), order.getUserid());
						return false;
					}
					for (String trigram : license.getValue()) {
						Role role = new Role(trigram);
						// Each object is checked before it is created, so rerunning the same
						// orders creates no duplicates.
						if (!matrix.exists(role)) {
							matrix.create(role);
						}
						AuthorizedRoleOn authorized = new AuthorizedRoleOn(computingEnvironment, role);
						if (!matrix.exists(authorized)) {
							matrix.create(authorized);
						}
					}
				}
			}
			matrix.commit();
			return true;
		} finally {
			// Runs on every exit, including the early return and any exception, so no transaction
			// is left open when the commit is not reached.
			matrix.abortIfActive();
		}
	}
}
