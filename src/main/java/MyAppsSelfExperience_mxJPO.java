/*
 * Parses an order XML file, processes its orders and, when a tenant id is given, adds
 * self-experience setup to that tenant in one read-write transaction. That setup creates a
 * platform ticket for a platform tenant with no members when the IFW license is ordered. It also
 * creates each missing EMP computing environment for EMP roles among the ordered licenses, each
 * with its own ticket. New tickets continue the tenant's existing numbering. In DSX mode the
 * method stops after parsing and returns 0.
 */
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Ticket;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.TicketUtil;
import com.dassault_systemes.i3dx.appsmodel.util.PCS;
import com.dassault_systemes.i3dx.appsservices.AddTenantServices;
import com.dassault_systemes.i3dx.appsservices.order.IOrderService;
import com.dassault_systemes.i3dx.appsservices.order.OrderServices;
import com.dassault_systemes.i3dx.config.configuration.service.MarketPlaceServiceConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class MyAppsSelfExperience_mxJPO {

	private final Logger logger = LoggerFactory.getLogger(MyAppsSelfExperience_mxJPO.class);

	/**
	 * Created in mxMain and kept so the parsed licenses can be read after the orders are
	 * processed.
	 */
	private IOrderService orderServices;

	private String tenantIDwa;
	/**
	 * Marks a named lap at each stage; the laps are logged once, in the finally block of the
	 * self-experience step.
	 */
	private final PCS pcs = new PCS("jpo-selfexp");

	/** Main entry point. */
	public int mxMain(Context context, String[] args) throws MatrixException, MQLException {
		pcs.lap("mxMain");
		String filePath = null;
		int i = 0;
		// -f (order file) and -t (tenant) each need a value; any other word is skipped on its own
		// without consuming a value.
		while (i < args.length) {
			final String param = args[i++];
			switch (param) {
				case "-f" : {
					if (i < args.length) {
						filePath = args[i++].trim();
					} else {
						System.err.println("Parameter -f requires one argument");
						return 1;
					}
					break;
				}
				case "-t" : {
					if (i < args.length) {
						tenantIDwa = args[i++].trim();
					} else {
						System.err.println("Parameter -t requires one argument");
						return 1;
					}
					break;
				}
			}
		}
		try {
			orderServices = new OrderServices();

			final File fichierXML = new File(filePath);
			// Verify DOM file (xml)
			if (!orderServices.domParse(fichierXML)) {
				final String msg = "Error: parsing error";
				logger.error(msg);
				throw new MQLException(msg);
			}
			pcs.lap("parse");

			// DSX mode skips both order processing and the self-experience step.
			if (orderServices.isDsxmode()) {
				return 0;
			} else {
				// Process orders in DOM file
				if (!orderServices.processOrders(context)) {
					final String msg = "Error: process order error";
					logger.error(msg);
					throw new MQLException(msg);
				}
				pcs.lap("orders");
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			logger.error("ERROR: parsing error", e);
			return 1;
		}

		// Stays true when no tenant is given, so order processing alone returns 0.
		boolean success = true;
		// SelfExperience
		if (tenantIDwa != null && !tenantIDwa.isEmpty()) {
			final Set<String> licenses = orderServices.getLicenses();
			final Matrix matrix = new Matrix(context);
			matrix.beginTransactionReadWrite();

			final ComputingEnvironment ce = new ComputingEnvironment(tenantIDwa);

			if (!matrix.exists(ce)) {
				logger.error("Platform {} does not exist", ce.getName());
				matrix.abort();
				return 1;
			}
			matrix.fetch(ce);

			// Continues the tenant's ticket numbering: with 3 tickets already on the tenant, the
			// next one created gets 4 and the one after gets 5.
			int newTicketsSequenceNumber = 1 + TicketUtil.countOnTenant(context, tenantIDwa).intValue();

			List<HasMembers> hmList = new ArrayList<>();
			try {
				hmList = ComputingEnvironmentUtil.getHasMembersRelations(matrix, ce);
			} catch (final Exception e) {
				logger.error("Fetch HasMembers failed : {}", e);
				matrix.abort();
				return 1;
			}

			// A platform ticket is created only for a platform tenant with no HasMembers relation
			// whose order includes IFW.
			if (ce.isPlatform() && hmList.size() == 0 && licenses.contains("IFW")) {
				final Ticket ticket = new Ticket(ce.getName(), Ticket.Type.PLATFORM);
				ticket.setStatus(Ticket.Status.NEW);
				ticket.setSequence(newTicketsSequenceNumber++);
				matrix.create(ticket);
			}

			try {

				if (!licenses.isEmpty() && MarketPlaceServiceConfig.hasEMPRoles(licenses)) {
					logger.debug("EMP Roles has been found");
					boolean isEMPMissing;
					for (final String role : licenses) {
						if (MarketPlaceServiceConfig.isEMP(role)) {
							final MarketPlaceServiceConfig.EMPType empType = MarketPlaceServiceConfig.getEMPType(role);

							// Each EMP is a separate computing environment named as the tenant, an
							// underscore and the EMP type value. It and its role-typed ticket are
							// created only when that environment is absent, so a rerun does not
							// duplicate them.
							isEMPMissing = !matrix.exists(new ComputingEnvironment(tenantIDwa + "_" + empType.getValue()));
							if (isEMPMissing) {
								logger.debug("Create {} EMP", empType.getValue());
								AddTenantServices.createEMP(matrix, tenantIDwa, empType);

								final Ticket ticket = new Ticket(tenantIDwa, Ticket.Type.byRole(role));
								ticket.setStatus(Ticket.Status.NEW);
								ticket.setSequence(newTicketsSequenceNumber++);
								matrix.create(ticket);
							}
						}
					}

				}
			} catch (final Exception e) {
				success = false;
				logger.error("Error in self exp : {}", e);
			} finally {
				pcs.lap("done").log();
				// Any failure in the EMP step rolls back the whole transaction, platform ticket
				// included; otherwise commitWithCheck commits it.
				if (success) {
					matrix.commitWithCheck();
				} else {
					matrix.abortIfActive();
				}
			}
		}
		return success ? 0 : 1;
	}

}
