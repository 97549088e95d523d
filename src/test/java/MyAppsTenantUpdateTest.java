/*
 * Covers the tenant URL update program, the self-experience program that applies an order's roles
 * to a tenant, and the update operation that decodes a raw order before running both. Before each
 * test T1 gets an EU geo, a SPACE service and an old ticket. Runs through mql throw on failure,
 * while direct mxMain calls return a status code instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.matrixone.apps.domain.util.FrameworkException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

/** MyAppsUpdateTenantURL, MyAppsSelfExperience and MyAppsTenantOperationUpdate. */
public class MyAppsTenantUpdateTest extends StoreTestBase {

	/**
	 * Three services are listed but only two have URLs; the tests expect no SWYM service to be
	 * created.
	 */
	private static final String PROPERTIES = "geo=US\nservices=3DSPACE,3DDRIVE,3DSWYM\n3DSPACE=http://space2\n3DDRIVE=http://drive\n";

	@Before
	public void tenant() throws Exception {
		mql("add bus 'Computing Environment' T1 - 'Environment Type' Platform 'Environment Geo' EU");
		mql("add bus Service T1_SPACE - 'Service CEnv' T1 'Service URL' http://space");
		mql("add bus Ticket T1_OLD - 'Ticket CEnv' T1");
	}

	private String url(String tenant, String properties) throws Exception {
		return mql("execute program MyAppsUpdateTenantURL -method mxMain -i $1 -t $2", file("t.properties", properties), tenant);
	}

	private String selfExperience(String order) throws Exception {
		return mql("execute program MyAppsSelfExperience -method mxMain -f $1 -t T1", order);
	}

	@Test
	public void updateTenantUrlSetsGeoChangesAndCreatesServices() throws Exception {
		url("T1", PROPERTIES);
		assertEquals("US", attribute("Computing Environment", "T1", "Environment Geo"));
		assertEquals("http://space2", attribute("Service", "T1_SPACE", "Service URL"));
		assertEquals("http://drive", attribute("Service", "T1_DRIVE", "Service URL"));
		assertNull(attribute("Service", "T1_SWYM", "Service URL"));
	}

	@Test
	public void updateTenantUrlLeavesWuAndMissingTenantsAlone() throws Exception {
		url("T1", "tenant.type=wu\n" + PROPERTIES);
		assertEquals("EU", attribute("Computing Environment", "T1", "Environment Geo"));
		// An unknown tenant is not an error here: the program answers 0.
		assertEquals("0", url("T9", PROPERTIES));
		assertEquals(0, new MyAppsUpdateTenantURL_mxJPO().mxMain(context, new String[] { "-i", file("t.properties", PROPERTIES), "-t", "T9" }));
		// The abort must fail, so the program leaves no transaction open even for an unknown
		// tenant.
		assertThrows(FrameworkException.class, () -> mql("abort transaction"));
	}

	@Test
	public void selfExperienceAuthorizesRolesAndOpensPlatformAndEmpTickets() throws Exception {
		selfExperience(order("IFW", "CSV", "EMS"));
		// Counts the to.name entries in the output: one connection per role of the order, three in
		// all.
		assertEquals(3, mql("query connection type 'Authorized Role On' where from.name==T1 select to.name").split("to.name").length - 1);
		// Beyond the platform ticket, the run creates a T1_PARTS environment of type EMP with its
		// own ticket.
		assertEquals("2", attribute("Ticket", "T1_PLATFORM", "Ticket Sequence"));
		assertEquals("3", attribute("Ticket", "T1_PARTS", "Ticket Sequence"));
		assertEquals("EMP", attribute("Computing Environment", "T1_PARTS", "Environment Type"));
		// a later run without a tenant opens nothing on the tenant of the run before
		mql("execute program MyAppsSelfExperience -method mxMain -f $1", order("EMM"));
		assertNull(attribute("Computing Environment", "T1_MAKE", "Environment Type"));
	}

	@Test
	public void selfExperienceSkipsDsxModeAndTicketsOfPlatformsWithMembersAndFailsOnUnknownInstances() throws Exception {
		// The only false in the order is dsxmode, so this order runs in dsx mode and no role
		// definition gets an icon.
		selfExperience(file("dsx.xml", Files.readString(Path.of(order("CSV"))).replace("false", "true")));
		assertNull(attribute("RoleDefinition", "CSV", "Role Icon"));
		mql("add bus Person admin1 -");
		mql("add connection 'Has Members' from 'Computing Environment' T1 - to Person admin1 -");
		selfExperience(order("IFW"));
		// Once T1 has a member, no platform ticket is opened.
		assertNull(attribute("Ticket", "T1_PLATFORM", "Ticket Sequence"));
		assertEquals(1, new MyAppsSelfExperience_mxJPO().mxMain(context, new String[] { "-f", order("IFW"), "-t", "T9" }));
		assertThrows(FrameworkException.class, () -> mql("abort transaction"));
		mql("delete bus 'Computing Environment' T1 -");
		// With T1 deleted the run fails and, as the next check shows, changes no role definition.
		assertThrows(FrameworkException.class, () -> selfExperience(order("CSV")));
		assertNull(attribute("RoleDefinition", "CSV", "Role Icon"));
	}

	@Test
	public void tenantOperationUpdateDecodesTheOrderThenUpdatesTheUrls() throws Exception {
		String raw = file("raw.txt", URLEncoder.encode(Files.readString(Path.of(order("CSV"))), StandardCharsets.UTF_8));
		String xml = folder.getRoot() + "/order-decoded.xml";
		String properties = file("u.properties", PROPERTIES);
		String update = "execute program MyAppsTenantOperationUpdate -method mxMain -xmlContentRaw $1 -xmlContent $2 -prop $3";
		assertEquals("0\nTenant successfully updated", mql(update + " -tenant T1", raw, xml, properties));
		assertEquals("", attribute("RoleDefinition", "CSV", "Role Icon"));
		assertEquals("US", attribute("Computing Environment", "T1", "Environment Geo"));
		// Without -tenant the operation reports failure with status 1.
		assertEquals("1\nTenant update failed", mql(update, raw, xml, properties));
	}
}
