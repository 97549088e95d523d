/*
 * Eagerly built singleton factory of model objects. Each getPerson call returns a new Person made
 * from the name alone.
 */
package com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory;

import com.dassault_systemes.i3dx.appsmodel.model.Person;

/**
 * Makes the model objects.
 */
public final class BusinessObjectFactory {

	/**
	 * The private constructor keeps this the only instance.
	 */
	private static final BusinessObjectFactory INSTANCE = new BusinessObjectFactory();

	private BusinessObjectFactory() {
	}

	public static BusinessObjectFactory getInstance() {
		return INSTANCE;
	}

	public Person getPerson(String name) {
		return new Person(name);
	}
}
