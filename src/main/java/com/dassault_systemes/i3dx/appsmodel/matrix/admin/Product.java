/*
 * Checks whether an admin product of the server exists, and deletes one, by name through MQL. The
 * name always goes in as the $1 argument, not into the command text.
 */
package com.dassault_systemes.i3dx.appsmodel.matrix.admin;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;

/**
 * An admin product of the server.
 */
public class Product {

	private final String name;

	public Product(String name) {
		this.name = name;
	}

	/**
	 * A product exists when the list command prints anything other than whitespace.
	 */
	public boolean exists(Matrix matrix) throws MQLException {
		return !MQLCommand.execute(matrix.getContext(), new MQLStatement("list product").value(name)).isBlank();
	}

	public void delete(Matrix matrix) throws MQLException {
		MQLCommand.execute(matrix.getContext(), new MQLStatement("delete product").value(name));
	}
}
