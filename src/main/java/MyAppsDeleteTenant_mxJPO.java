/*
 * Deletes one tenant in a single read-write transaction. It checks that the tenant exists and
 * removes every user from each product licensed to it. For a platform tenant it also deletes the
 * authorized applications, except those PowerByV5Config reports as power-by, together with
 * same-named products, plus services bound to the tenant. It then deletes the platform ticket, the
 * tenant and its push, and commits with commitWithCheck. Failures are thrown rather than returned
 * as a status; only MatrixException and MQLException are logged before being rethrown.
 */
import com.dassault_systemes.i3dx.appsmodel.licenses.License;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.admin.Product;
import com.dassault_systemes.i3dx.appsmodel.model.Application;
import com.dassault_systemes.i3dx.appsmodel.model.AuthorizedAppOn;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Push;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.Ticket;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.ServiceUtil;
import com.dassault_systemes.i3dx.appsmodel.util.UserRoleServices;
import com.dassault_systemes.i3dx.config.PowerByV5Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MyAppsDeleteTenant
 *
 * Removes all users of the tenant from its products, deletes its applications and services when it is a platform,
 * then deletes its ticket, the tenant itself and its push.
 */
public class MyAppsDeleteTenant_mxJPO {

	private static final Logger logger = LoggerFactory.getLogger(MyAppsDeleteTenant_mxJPO.class);
	private boolean verbose = false;

	/**
	 * Prints to standard output only while verbose is true, which mxMain resets to false on each
	 * call.
	 */
	private void log(String message) {
		if (verbose) {
			System.out.println(message);
		}
	}

	public int mxMain(Context context, String[] args) throws Exception {
		verbose = false;
		
		// Exactly one argument, the tenant ID, is accepted; any other count throws instead of
		// returning a nonzero status.
		if (args.length != 1) {
			logger.error("Tenant ID is required");
			System.err.println("Tenant Id is required");
			throw new Exception("Tenant Id is required");
		}
		String tenantId = args[0];
		logger.debug("Delete tenant " + tenantId);
		log("Delete tenant " + tenantId);

		try {
			Matrix matrix = new Matrix(context);
			// Every deletion below joins this transaction, and nothing is persisted until
			// commitWithCheck succeeds.
			matrix.beginTransactionReadWrite();

			// make sure the tenant exists
			ComputingEnvironment tenant = new ComputingEnvironment(tenantId);
			// This plain Exception is not matched by the MatrixException or MQLException catch, so
			// it propagates without the error log.
			if (!matrix.exists(tenant)) {
				logger.error("Tenant does not exist");
				System.err.println("Tenant does not exist");
				throw new Exception("Tenant does not exist");
			}

			// A one-element set holding this tenant ID, reused for both the product lookup and the
			// service fetch.
			Set<String> ids = new HashSet<>();
			ids.add(tenantId);

			// remove all users of the tenant from its products
			for (License license : UserRoleServices.getProductsForEnvironment(matrix, ids)
					.getLicenses()) {
				// Runs once per license of each product found for the tenant, before any
				// application or tenant object is deleted.
				UserRoleServices.removeAllUsersFromProduct(matrix, tenantId, license);
			}
			
			// if platform, remove applications
			if (tenant.isPlatform()) {
				List<String> fields = null;
				for (AuthorizedAppOn r : ComputingEnvironmentUtil
						.getAuthorizedAppOnRelations(matrix, tenant, null, fields)) {
					// delete the application
					Application app = r.getApplication();
					
					// Power-by applications, and the products that share their names, are left in
					// place.
					if (!PowerByV5Config.isPowerBy(app.getName())) {
						matrix.delete(app);
						// remove the matching product as well
						Product product = new Product(app.getName());
						// A product is deleted only if one with the application's name exists, so
						// applications without a matching product are handled too.
						if (product.exists(matrix)) {
							product.delete(matrix);
						}
					}
				}

				// delete services
				Set<String> serviceFields = new HashSet<>();
				// These field names select which service attributes fetchServices loads; "Service
				// CEnv" feeds the tenant comparison below.
				serviceFields.add("Service CEnv");
				serviceFields.add("Service Name");
				serviceFields.add("Service URL");
				serviceFields.add("Service Version");
				serviceFields.add("Service Credentials");
				Set<Service> services = ServiceUtil.fetchServices(matrix, ids, serviceFields);
				for (Service s : services) {
					// Only services whose computing environment equals the tenant's name are
					// deleted; any other fetched service is left untouched.
					if (s.getComputingEnvironment().equals(tenant.getName())) {
						matrix.delete(s);
					}
				}
			}

			// delete the ticket corresponding to the tenant to be deleted
			Ticket t = new Ticket(tenant.getName(), Ticket.Type.PLATFORM);
			// The ticket and the push are looked up by tenant name and deleted only if present, so
			// a tenant without them still deletes.
			if (matrix.exists(t)) {
				matrix.delete(t);
			}
			// delete the tenant
			matrix.delete(tenant);

			// delete also the push
			Push push = new Push(tenant.getName());
			if (matrix.exists(push)) {
				matrix.delete(push);
			}

			// A false result is turned into a plain Exception, which, like the existence check,
			// bypasses the catch below.
			if (!matrix.commitWithCheck()) {
				logger.error("Impossible to delete the tenant");
				System.err.println("Impossible to delete the tenant");
				throw new Exception("Impossible to delete the tenant");
			}

		} catch (MatrixException | MQLException e) {
			// The same message goes to both the logger and standard error before the original
			// exception is rethrown unchanged.
			logger.error("ERROR: cannot delete a tenant");
			logger.error(e.getClass().getName() + " in MyAppsDeleteTenant: " + e.getMessage());
			System.err.println("ERROR: cannot delete a tenant");
			System.err.println(e.getClass().getName() + " in MyAppsDeleteTenant: " + e.getMessage());
			throw e;
		}
		logger.debug("Successfully deleted tenant " + tenantId);
		log("Successfully deleted tenant " + tenantId);
		// Reached only when every step and the commit succeeded.
		return 0;

	}

}
