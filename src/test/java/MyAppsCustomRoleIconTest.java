/*
 * Checks the MyAppsCustomRoleIcon program, which derives a grey disabled icon from a role's Base64
 * PNG icon. Setup authorizes roles CSV and XYZ on platform T1, leaves ABC unauthorized and adds
 * the EMP environment T1_MAKE; XYZ starts with the disabled icon "old" so a test can tell whether
 * a run rewrote it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dassault_systemes.i3dx.StoreTestBase;
import com.matrixone.apps.domain.util.FrameworkException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

public class MyAppsCustomRoleIconTest extends StoreTestBase {

	private String icon;

	@Before
	public void roles() throws Exception {
		// A 3 by 2 RGB image with one red pixel, small enough to check the size of the result.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, Color.RED.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		icon = Base64.getEncoder().encodeToString(png.toByteArray());
		mql("add bus 'Computing Environment' T1 - 'Environment Type' Platform");
		mql("add bus 'Computing Environment' T1_MAKE - 'Environment Type' EMP");
		for (String role : new String[] { "CSV", "XYZ" }) {
			// Only XYZ gets a prior disabled icon; the other role starts empty.
			mql("add bus RoleDefinition $1 - 'Role Icon' $2 'Role Icon Disabled' $3", role, icon, role.equals("XYZ") ? "old" : "");
			mql("add connection 'Authorized Role On' from 'Computing Environment' T1 - to RoleDefinition $1 -", role);
		}
		mql("add bus RoleDefinition ABC - 'Role Icon' $1", icon);
	}

	private BufferedImage disabledIcon(String role) throws Exception {
		// Reads the stored disabled icon back from its Base64 text as an image.
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(attribute("RoleDefinition", role, "Role Icon Disabled"))));
	}

	@Test
	public void givesTheRoleOfThePlatformAGreyIcon() throws Exception {
		mql("execute program MyAppsCustomRoleIcon -method mxMain -e T1 -r CSV");
		BufferedImage grey = disabledIcon("CSV");
		// With -r only CSV is recomputed: the result is 8-bit grey at the source size, and XYZ
		// keeps "old".
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, grey.getType());
		assertEquals(3, grey.getWidth());
		assertEquals(2, grey.getHeight());
		assertEquals("old", attribute("RoleDefinition", "XYZ", "Role Icon Disabled"));
	}

	@Test
	public void recomputesEveryRoleOfThePlatformAndFailsOnRolesOrEnvironmentsOutOfIt() throws Exception {
		mql("execute program MyAppsCustomRoleIcon -method mxMain -e T1");
		// Without -r every role authorized on T1 is recomputed; both share one source icon, so
		// their grey icons match, while the unauthorized ABC stays empty.
		assertEquals(attribute("RoleDefinition", "CSV", "Role Icon Disabled"), attribute("RoleDefinition", "XYZ", "Role Icon Disabled"));
		assertEquals("", attribute("RoleDefinition", "ABC", "Role Icon Disabled"));
		// -r with a role not authorized on the platform throws, as does -e with the EMP
		// environment.
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsCustomRoleIcon -method mxMain -e T1 -r ABC"));
		assertThrows(FrameworkException.class, () -> mql("execute program MyAppsCustomRoleIcon -method mxMain -e T1_MAKE"));
		// With no -e at all, ABC is processed as well and gets the same grey icon as CSV.
		mql("execute program MyAppsCustomRoleIcon -method mxMain");
		assertEquals(attribute("RoleDefinition", "CSV", "Role Icon Disabled"), attribute("RoleDefinition", "ABC", "Role Icon Disabled"));
	}
}
