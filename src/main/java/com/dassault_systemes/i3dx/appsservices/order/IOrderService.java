package com.dassault_systemes.i3dx.appsservices.order;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.model.bean.Order;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.xml.sax.SAXException;

/**
 * The orders of an order file.
 */
public interface IOrderService {

	/** Reads the order file; false when its root is not "orders". */
	boolean domParse(File file) throws ParserConfigurationException, SAXException, IOException;

	List<Order> getOrders();

	/** Every role ordered; empty before a parse. */
	Set<String> getLicenses();

	boolean isDsxmode();

	/**
	 * In a transaction of its own, gives each role of the orders its role definition and its authorization on the
	 * computing environment of the online instance; false, and nothing done, when that computing environment is missing.
	 */
	boolean processOrders(Context context) throws MatrixException, MQLException;
}
