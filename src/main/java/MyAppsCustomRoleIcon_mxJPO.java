/*
 * Reads the -e and -r command-line options, then fills each role's disabled icon with a greyscale
 * version of its role icon. With a platform given, it checks that the target is a platform. For a
 * single role it also checks that the role is authorized on that platform; otherwise it walks
 * every role authorized there. Without a platform it handles one role, or every RoleDefinition
 * business object matched by an MQL temp query. updateGreyscale does the per-role work and writes
 * only when the disabled icon is missing or differs from the computed one.
 */
import com.dassault_systemes.i3dx.appsmodel.matrix.IBusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLFactory;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.parsers.MQLParserBus;
import com.dassault_systemes.i3dx.appsmodel.model.AuthorizedRoleOn;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Role;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsservices.util.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MyAppsCustomRoleIcon_mxJPO {
	/**
	 * Both options are set only by mxMain's argument parsing; null means the option was absent,
	 * and that selects the all-roles or no-platform branches.
	 */
	private String envid = null;
	private String roleid = null;

	/**
	 * Updates custom RoleDifinition icon by calculating its greyscale icon
	 *
	 * -e PLATFORMID -r ROLEID
	 *
	 * @param context
	 * @param args
	 * @return 0 on success, 1 on error
	 */
	public int mxMain(Context context, String[] args) {
		int n = 0;
		while (n < args.length) {
			// n is advanced before matching, so inside a case it already points at the option's
			// value. Unknown arguments match no case and are skipped. Example:
			// {"-e","P1","x","-r","R2"} gives envid "P1" and roleid "R2". A repeated option keeps
			// its last value.
			switch (args[n++]) {

			// role
			case "-r":
				// A trailing option with no value, e.g. {"-e","P1","-r"}, returns 1 before any
				// database access.
				if (n >= args.length) {
					System.err.println("Parameter -r requires one argument");
					return 1;
				}
				roleid = args[n++].trim();
				break;

			// environment (platform)
			case "-e":
				if (n >= args.length) {
					System.err.println("Parameter -e requires one argument");
					return 1;
				}
				envid = args[n++].trim();
				break;
			}
		}

		// Create matrix with context
		Matrix matrix = new Matrix(context);

		try {
			// get tenant ID
			if (envid != null) {
				System.out.println("Compute greyscale icons for roles on platform " + envid);
				// Fetch environment
				ComputingEnvironment platform = new ComputingEnvironment(envid);
				matrix.fetch(platform);
				if (!platform.isPlatform()) {
					System.err.println("Environment " + platform.getName() + " is not a platform");
					matrix.abort();
					return 1;
				}
				if (roleid != null) {
					System.out.println("Compute greyscale icon for role " + roleid);
					// Fetch role
					Role role = new Role(roleid);
					matrix.fetch(role);
					// Check if role exists on platform
					AuthorizedRoleOn authorizedRoleOn = new AuthorizedRoleOn(platform, role);
					// Membership of the role on the platform is decided by whether an
					// AuthorizedRoleOn relationship exists between the two fetched objects.
					if (!matrix.exists(authorizedRoleOn)) {
						System.err
								.println("Role " + role.getName() + " does not exist on platform " + platform.getName());
						matrix.abort();
						return 1;
					} else {
						updateGreyscale(matrix, role);
					}
				} else {
					System.out.println("Compute greyscale icon for all roles");
					// TODO: return only custom roles
					List<String> fields = new ArrayList<>();
					// Both icon attributes are requested so that each returned role carries the
					// values updateGreyscale reads and compares.
					fields.add("Role Icon");
					fields.add("Role Icon Disabled");
					List<AuthorizedRoleOn> roleRelations = ComputingEnvironmentUtil.getAuthorizedRoleOnRelations(matrix,
							platform, null, fields);
					for (AuthorizedRoleOn roleRelation : roleRelations) {
						updateGreyscale(matrix, roleRelation.getRole());
					}
				}
				System.out.println("Done computing greyscale icons for roles on platform " + envid);
			} else {
				if (roleid != null) {
					System.out.println("Compute greyscale icon for role " + roleid);
					// Fetch role
					Role role = new Role(roleid);
					matrix.fetch(role);
					updateGreyscale(matrix, role);
					System.out.println("Done computing greyscale icon for role " + roleid);
				} else {
					System.out.println("Compute greyscale icon for all roles");
					// TODO: return only custom roles
					MQLFactory mqlFactory = new MQLFactory();
					// Matches RoleDefinition objects of any name with revision "-", selecting the
					// id and both icon attributes; each result is wrapped in a Role.
					MQLStatement mqlStatement = mqlFactory
							.tempQuery(mqlFactory.businessobject("RoleDefinition", "*", "-"))
							.select(mqlFactory.select().add("id").addAttribute("Role Icon")
									.addAttribute("Role Icon Disabled"))
							.build();
					MQLParserBus mqlParser = new MQLParserBus();
					// The command's streamed output is parsed into business objects, which
					// getResult returns as a list.
					mqlParser.parse(MQLCommand.executeStreamed(context, mqlStatement));
					List<IBusinessObject> busObjects = mqlParser.getResult();
					for (IBusinessObject busObject : busObjects) {
						updateGreyscale(matrix, new Role(busObject));
					}
					System.out.println("Done computing greyscale icon for all roles");
				}
			}
		} catch (MQLException | MatrixException e) {
			System.err.println("ERROR: cannot update custom roles icon");
			System.err.println(e.getClass().getSimpleName() + " in MyAppsCustomRoleIcon: " + e.getMessage());
			return 1;
		}
		// Also reached when the loops process zero roles.
		return 0;
	}

	/**
	 * Updates grayscale icon of a role.
	 *
	 * @param matrix
	 *            current matrix
	 * @param role
	 *            role to update
	 * @throws MQLException
	 */
	private void updateGreyscale(Matrix matrix, Role role) throws MQLException {
		// The status line is built piecewise with print; each branch finishes it with println.
		System.out.print(role.getName() + ":");
		String base64Icon = null;
		// Without a base icon there is nothing to convert, so the role is reported OK and left
		// unchanged.
		if (!role.getRoleIcon().isEmpty()) {
			System.out.print(" icon found");
			if (role.getRoleIconDisabled().isEmpty()) {
				System.out.print(", grayscale icon not found");
				// compute greyscale icon and update object
				try {
					// ImageUtil.grayscale takes the stored icon string and returns the greyscale
					// result as a base64 string, which is stored directly as the disabled icon.
					base64Icon = ImageUtil.grayscale(role.getRoleIcon());
					System.out.print(", grayscale icon computed");
					role.setRoleIconDisabled(base64Icon);
					matrix.update(role);
					System.out.println(", role updated [OK]");
				} catch (IOException e) {
					System.out.println(", grayscale icon computation error [KO], " + e.getClass().getSimpleName()
							+ ", " + e.getMessage());
				}
			} else {
				System.out.print(", grayscale icon found");
				// compute greyscale icon and update object if necessary
				try {
					base64Icon = ImageUtil.grayscale(role.getRoleIcon());
					System.out.print(", grayscale icon computed");
					// Comparing against the stored value avoids a database write when the existing
					// greyscale icon already matches the recomputed one.
					if (base64Icon.equals(role.getRoleIconDisabled())) {
						System.out.println(", match existing grayscale icon [OK]");
					} else {
						System.out.print(", does not match existing grayscale icon");
						role.setRoleIconDisabled(base64Icon);
						matrix.update(role);
						System.out.println(", role updated [OK]");
					}
				} catch (IOException e) {
					System.out.println(", grayscale icon computation error [KO], " + e.getClass().getSimpleName()
							+ ", " + e.getMessage());
				}
			}
		} else {
			// no icon : we cannot calculate grayscale second icon
			System.out.println(" no icon found [OK]");
		}
	}
}
