/*
 * Checks the Matrix data access class on a fresh store: creating, fetching, updating, renaming and
 * deleting business objects, finding and moving relationships, and rolling back a transaction.
 * BusinessObject and Relationship hold values in memory, identified by type and name or by their
 * ends. Matrix fills them on fetch or exists and writes them on create and update.
 */
package com.dassault_systemes.i3dx.appsmodel.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.i3dx.StoreTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MatrixTest extends StoreTestBase {

	private Matrix matrix;

	@Before
	public void matrix() {
		matrix = new Matrix(context);
	}

	/**
	 * Attributes come as name and value pairs; an odd count throws on the missing last value.
	 */
	private BusinessObject object(String type, String name, String... attributes) {
		BusinessObject object = new BusinessObject(type, name);
		for (int i = 0; i < attributes.length; i += 2) {
			object.setAttribute(attributes[i], attributes[i + 1]);
		}
		return object;
	}

	@Test
	public void createFetchUpdateByIdWithRenameAndDelete() throws Exception {
		matrix.create(object("User Role", "IFW-u1-T1", "User Role ID", "IFW", "User Role CEnv", "T1"));
		BusinessObject role = new BusinessObject("User Role", "IFW-u1-T1");
		matrix.fetch(role);
		assertNotNull(role.getId());
		assertEquals("T1", role.getAttribute("User Role CEnv"));
		// An attribute that was never set reads as an empty string after fetch, not null.
		assertEquals("", role.getAttribute("User Role User"));

		role.setName("IFW-u2-T1");
		role.setAttribute("User Role User", "u2");
		// Update works by id, so the rename removes the old name while unchanged attributes such
		// as User Role ID stay.
		matrix.update(role);
		assertNull(attribute("User Role", "IFW-u1-T1", "User Role ID"));
		assertEquals("u2", attribute("User Role", "IFW-u2-T1", "User Role User"));
		assertEquals("IFW", attribute("User Role", "IFW-u2-T1", "User Role ID"));

		matrix.delete(role);
		assertFalse(matrix.exists(new BusinessObject("User Role", "IFW-u2-T1")));
		// Fetching a missing object throws MQLException, while exists returns false.
		assertThrows(MQLException.class, () -> matrix.fetch(new BusinessObject("User Role", "IFW-u2-T1")));
	}

	@Test
	public void connectionsAreFoundUpdatedAndMovedToAnotherEnd() throws Exception {
		BusinessObject ce = object("Computing Environment", "T1", "Environment Type", "Platform");
		BusinessObject u1 = object("Person", "u1");
		BusinessObject u2 = object("Person", "u2");
		for (BusinessObject o : new BusinessObject[] { ce, u1, u2 }) {
			matrix.create(o);
		}
		Relationship member = new Relationship("Has Members", ce, u1);
		member.setAttribute("CEnv User State", "Pending");
		matrix.create(member);

		Relationship found = new Relationship("Has Members", ce, u1);
		// exists also loads the connection's attributes into found.
		assertTrue(matrix.exists(found));
		assertEquals("Pending", found.getAttribute("CEnv User State"));
		assertFalse(matrix.exists(new Relationship("Has Members", ce, u2)));

		// Changing the to end before update reconnects the relationship to u2 with the new state.
		found.setTo(u2);
		found.setAttribute("CEnv User State", "Active");
		matrix.update(found);
		// Selects connections with a where clause built by Matrix.is, reads the from end's
		// Environment Type, and builds each result through the factory.
		List<Relationship> members = matrix.fetchConnections("Has Members", Matrix.is("from.name", "T1"), null,
				List.of("Environment Type"), List.of(), (from, to) -> new Relationship("Has Members", from, to));
		assertEquals(1, members.size());
		assertEquals("u2", members.get(0).getTo().getName());
		assertEquals("Platform", members.get(0).getFrom().getAttribute("Environment Type"));
		assertEquals("Active", members.get(0).getAttribute("CEnv User State"));

		// Deleting an end object also removes its connections.
		matrix.delete(u2);
		assertFalse(matrix.exists(new Relationship("Has Members", ce, u2)));
	}

	@Test
	public void abortPutsBackWhatTheTransactionChanged() throws Exception {
		matrix.create(object("Service", "T1_SPACE", "Service URL", "http://old"));
		matrix.beginTransactionReadWrite();
		BusinessObject space = new BusinessObject("Service", "T1_SPACE");
		matrix.fetch(space);
		space.setAttribute("Service URL", "http://new");
		matrix.update(space);
		matrix.create(object("Service", "T1_SWYM"));
		// The second abort, with no active transaction, does nothing.
		matrix.abortIfActive();
		matrix.abortIfActive();
		assertEquals("http://old", attribute("Service", "T1_SPACE", "Service URL"));
		assertFalse(matrix.exists(new BusinessObject("Service", "T1_SWYM")));
		// After the abort there is nothing to commit, and commitWithCheck answers false.
		assertFalse(matrix.commitWithCheck());
	}
}
