/*
 * Reads command-line flags for an order file path and up to five service identifiers, parses the
 * order file with OrderServices, and, when the first order carries a user ID, grants that user the
 * collected services on the tenant named in the file name. Each service identifier gets a fixed
 * per-service prefix and goes into a service-name map passed to
 * FirstManagerServices.grantPlatform. PCS records a lap for each stage and logs the timings only
 * when the run reaches its end without an exception. Returns 0 or 1.
 */
import com.dassault_systemes.i3dx.appsmodel.AppsMngtConstants;
import com.dassault_systemes.i3dx.appsmodel.util.PCS;
import com.dassault_systemes.i3dx.appsservices.FirstManagerServices;
import com.dassault_systemes.i3dx.appsservices.order.IOrderService;
import com.dassault_systemes.i3dx.appsservices.order.OrderServices;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consume OTT to create first users and grant appropriate universe for an Apps environment.
 */
public class MyAppsConsumeOTT_mxJPO {
	
	
	private IOrderService orderServices;
	/** i3Dexperience Apps model legacy logger. */
	private final Logger logger = LoggerFactory.getLogger(MyAppsConsumeOTT_mxJPO.class);
	private final PCS pcs      = new PCS("jpo-consumeOTT");

	/**
	 * Arguments:
	 * 	-f ORDERFILE_TENANT_... -s SPACEOTT -s2 SWYMOTT -d DRIVEOTT -c COMMENTOTT -e EBOMOTT
	 * The tenant is the part of the order file path after the first underscore.
	 * 
	 * @param context
	 * @param args
	 * @return 0 on success, 1 on error
	 */
	 public int mxMain(Context context, String[] args)
	   {  
		 // Stays 0 when no order has a usable user ID, so that case still returns 0.
		 Integer status = 0;
		    pcs.lap("mxMain");
		    
	        String ottPath = null;
	        String spaceuuid = "";
	        String swymuuid = "";
	        String driveuuid = "";
	        String commentuuid = "";
	        String ebomuuid = "";
	        
	        int n = 0;
	        while (n < args.length) {
	            // Tokens that match no case are skipped, and a repeated flag keeps the last value
	            // given.
	            switch (args[n++]) {
                    
	                case "-f":
	                    if (n >= args.length) {
	                        System.err.println("Parameter -f requires one argument");
	                        return 1;
	                    }
	                    ottPath = args[n++].trim();
	                    break;
	                case "-s":
	                    spaceuuid = "spaceott:spaceott:"+args[n++].trim();
	                    break;
	                case "-s2":
	                    swymuuid = "swymott:swymott:"+args[n++].trim();
	                    break;
	                case "-d":
	                    driveuuid = "driveott:driveott:"+args[n++].trim();
	                    break;
	                case "-c":
	                    commentuuid = "commentott:commentott:"+args[n++].trim();
	                    break;
	                case "-e":
	                    ebomuuid = "ebomott:ebomott:"+args[n++].trim();
	                    break;

	            }
	        }
	        // Needs at least one underscore in the whole path, not just in the file name.
	        if (ottPath == null || ottPath.split("_").length < 2) {
	            System.err.println("Parameter -f requires an order file ORDERFILE_TENANT_...");
	            return 1;
	        }
	        // The tenant is the second underscore-separated field of the whole path, for example
	        // "ORDERFILE_T1_abc.xml" splits into ORDERFILE, T1 and abc.xml, giving T1.
	        String tenant = ottPath.split("_")[1]; 
	        logger.debug("Consume OTT on tenant [{}]", tenant);
			try {
				// A new OrderServices is built on each call and kept in the field, so getOrders
				// below reads what this domParse loaded.
				orderServices= new OrderServices();
                // parse the XML
	            if(!this.orderServices.domParse(new File(ottPath))){
	                logger.error("Error: parsing error");
	                return 1;
	            }
	            pcs.lap("parse");
				// Apps Admin ID info
				if(!this.orderServices.getOrders().isEmpty() && this.orderServices.getOrders().get(0).getUserid() != null && !this.orderServices.getOrders().get(0).getUserid().isEmpty()){
					 // /!\ ONLY granting service for Apps admin user who consume the OTT!
	                Map<String,String> grantedServices = new HashMap<String,String>();
	                // Space service
	                if(!"spaceott:spaceott:null".equalsIgnoreCase(spaceuuid)){
		                // Skipped only when the -s argument was the word null in any case, since
		                // "-s NULL" builds spaceott:spaceott:NULL, which equalsIgnoreCase matches;
		                // the same test guards the four maps below.
		                grantedServices.put(AppsMngtConstants.ServiceName.SPACE.name(), spaceuuid);

	                }
	                // Drive service
	                if(!"driveott:driveott:null".equalsIgnoreCase(driveuuid)){
		                grantedServices.put(AppsMngtConstants.ServiceName.DRIVE.name(), driveuuid);
                	}
	                // EBOM service
	                if(!"ebomott:ebomott:null".equalsIgnoreCase(ebomuuid)){
		                grantedServices.put(AppsMngtConstants.ServiceName.EBOM.name(), ebomuuid);

	                }
	                // Comment service
	                if(!"commentott:commentott:null".equalsIgnoreCase(commentuuid)){
		                grantedServices.put(AppsMngtConstants.ServiceName.COMMENT.name(), commentuuid);

		                }
			                // Social service
	                if(!"swymott:swymott:null".equalsIgnoreCase(swymuuid)){
		                grantedServices.put(AppsMngtConstants.ServiceName.SWYM.name(), swymuuid);

	                }
	                
	                // Only the first parsed order is used; the user ID of any later order is
	                // ignored.
	                logger.debug("Consume OTT with adminID [{}]", this.orderServices.getOrders().get(0).getUserid());
	                // The Integer result replaces status; the fixed {"IFW"} set and the numbers 3
	                // and 3000 are passed through as given.
	                status = FirstManagerServices.grantPlatform(this.orderServices.getOrders().get(0).getUserid(), tenant, new HashSet<>(Arrays.asList("IFW")), grantedServices, 3, 3000);
				}
				pcs.lap("consumeOTT");
	        }catch (Exception e){
	            // Any exception from parsing or granting returns 1 before the final PCS log.
	            logger.error("ERROR: parsing error {}", e.getMessage());
	    		return 1;
	        }
			// Only a status of exactly 1 maps to 1; any other value, for example 2 from
			// grantPlatform, or 0 when no grant ran, gives 0.
			pcs.lap("done").log();
			// from Integer to int
			return (status.intValue() != 1) ? 0 : 1;
	   }
}
