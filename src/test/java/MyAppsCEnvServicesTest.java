/*
 * Checks two programs on a store seeded with platform T1 and its SPACE and NETVIBES services: one
 * reads semicolon-separated lines of environment, service and URL, the other fills NETVIBES URLs
 * that are empty from an env global.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dassault_systemes.i3dx.StoreTestBase;

import org.junit.Before;
import org.junit.Test;

/** MyAppsUpdateCEnv and MyAppsUpdateCEnvServicesNetvibes. */
public class MyAppsCEnvServicesTest extends StoreTestBase {

	@Before
	public void tenant() throws Exception {
		mql("add bus 'Computing Environment' T1 - 'Environment Type' Platform");
		mql("add bus Service T1_SPACE - 'Service CEnv' T1 'Service Name' SPACE 'Service URL' http://space");
		mql("add bus Service T1_NETVIBES - 'Service CEnv' T1 'Service Name' NETVIBES");
	}

	@Test
	public void updateCEnvChangesAndCreatesServicesThenGivesDefaultRoles() throws Exception {
		// The lines update 3DSPACE, add a new service, hold a line without separators, and name an
		// environment that does not exist; the run must not fail on the last two.
		String lines = file("lines.txt", "T1;3DSPACE;http://space2\nT1;GLOBE;http://globe\nbad line\nT9;3DSWYM;http://swym\n");
		mql("execute program MyAppsUpdateCEnv -method mxMain $1", lines);
		assertEquals("http://space2", attribute("Service", "T1_SPACE", "Service URL"));
		// The service updated by the program ends with the default role IFW.
		assertEquals("IFW", attribute("Service", "T1_SPACE", "Service Roles"));
		assertEquals("http://globe", attribute("Service", "T1_GLOBE", "Service URL"));
		// A line for an environment that does not exist creates no service.
		assertNull(attribute("Service", "T9_SWYM", "Service URL"));
	}

	@Test
	public void netvibesServicesWithoutUrlGetTheDefault() throws Exception {
		mql("add bus 'Computing Environment' T2 - 'Environment Type' Platform");
		// T2's NETVIBES service already has a URL, unlike T1's, which has none.
		mql("add bus Service T2_NETVIBES - 'Service CEnv' T2 'Service Name' NETVIBES 'Service URL' http://kept");
		mql("set env global NETVIBES_URL http://nv");
		mql("execute program MyAppsUpdateCEnvServicesNetvibes -method mxMain");
		assertEquals("http://nv", attribute("Service", "T1_NETVIBES", "Service URL"));
		// The service that already had a URL keeps it; only the empty one takes the env global.
		assertEquals("http://kept", attribute("Service", "T2_NETVIBES", "Service URL"));
	}
}
