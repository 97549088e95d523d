/*
 * Runs the tenant add operation on a URL-encoded order file. It checks that the decoded order is
 * written back unchanged, that T1 gets an Environment OTT equal to the one written to the OTT
 * file, and that leaving out the raw content makes the program report failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dassault_systemes.i3dx.StoreTestBase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class MyAppsTenantOperationAddTest extends StoreTestBase {

	@Test
	public void decodesTheOrderAndCreatesTheTenantWithANewOtt() throws Exception {
		String xml = Files.readString(Path.of(order("IFW")));
		String raw = file("raw.txt", URLEncoder.encode(xml, StandardCharsets.UTF_8));
		String result = folder.getRoot() + "/result.xml";
		String ott = folder.getRoot() + "/ott.txt";
		String properties = file("tenant.properties", MyAppsAddTenantTest.PROPERTIES);
		assertEquals("0\nTenant successfully created", mql("execute program MyAppsTenantOperationAdd -method mxMain"
				+ " -o $1 -e T1 -contentRawFile $2 -ottFile $3 -i $4", result, raw, ott, properties));
		assertEquals(xml, Files.readString(Path.of(result)).trim());
		assertEquals(Files.readString(Path.of(ott)).trim(), attribute("Computing Environment", "T1", "Environment OTT"));
		// A length above 30 only checks that a real ticket was generated, not its format.
		assertTrue(Files.readString(Path.of(ott)).trim().length() > 30);

		assertEquals("1\nTenant creation failed", mql("execute program MyAppsTenantOperationAdd -method mxMain"
				+ " -o $1 -e T1 -ottFile $2 -i $3", result, ott, properties));
	}
}
