package com.dassault_systemes.i3dx.appsmodel.matrix;

/**
 * A connection of a type between two business objects; the model connections extend it.
 */
public class Relationship extends MatrixObject {

	private final String type;
	private final BusinessObject from;
	private BusinessObject to;

	public Relationship(String type, BusinessObject from, BusinessObject to) {
		this.type = type;
		this.from = from;
		this.to = to;
	}

	public String getType() {
		return type;
	}

	public BusinessObject getFrom() {
		return from;
	}

	public BusinessObject getTo() {
		return to;
	}

	/** Moves the end of the connection: Matrix.update applies it. */
	public void setTo(BusinessObject to) {
		this.to = to;
	}
}
