/*
 * Runs the user and ticket programs against a PeerServer on a free local port, whose URL becomes
 * MYAPPS_URL and, with /swym appended, SWYM_URL. Before each test T1 gets SPACE, SWYM and
 * 3DPASSPORT services whose credentials end in OLD. Each test checks the store and the requests
 * the server recorded as method, URI, X-3DCOMPASS header and body.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.dassault_systemes.i3dx.appsservices.FirstManagerServices;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** MyAppsConsumeOTT, PushUsers, OnPremiseSynchro, MyAppsUpdateOTT and MyAppsRegister3DPassport, against PeerServer. */
public class MyAppsUsersTest extends StoreTestBase {

	/**
	 * The X-3DCOMPASS value expected in each recorded request made for T1.
	 */
	private static final String T1_SECURITY = "X-3DCOMPASS=1f93603db53bfad5c92390f735d0cbb8617b4ab8214ae91c5664a3d1e9b009c8";
	private PeerServer peer;

	@Before
	public void platform() throws Exception {
		// Port 0 lets the system pick a free port, so every address must come from getUrl.
		peer = PeerServer.start(0);
		mql("set env global MYAPPS_URL $1", peer.getUrl());
		mql("set env global SWYM_URL $1", peer.getUrl() + "/swym");
		mql("add bus 'Computing Environment' T1 - 'Environment Type' Platform");
		mql("add bus Service T1_SPACE - 'Service CEnv' T1 'Service Name' SPACE 'Service URL' $1 'Service Synchro URI' sync"
				+ " 'Service Credentials' ev6ott:space.ott:OLD", peer.getUrl() + "/space");
		mql("add bus Service T1_SWYM - 'Service CEnv' T1 'Service Name' SWYM 'Service Key' SWYM_URL 'Service Synchro URI' synchro"
				+ " 'Service Credentials' swymott:swym.ott:OLD");
		mql("add bus Service T1_3DPASSPORT - 'Service CEnv' T1 'Service Credentials' passportott::OLD");
	}

	@After
	public void stop() {
		peer.stop();
	}

	/**
	 * Makes admin1 an active Admin member of T1, as the push and synchro tests require.
	 */
	private void member() throws Exception {
		mql("add bus Person admin1 -");
		mql("add connection 'Has Members' from 'Computing Environment' T1 - to Person admin1 - 'CEnv User Role' Admin"
				+ " 'CEnv User State' Active");
	}

	@Test
	public void consumeOttMakesTheAdminAnActiveMemberAndSetsTheGivenCredentials() throws Exception {
		String order = file("ORDERFILE_T1_1.xml", Files.readString(Path.of(order("IFW"))));
		mql("execute program MyAppsConsumeOTT -method mxMain -f $1 -s S -s2 W -d D -c C -e E", order);
		assertEquals("T1", attribute("User Role", "IFW-admin1-T1", "User Role CEnv"));
		String membership = mql("query connection type 'Has Members' where to.name==admin1 select from.name attribute.value");
		assertTrue(membership.contains("from.name = T1") && membership.contains("User Role].value = Admin")
				&& membership.contains("User State].value = Active"));
		// Credentials are rewritten whole, prefix included, from -s for SPACE and -s2 for SWYM,
		// and no DRIVE service is created.
		assertEquals("spaceott:spaceott:S", attribute("Service", "T1_SPACE", "Service Credentials"));
		assertEquals("swymott:swymott:W", attribute("Service", "T1_SWYM", "Service Credentials"));
		assertNull(attribute("Service", "T1_DRIVE", "Service Credentials"));

		String unreadable = file("ORDERFILE_T1_2.xml", "<orders>");
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsConsumeOTT -method mxMain -f $1", unreadable));
		String notAnOrder = file("ORDERFILE_T1_3.xml", "<order/>");
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsConsumeOTT -method mxMain -f $1", notAnOrder));
		// Without -f, a direct call returns 1 rather than throwing.
		assertEquals(1, new MyAppsConsumeOTT_mxJPO().mxMain(context, new String[] { "-s", "S" }));
		assertEquals(1, FirstManagerServices.grantPlatform("admin1", "T9", Set.of("IFW"), Map.of(), 2, 10).intValue());
	}

	@Test
	public void pushUsersSynchronizesTheServicesOfTheUserTenantsUnlessAnImportRuns() throws Exception {
		member();
		mql("execute program PushUsers -method pushPerson admin1");
		// One synchro per T1 service with a Synchro URI: SPACE and SWYM, but not 3DPASSPORT.
		assertEquals(2, peer.getRequests().size());
		// The body carries the member's role and state from the Has Members connection.
		String body = " {\"platform\":\"T1\",\"user\":\"admin1\",\"role\":\"Admin\",\"state\":\"Active\"}";
		assertTrue(peer.getRequests().contains("POST /space/sync " + T1_SECURITY + body));
		assertTrue(peer.getRequests().contains("POST /swym/synchro " + T1_SECURITY + body));
		// An unknown person sends nothing, and once VPLMPOSIMPORT_RUNNING is set neither does a
		// real member, so the count stays at two.
		mql("execute program PushUsers -method updatePerson nobody");
		mql("set env global VPLMPOSIMPORT_RUNNING true");
		mql("execute program PushUsers -method updatePerson admin1");
		assertEquals(2, peer.getRequests().size());
	}

