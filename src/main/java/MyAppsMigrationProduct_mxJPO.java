/*
 * Moves every person's casual-hour product assignments, read from a streamed MQL list query, into
 * product grants inside one read-write transaction. For each well-formed entry on an existing
 * tenant, the product is granted unless the person already holds that user role. The old
 * casual-hour assignment is then removed whether or not the tenant exists. The product cache is
 * loaded once and reused to hydrate every license. A commit leads to exit status 0, and any
 * Matrix, I/O or MQL failure prints the stack trace and exits with 1.
 */
import com.dassault_systemes.i3dx.appsmodel.licenses.License;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLCommand;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLFactory;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.MQLStatement;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.util.ProductUtil;
import com.dassault_systemes.i3dx.appsmodel.repository.FactoryRepository;
import com.dassault_systemes.i3dx.appsmodel.repository.UserRole;
import com.dassault_systemes.i3dx.appsservices.ProductServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsMigrationProduct_mxJPO {

	private static final Logger logger = LoggerFactory.getLogger(MyAppsMigrationProduct_mxJPO.class);

	public int mxMain(Context iContext, String[] iArgs) {
		logger.debug("Begin Migration");
		Matrix loc_matrix = new Matrix(iContext);
		try {
			loc_matrix.beginTransactionReadWrite();
			Map<String, String> loc_cache = ProductUtil.fetchAllCached(loc_matrix);

			MQLFactory loc_factory = new MQLFactory();
			// The parsing below reads the output as a line containing "person", followed by
			// selection lines up to the next line that contains "person".
			MQLStatement loc_statement = loc_factory.list().person().pattern("*").select(loc_factory.select().add("onlineinstance.casualhour.product")).build();
			try (Reader loc_reader = MQLCommand.executeStreamed(loc_matrix.getContext(), loc_statement);
					BufferedReader loc_buffer = new BufferedReader(loc_reader);) {
				String loc_line = loc_buffer.readLine();
				while (loc_line != null) {
					if (loc_line.contains("person")) {
						// Strips the keyword and the surrounding blanks, so "  person user1  "
						// becomes "user1".
						String loc_person = loc_line.replaceAll("^\\s*person\\s*(.+[^\\s])\\s*$", "$1");
						loc_line = loc_buffer.readLine();
						while (loc_line != null && !loc_line.contains("person")) {
							// Turns "onlineinstance[T1].casualhour[40] = ABC" into "T1:40:ABC",
							// which the split gives as tenant T1, casual hour 40 and trigram ABC.
							String loc_string = loc_line.replaceAll("^\\s*onlineinstance\\[([^\\]]+)\\]\\.casualhour\\[([^\\]]+)\\].*=\\s*(.+[^\\s])\\s*$", "$1:$2:$3");
							String[] loc_splitRst = loc_string.split(":");
							String loc_tenant = loc_splitRst[0];
							String loc_casualHour = loc_splitRst[1];
							String loc_trigram = loc_splitRst[2];
							logger.debug("tenant : {}, product : {}, casualhour : {}", loc_tenant, loc_trigram, loc_casualHour);
							if (!loc_tenant.isEmpty() && !loc_casualHour.isEmpty() && !loc_trigram.isEmpty()) {
								final ComputingEnvironment loc_computingEnvironment = new ComputingEnvironment(loc_tenant);
								final License loc_license = new License(loc_trigram, Integer.parseInt(loc_casualHour));
								// Grants only when the tenant exists and the person does not yet
								// hold the user role for this trigram on it; hydrate first fills
								// the license from the shared cache.
								if (loc_matrix.exists(loc_computingEnvironment)) {
									UserRole loc_userRole = FactoryRepository.getInstance().getUserRoleRepository(loc_matrix).getUserRole(loc_trigram, loc_person, loc_tenant);
									if (!FactoryRepository.getInstance().getUserRoleRepository(loc_matrix).exists(loc_userRole)) {
										loc_license.hydrate(loc_cache);
										ProductServices.grantProduct(loc_matrix, loc_person, loc_tenant, loc_license);
									}
								} else {
									logger.debug("Tenant {} does not exist -> Remove product {}", loc_tenant, loc_license.getTrigram());
								}
								// Runs for every entry whose three parts are non-empty, including
								// entries on tenants that no longer exist.
								ProductUtil.removeProduct(loc_matrix, loc_person, loc_tenant, loc_license);
							}
							loc_line = loc_buffer.readLine();
						}
					}
				}
			}
			loc_matrix.commit();
			System.exit(0);
		} catch (MatrixException | IOException | MQLException e) {
			e.printStackTrace();
			System.exit(1);
			return 1;
		} finally {
			logger.debug("end Migration");
		}
		return 0;
	}

}
