/*
 * Singleton entry point to the repositories. Each getUserRoleRepository call builds a new
 * repository bound to the given Matrix, reaching its package-private constructor.
 */
package com.dassault_systemes.i3dx.appsmodel.repository;

import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;

/**
 * Gives the repositories of the model.
 */
public final class FactoryRepository {

	private static final FactoryRepository INSTANCE = new FactoryRepository();

	private FactoryRepository() {
	}

	public static FactoryRepository getInstance() {
		return INSTANCE;
	}

	public UserRoleRepository getUserRoleRepository(Matrix matrix) {
		return new UserRoleRepository(matrix);
	}
}