	@Test
	public void onPremiseSynchroReportsEachUser() throws Exception {
		String[] java = { "java", "-Dmatrix.store=" + System.getProperty("matrix.store"), "-cp", "target/classes:target/lib/*",
				"OnPremiseSynchro" };
		String log = folder.getRoot() + "/child.log";
		// Without users the child exits with 255 after reporting that none were found.
		assertEquals(255, process(concat(java, "-login", "creator", "-pwd", "pwd")));
		assertTrue(Files.readString(Path.of(log)).contains("No users found"));
		member();
		assertEquals(0, process(concat(java, "-login", "creator", "-pwd", "pwd", "-users", "admin1,nobody")));
		// Each user gets a status line: 0 for the member, -2 for a missing person, then DONE.
		assertTrue(Files.readString(Path.of(log)).matches("(?s).* admin1 0 ok\n.* nobody -2 user does not exist\n.* DONE\n"));
		assertEquals(255, process(concat(java, "-login", "creator")));
		assertTrue(Files.readString(Path.of(log)).contains("OnPremiseSynchro usage:"));
	}

	/**
	 * Appends rest to a copy of first, so first stays unchanged for the next call.
	 */
	private static String[] concat(String[] first, String... rest) {
		String[] all = Arrays.copyOf(first, first.length + rest.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}

	@Test
	public void updateOttSetsTheCredentialsOfTheGivenPropertiesAndWritesTheFirstAccessTicket() throws Exception {
		String properties = file("ott.properties", "space.ott=NEWS\nswym.ott=NEWW\npassport.ott=NEWP\n");
		File ticket = new File("/mnt/T1_first_access.ott");
		ticket.delete();
		String update = "execute program MyAppsUpdateOTT -method mxMain -i $1 -t T1";
		try {
			// The trailing ? moves the program's token path into the query, so PeerServer sees an
			// unknown GET path, answers 404, and the program must fail before writing anything.
			mql("set env global MYAPPS_URL $1", peer.getUrl() + "/no-compass?");
			assertThrows(FrameworkException.class, () -> mql(update, properties));
			assertFalse(ticket.exists());
			assertEquals("ev6ott:space.ott:OLD", attribute("Service", "T1_SPACE", "Service Credentials"));

			mql("set env global MYAPPS_URL $1", peer.getUrl());
			mql(update, properties);
			// The first access ticket file holds the UUID that PeerServer handed out.
			assertTrue(Files.readString(ticket.toPath()).matches("[0-9a-f-]{36}"));
		} finally {
			ticket.delete();
		}
		// The token request carries T1's header value; any other value would get 403.
		assertTrue(peer.getRequests().contains("GET /resources/AppsMngt/api/v1/public/token?platform=T1 " + T1_SECURITY + " "));
		assertEquals("ev6ott:space.ott:NEWS", attribute("Service", "T1_SPACE", "Service Credentials"));
		assertEquals("swymott:swym.ott:NEWW", attribute("Service", "T1_SWYM", "Service Credentials"));
		// Only a credential whose middle part is a key in the properties file gets a new value;
		// the passport credential has an empty middle part and stays.
		assertEquals("passportott::OLD", attribute("Service", "T1_3DPASSPORT", "Service Credentials"));
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsUpdateOTT -method mxMain -i $1", properties));

		// a failure is the program's error, the process goes on
		String noSwym = file("no-swym.properties", "space.ott=S\n");
		// A properties file without swym.ott makes the update fail.
		assertThrows(FrameworkException.class, () -> mql(update, noSwym));
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsUpdateOTT -method mxMain -i $1 -t T9", properties));
	}

	@Test
	public void register3DPassportSetsTheTriggerAndWritesTheStatus() throws Exception {
		String status = folder.getRoot() + "/status.txt";
		String register = "execute program MyAppsRegister3DPassport -method mxMain -u http://compass/trigger -p $1 -f $2";
		mql(register, peer.getUrl() + "/3dpassport/api/wsdl", status);
		// The program adds the username placeholder to the given trigger URL.
		assertEquals("http://compass/trigger?username=###_USERNAME_###", peer.getUserUpdateTrigger());
		assertTrue(peer.getRequests().get(0).startsWith("POST /3dpassport/api/trigger/userupdate "));
		assertEquals("[INFO]\nSUCCESS=true\n", Files.readString(Path.of(status)));

		peer.stop();
		// With the server stopped the call fails and the status file records SUCCESS=false.
		assertThrows(FrameworkException.class, () -> mql(register, peer.getUrl(), status));
		assertEquals("[INFO]\nSUCCESS=false\n", Files.readString(Path.of(status)));
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsRegister3DPassport -method mxMain -u http://compass"));
	}
}
