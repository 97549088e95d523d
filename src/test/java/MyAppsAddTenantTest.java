/*
 * Runs the MyAppsAddTenant program against a test store with a tenant properties file, an OTT and
 * an order file, and checks the objects, attributes and env globals it leaves. The cases cover a
 * new platform, a second run on an existing one, WU tenants, and empty, malformed or OTT-less
 * input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class MyAppsAddTenantTest extends StoreTestBase {

	/**
	 * Default tenant properties for platform T1 in geo EU with three services and their URLs;
	 * tests build variants of it with replace.
	 */
	static final String PROPERTIES = "tenant.id.wa=T1\ntenant.id.wu=WU1\ngeo=EU\nservices=3DSPACE,3DSWYM,3DDASHBOARD\n"
			+ "3DSPACE=http://space\n3DSWYM=http://swym\n3DDASHBOARD=http://dash\nspace.ott=S1\nclusterId=C1\n";

	private String add(String properties, String order) throws Exception {
		// An argument holding a newline is property text and is written to a file first; one
		// without is taken as the path of a file already made.
		String file = properties.contains("\n") ? file("tenant.properties", properties) : properties;
		// The properties path and the order path fill $1 and $2, and OTT1 is passed as the OTT.
		return mql("execute program MyAppsAddTenant -method mxMain -i $1 -t OTT1 -o $2 -e junit-env", file, order);
	}

	@Test
	public void createsThePlatformItsServicesTicketsEmpAndApplications() throws Exception {
		add(PROPERTIES, order("IFW", "EMM"));
		assertEquals("Platform", attribute("Computing Environment", "T1", "Environment Type"));
		assertEquals("OTT1", attribute("Computing Environment", "T1", "Environment OTT"));
		assertEquals("ev6ott:space.ott:S1", attribute("Service", "T1_SPACE", "Service Credentials"));
		for (String service : new String[] { "T1_SWYM", "T1_3DDASHBOARD", "T1_3DPASSPORT", "T1_NETVIBES", "T1_MYSOLIDWORKSAPI" }) {
			assertEquals("T1", attribute("Service", service, "Service CEnv"));
		}
		assertEquals("1", attribute("Ticket", "T1_PLATFORM", "Ticket Sequence"));
		// EMM is the MAKE marketplace role, so the order also yields the EMP environment T1_MAKE
		// and its ticket, numbered after the platform ticket.
		assertEquals("2", attribute("Ticket", "T1_MAKE", "Ticket Sequence"));
		assertEquals("EMP", attribute("Computing Environment", "T1_MAKE", "Environment Type"));
		// Splitting on to.name gives one piece more than the number of matches, hence the minus
		// one; three connections are expected, as many as PowerByV5Config lists.
		assertEquals(3, mql("query connection type 'Authorized App On' where from.name==T1 select to.name").split("to.name").length - 1);
		assertEquals("C1", mql("get env global MYAPPS_CLUSTER_ID"));
		assertEquals("false", mql("get env global MYAPPS_VPC"));
	}

	@Test
	public void mainPrintsTheSynchroSecurityOfThePlaceholder() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is swapped for a buffer and restored in finally, so a failing main does
		// not leave later tests writing into it.
		System.setOut(new PrintStream(out));
		try {
			MyAppsAddTenant_mxJPO.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// The expected output is a fixed 64-character lower-case hex string, the form that
		// HashUtil.synchroSecurity returns.
		assertEquals("01128fe7e12c5f6010f61a9bc912bb0c21fd1157a53fd8f247cbf087fdbcfd6b", out.toString().trim());
	}

	@Test
	public void anExistingPlatformGivesItsOttAndGetsNewGeoUrlsAndServices() throws Exception {
		add(PROPERTIES, order("IFW"));
		// The second run on an existing platform writes its OTT to this file, which is deleted in
		// finally so other tests start without it.
		File ott = new File("/mnt/junit-env.ott");
		try {
			add(PROPERTIES.replace("EU", "US").replace("http://space", "http://space2").replace("3DDASHBOARD", "3DDRIVE"), order());
			assertEquals("OTT1", Files.readString(ott.toPath()));
		} finally {
			ott.delete();
		}
		assertEquals("US", attribute("Computing Environment", "T1", "Environment Geo"));
		assertEquals("http://space2", attribute("Service", "T1_SPACE", "Service URL"));
		assertEquals("http://dash", attribute("Service", "T1_DRIVE", "Service URL"));
	}

	@Test
	public void anExistingWuGetsTheOnlineInstanceOfTheOrderAndNothingElse() throws Exception {
		mql("add bus 'Computing Environment' W1 - 'Environment Type' WU");
		// A WU tenant whose computing environment already exists, given by properties that hold
		// only its type and id.
		add("tenant.type=wu\ntenant.id.wa=W1\n", order("IFW"));
		assertEquals("T1", attribute("Computing Environment", "W1", "Environment Online Instance"));
		assertNotEquals("", mql("get env global MYAPPS_CACHE_SPREAD"));
		String w2 = file("w2.properties", "tenant.type=wu\ntenant.id.wa=W2\n");
		// Called directly rather than through mql so the return code can be checked: W2 does not
		// exist, yet the run returns 0 and creates nothing.
		assertEquals(0, new MyAppsAddTenant_mxJPO().mxMain(context, new String[] { "-i", w2, "-t", "OTT1", "-o", order("IFW"), "-e", "junit-env" }));
		assertNull(attribute("Computing Environment", "W2", "Environment Type"));
		// Aborting throws, which shows the program left no transaction open.
		assertThrows(FrameworkException.class, () -> mql("abort transaction"));
	}

	@Test
	public void anEmptyOrderGetsAPlatformTicketWhileABadOrderOrNoOttFails() throws Exception {
		// Text that is not XML at all is handled as an empty order: the platform is still made and
		// gets its platform ticket.
		add(PROPERTIES, file("empty.xml", "empty\n"));
		assertEquals("T1", attribute("Ticket", "T1_PLATFORM", "Ticket CEnv"));
		String t2 = file("t2.properties", PROPERTIES.replace("T1", "T2"));
		// Unlike the text above, truncated XML makes the run throw.
		assertThrows(FrameworkException.class, () -> add(t2, file("bad.xml", "<orders>")));
		// The same input without -t, so with no OTT, must also throw.
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsAddTenant -method mxMain -i $1 -o $2 -e junit-env", t2, order("IFW")));
		// Neither failing run leaves the T2 computing environment behind.
		assertNull(attribute("Computing Environment", "T2", "Environment Type"));
	}
}
