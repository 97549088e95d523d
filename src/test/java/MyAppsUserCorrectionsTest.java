/*
 * Tests two user correction programs. The duplicate correction reads lines of an email user and a
 * trigram user separated by a semicolon, moves the trigram user's roles, membership and invitation
 * to the email user, and appends one OK line per tenant to a broadcast log. The product migration
 * turns a person's casual-hour product grants into User Role objects. It ends its process, so it
 * runs in a child MQL process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** MyAppsDuplicateCorrection and MyAppsMigrationProduct. */
public class MyAppsUserCorrectionsTest extends StoreTestBase {

	@Test
	public void duplicateCorrectionMovesTheTrigramDataToTheEmailUser() throws Exception {
		File log = new File("/mnt/log/myapps/broadcast.log");
		// Records the log length before the run so that only the lines this run appends are
		// checked.
		long logged = log.length();
		prepare();
		mql("execute program MyAppsDuplicateCorrection -method mxMain $1", file("users.txt", "john.doe@x.com;jdoe\nbad line\n"));
		assertEquals("john.doe@x.com", attribute("User Role", "IFW-john.doe@x.com-T1", "User Role User"));
		assertNull(attribute("User Role", "IFW-jdoe-T1", "User Role User"));
		assertNull(attribute("User Role", "CSV-jdoe-T2", "User Role User"));
		assertEquals("john.doe@x.com", attribute("User Role", "CSV-john.doe@x.com-T2", "User Role User"));
		// Drops the header line of the query output, leaving the single T1 membership, now held by
		// the email user and still Active.
		assertEquals("    to.name = john.doe@x.com\n    attribute[CEnv User State] = Active",
				mql("query connection type 'Has Members' where from.name==T1 select to.name attribute[CEnv User State]").split("\n", 2)[1]);
		assertEquals("TRUE", attribute("Invitation", "INV1", "Invitation Consumed"));
		String broadcast = Files.readString(log.toPath()).substring((int) logged);
		assertTrue(broadcast.matches("(?s).* john.doe@x.com T1 OK\n.* john.doe@x.com T2 OK\n"));
	}

	@Test
	public void duplicateCorrectionSkipsLinesWithAMissingPersonAndReportsAFailedPair() throws Exception {
		prepare();
		mql("execute program MyAppsDuplicateCorrection -method mxMain $1", file("users.txt", "ghost@x.com;jdoe\n"));
		// A missing email person leaves the pair's data untouched.
		assertEquals("jdoe", attribute("User Role", "IFW-jdoe-T1", "User Role User"));
		assertEquals("FALSE", attribute("Invitation", "INV1", "Invitation Consumed"));
		// the caller's transaction is open: the pair's own transaction cannot start
		mql("start transaction");
		String users = file("users.txt", "john.doe@x.com;jdoe\n");
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsDuplicateCorrection -method mxMain $1", users));
		assertEquals("jdoe", attribute("User Role", "IFW-jdoe-T1", "User Role User"));
	}

	private void prepare() throws Exception {
		for (String ce : new String[] { "T1", "T2" }) {
			mql("add bus 'Computing Environment' $1 - 'Environment Type' Platform", ce);
		}
		for (String person : new String[] { "jdoe", "john.doe@x.com" }) {
			mql("add bus Person $1 -", person);
		}
		// The trigram user belongs to both tenants and the email user only to T2, so before the
		// correction T1 has just the trigram user.
		String[][] memberships = { { "T1", "jdoe" }, { "T2", "jdoe" }, { "T2", "john.doe@x.com" } };
		for (String[] member : memberships) {
			mql("add connection 'Has Members' from 'Computing Environment' $1 - to Person $2 - 'CEnv User State' Active", member);
		}
		String[][] roles = { { "IFW", "jdoe", "T1" }, { "CSV", "jdoe", "T2" }, { "CSV", "john.doe@x.com", "T2" } };
		for (String[] role : roles) {
			mql("add bus 'User Role' $1 - 'User Role ID' $2 'User Role User' $3 'User Role CEnv' $4", String.join("-", role), role[0],
					role[1], role[2]);
		}
		mql("add bus Invitation INV1 - 'Invitation Action' T1 'Invitation User' jdoe 'Invitation Consumed' FALSE");
	}

	@Test
	public void migrationProductTurnsCasualHourProductsIntoUserRoles() throws Exception {
		mql("add bus 'Computing Environment' T1 -");
		mql("add bus 'Computing Environment' T2 -");
		mql("add bus 'User Role' CSV-jdoe-T2 - 'User Role Casual Hour' 5");
		mql("add product CSV description Collaborative");
		mql("add person jdoe");
		mql("add person asmith");
		// Grants on T1 and T2 become roles, the grant on T9, which has no computing environment,
		// yields none, and T2's existing role keeps its 5 hours.
		for (String product : new String[] { "40 onlineinstance T1", "10 onlineinstance T9", "20 onlineinstance T2" }) {
			mql("modify person jdoe add product CSV casualhour " + product);
		}
		// the program ends its process: it runs in a server process of its own
		assertEquals(0, child("execute program MyAppsMigrationProduct -method mxMain"));
		// Both queries run in one child process, whose output replaces child.log.
		child("temp query bus 'User Role' * * select attribute[User Role Casual Hour]", "list person * select onlineinstance.casualhour.product");
		// No casual-hour lines follow the persons, so none remain after the migration.
		assertEquals("User Role\tCSV-jdoe-T2\t-\n    attribute[User Role Casual Hour] = 5\n"
				+ "User Role\tCSV-jdoe-T1\t-\n    attribute[User Role Casual Hour] = 40\nperson asmith\nperson jdoe\n",
				Files.readString(Path.of(folder.getRoot() + "/child.log")));
	}
}
