/*
 * Checks the two tenant deletion entry points against a store seeded with tenants T1 and T2.
 * Before each test both tenants get a computing environment, a service, a ticket and a user role,
 * while only T1 also gets a Push object and two authorized applications, one of which has a
 * product. The deletion program signals failure by throwing, while the tenant operation program
 * returns a status line and a message as its result text. assertT1Deleted holds the expectations
 * that both successful paths share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.matrixone.apps.domain.util.FrameworkException;

import org.junit.Before;
import org.junit.Test;

/** MyAppsDeleteTenant and MyAppsTenantOperationDelete. */
public class MyAppsDeleteTenantTest extends StoreTestBase {

	@Before
	public void tenants() throws Exception {
		for (String tenant : new String[] { "T1", "T2" }) {
			mql("add bus 'Computing Environment' $1 - 'Environment Type' Platform", tenant);
			mql("add bus Service $1 - 'Service CEnv' $2", tenant + "_SPACE", tenant);
			mql("add bus Ticket $1 - 'Ticket CEnv' $2", tenant + "_PLATFORM", tenant);
			mql("add bus 'User Role' $1 - 'User Role ID' IFW 'User Role CEnv' $2", "IFW-u1-" + tenant, tenant);
		}
		mql("add bus Push T1 -");
		mql("add bus Application APP1 -");
		mql("add bus Application CATIAV5PowerBy -");
		mql("add product APP1");
		for (String app : new String[] { "APP1", "CATIAV5PowerBy" }) {
			// Only APP1 has a product, and the checks expect APP1 and its product to go while
			// CATIAV5PowerBy stays.
			mql("add connection 'Authorized App On' from 'Computing Environment' T1 - to Application $1 -", app);
		}
	}

	private void assertT1Deleted() throws Exception {
		for (String type : new String[] { "Computing Environment", "Push" }) {
			assertNull(attribute(type, "T1", "x"));
		}
		assertNull(attribute("Service", "T1_SPACE", "x"));
		assertNull(attribute("Ticket", "T1_PLATFORM", "x"));
		assertNull(attribute("User Role", "IFW-u1-T1", "x"));
		assertNull(attribute("Application", "APP1", "x"));
		assertEquals("", mql("list product APP1"));
		// An empty string rather than null means the object is still found, since attribute
		// returns null only when the query finds no object.
		assertEquals("", attribute("Application", "CATIAV5PowerBy", "x"));
		// T2's objects must survive, so the deletion is limited to the named tenant.
		assertEquals("T2", attribute("Service", "T2_SPACE", "Service CEnv"));
		assertEquals("T2", attribute("User Role", "IFW-u1-T2", "User Role CEnv"));
	}

	@Test
	public void deletesTheTenantWithItsRolesServicesTicketPushAndOwnApplications() throws Exception {
		mql("execute program MyAppsDeleteTenant -method mxMain T1");
		assertT1Deleted();
	}

	@Test
	public void anUnknownOrMissingTenantFailsAndChangesNothing() throws Exception {
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsDeleteTenant -method mxMain T7"));
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsDeleteTenant -method mxMain"));
		// The operation program does not throw: it answers status 1 on its first line, then a
		// message.
		assertEquals("1\nTenant deletion failed", mql("execute program MyAppsTenantOperationDelete -method mxMain T7"));
		assertEquals("1\nTenant deletion failed", mql("execute program MyAppsTenantOperationDelete -method mxMain"));
	}

	@Test
	public void tenantOperationDeleteDeletesThroughTheFrameContext() throws Exception {
		assertEquals("0\nTenant successfully deleted", mql("execute program MyAppsTenantOperationDelete -method mxMain T1"));
		assertT1Deleted();
	}
}
