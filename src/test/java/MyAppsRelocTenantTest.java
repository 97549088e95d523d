/*
 * Exercises the tenant relocation program, which reads a properties file of listed services and
 * their new URLs and rewrites the Service URL of tenant T1's services. Before each test T1 gets a
 * SPACE service with an old URL and a NETVIBES service without one. reloc writes the properties to
 * a temporary file and passes the tenant with -t and the file with -r.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.matrixone.apps.domain.util.FrameworkException;

import org.junit.Before;
import org.junit.Test;

public class MyAppsRelocTenantTest extends StoreTestBase {

	@Before
	public void tenant() throws Exception {
		mql("add bus 'Computing Environment' T1 - 'Environment Type' Platform");
		mql("add bus Service T1_SPACE - 'Service CEnv' T1 'Service Name' SPACE 'Service URL' http://old");
		mql("add bus Service T1_NETVIBES - 'Service CEnv' T1 'Service Name' NETVIBES");
	}

	private String reloc(String tenant, String properties) throws Exception {
		return mql("execute program MyAppsRelocTenant -method mxMain -t $1 -r $2", tenant, file("reloc.properties", properties));
	}

	@Test
	public void relocatesTheListedServicesAndNetvibes() throws Exception {
		reloc("T1", "services=3DSPACE,3DDRIVE\n3DSPACE=http://space.new\nnetvibes.url=http://nv\n");
		assertEquals("http://space.new", attribute("Service", "T1_SPACE", "Service URL"));
		assertEquals("http://nv", attribute("Service", "T1_NETVIBES", "Service URL"));
		// 3DDRIVE is listed but T1 has no DRIVE service, and none is created.
		assertNull(attribute("Service", "T1_DRIVE", "Service URL"));
	}

	@Test
	public void wuChangesNothing() throws Exception {
		// With tenant.type=wu the listed URL is ignored and the old one kept.
		reloc("T1", "tenant.type=wu\nservices=3DSPACE\n3DSPACE=http://space.new\n");
		assertEquals("http://old", attribute("Service", "T1_SPACE", "Service URL"));
	}

	@Test
	public void failsAndChangesNothingOnMissingTenantSwymOrTagUrlOrOddArguments() throws Exception {
		String space = "3DSPACE=http://space.new\n";
		assertThrows(FrameworkException.class, () -> reloc("T9", "services=3DSPACE\n" + space));
		assertThrows(FrameworkException.class, () -> reloc("T1", "services=3DSPACE,3DSWYM\n" + space));
		assertThrows(FrameworkException.class, () -> reloc("T1", "services=3DSPACE,6WTAG\n" + space));
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsRelocTenant -method mxMain -t T1 -r"));
		// A direct mxMain call returns 1 instead of throwing; the abort that follows must fail,
		// which shows the program left no transaction open.
		assertEquals(1, new MyAppsRelocTenant_mxJPO().mxMain(context, new String[] { "-t", "T9", "-r", file("reloc.properties", space) }));
		assertThrows(FrameworkException.class, () -> mql("abort transaction"));
		assertEquals("http://old", attribute("Service", "T1_SPACE", "Service URL"));
	}
}
