package com.dassault_systemes.i3dx.appsmodel.matrix;

/**
 * An MQL command that the server refused, with its error.
 */
public class MQLException extends Exception {
	/**
	 * Fixed so that serialized forms stay compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public MQLException(String message) {
		super(message);
	}
}
