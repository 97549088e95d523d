/*
 * Reads a properties file and a tenant name given as command arguments, then updates an existing
 * computing environment to match the file: its geo value and one Service object for each name
 * listed under the services key. mxMain first calls checkArgs, which fills the urlConfig and
 * tenant fields that mxMain reads next, so that call must come first. All writes happen inside one
 * read-write Matrix transaction. createOrUpdateServices creates each missing service through
 * AddTenantServices when the file gives it a URL, and for a service that already exists it
 * replaces only a changed, non-empty URL. Any exception aborts the transaction and mxMain returns
 * 1.
 */
import com.dassault_systemes.i3dx.appsmodel.AppsMngtConstants;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.util.ProductUtil;
import com.dassault_systemes.i3dx.appsservices.AddTenantServices;
import com.dassault_systemes.i3dx.config.configuration.service.DashboardServiceConfig;
import com.dassault_systemes.i3dx.config.configuration.service.ServiceConfig;

import java.io.FileInputStream;
import java.util.Properties;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This operation allows to update the datas (URLs-Services list) of an existing platform with the same as a new one.
 */
public class MyAppsUpdateTenantURL_mxJPO 
{
	private static final Logger logger = LoggerFactory.getLogger(MyAppsUpdateTenantURL_mxJPO.class);
	/**
	 * Property key whose value is a comma-separated list of service names; each listed name is
	 * then used as its own property key to look up that service's URL.
	 */
	public static final String SERVICES_KEY = "services";
	/**
	 * Path of the properties file, set by checkArgs from -i. If -i is never given the field stays
	 * null, the FileInputStream constructor throws, and mxMain returns 1 from that catch block.
	 */
	private String urlConfig;
	/**
	 * Tenant name set by checkArgs from -t; used as the name of the ComputingEnvironment that is
	 * looked up and updated.
	 */
	private String tenant;

	/**
	 * Returns 0 when the update commits, when the tenant type is skipped, or when the environment
	 * does not exist. Returns 1 on bad arguments, an unreadable properties file, a transaction
	 * that cannot start, or any exception during the update.
	 */
	public int mxMain(Context context, String[] args) 
	{
		//Parsing of arguments
		if (checkArgs(args)) 
		{
	        final Properties properties = new Properties();

	        // Try-with-resources closes the stream even when load throws; any read or parse
	        // failure stops the run before a transaction is opened.
	        try (FileInputStream input = new FileInputStream(urlConfig)) {
				properties.load(input);
			} 
	        catch (Exception e) 
	        {
				logger.error("Cannot read properties file {} : {}", urlConfig, e.getMessage());
				return 1;
			}

			Matrix matrix = new Matrix(context);

			//Try to get the right and needed environment
			String tenantType = properties.getProperty("tenant.type", "");
			// Missing keys default to the empty string. With an empty geo, an environment whose
			// stored geo is non-empty, for example "EU", fails the comparison below and has its
			// geo set to "".
			String geo = properties.getProperty("geo","");
			//For "wu" and "admintenant" tenant types, nothing is to be done
			if(!"wu".equalsIgnoreCase(tenantType) && !"admintenant".equalsIgnoreCase(tenantType))
			{
				// The transaction is opened only for tenant types that are handled; the skipped
				// branch writes nothing and needs no abort.
				try {
					matrix.beginTransactionReadWrite();
				}
				catch (Exception e){
				    logger.error("Matrix transaction cannot be started : {}", e.getMessage());
				    return 1;
			    }
				
				// Only the name is known at this point; the other attributes are loaded from the
				// database by the fetch below.
				ComputingEnvironment ce = new ComputingEnvironment (tenant);
				// This value is used only when a 3DDrive service is created, where it is passed as
				// the last createService argument.
				String defaultLicenseManager = ProductUtil.getPlatformLicenseFirstManager();
				logger.debug("Update tenant [{}] :",ce);
	
				try {
					// A missing environment is not treated as an error: the empty transaction is
					// aborted and 0 is returned.
					if (!matrix.exists(ce)) 
					{
						logger.warn("Platform [{}] don't exist and cannot be updated : {}", ce.getName());
						matrix.abort();
						return 0;
					}
					else 
					{
					    // Fetch must come before getGeo, since the object was built from the name
					    // alone.
					    matrix.fetch(ce);
					    // The comparison ignores case, so a stored "eu" against "EU" causes no
					    // write.
					    if (!ce.getGeo().equalsIgnoreCase(geo)) 
						{
						    ce.setGeo(geo);
							matrix.update(ce);
						}
						// Failures inside createOrUpdateServices reach this code as a thrown
						// MQLException, which is handled by the catch below.
						if (createOrUpdateServices(matrix, properties, ce, defaultLicenseManager) != 0) 
						{
							matrix.abort();
							logger.error("Platform {} creation failed", ce);
							return 1;
						}
	
						// A single commit covers both the geo update and every service creation or
						// URL change, so an exception before this point discards all of them
						// together.
						matrix.commit();
						logger.info("Platform {} successfully created", ce);
					}
				}
				catch (Exception e) 
				{
					logger.error("An error occured during the update : {}", e.getMessage());
					// Rolls back whatever is still open so that no partial geo or service change
					// is kept.
					matrix.abortIfActive();
					return 1;
				}
			}
			else 
			{
				// No transaction was started on this path, and the method falls through to return
				// 0.
				logger.warn("tenant type [{}] is not supported by this operation for tenant [{}] ", tenantType, tenant);
			}
		}
		else
		{
		    return 1;
		}
		return 0;
	}

	/**
	 * Reads flag/value pairs: -i sets urlConfig and -t sets tenant, both trimmed. An unknown flag
	 * is logged with its value and skipped. It does not check that -i or -t were given at all, and
	 * a repeated flag keeps its last value.
	 */
	private boolean checkArgs(String[] args) 
	{
		boolean ok = true;
		int i = 0;

		// An even count means every flag has a value after it, so each args[i++] read after a flag
		// stays within the array.
		if(args.length%2 != 0)
		{
		    logger.error("Parameters is unbalanced check parity!");
		    return false;
		}
		
		while (i < args.length) {
			String arg = args[i++];
			switch (arg) {
			case "-i":
				if (i >= args.length) {
					logger.error("Parameter -i is mandatory");
					ok = false;
				}
				this.urlConfig = args[i++].trim();
				break;

			case "-t":
				if (i >= args.length) {
					logger.error("Parameter -t is mandatory");
					ok = false;
				}
				this.tenant = args[i++].trim();
				break;

			default:
				// The default branch also consumes the value, which keeps the pairs aligned. For
				// example, {"-x","1","-t","T1"} skips "-x 1" and still reads T1 as the tenant.
				String val = args[i++];
				logger.warn("Parameter [{}] with value [{}] is not supported", arg, val);
				break;
			}
		}

		return ok;
	}

	/**
	 * Create or update the services of the specified environment.
	 * @param matrix
	 * @param prop
	 * @param ce
	 * @param defaultLicenseManager
	 * @return 0
	 * @throws MQLException
	 */
	private int createOrUpdateServices(Matrix matrix, Properties prop, ComputingEnvironment ce, String defaultLicenseManager) throws MQLException {
		
	    // The ott values are read once and appended to the credential string of the matching
	    // service; only an empty space value is reported, and creation still goes ahead.
	    String spaceOtt = prop.getProperty("space.ott", "");
	    if(spaceOtt.isEmpty())
	    {
	        logger.warn("Space OTT is empty, could be Academia scenario");
	    }
	    String driveOtt = prop.getProperty("drive.ott", "");
		String swymOtt = prop.getProperty("swym.ott", "");
		String ebomOtt = prop.getProperty("ebom.ott", "");
		String taggerOtt = prop.getProperty("tag.ott", "");
		String rtcOtt = prop.getProperty("rtc.ott", "");
		String passportOtt = prop.getProperty("passport.ott", "");
		String commentOtt = prop.getProperty("comment.ott","");
		String tenantVersion = prop.getProperty("tenant.version", "");
		String iaasTenancy = prop.getProperty("deployedIn.iaaSTenancy","");
		// isVPC is true when a tenancy is set and it is not "publicCloud". It selects the blocking
		// value for 3DMessaging and for 3DPassport.
		boolean isVPC = !iaasTenancy.isEmpty() && !iaasTenancy.equals("publicCloud");
		// If the key is absent, splitting "" gives one empty name, which falls into the default
		// branch.
		String listService = prop.getProperty(SERVICES_KEY,"");

		logger.debug("Update tenant {}",ce);

		// Each name is trimmed before use. The switch ignores case, but the URL lookup uses the
		// trimmed name exactly as listed, so "3DSpace" and "3DSPACE" read different property keys.
		for (String serviceName : listService.split(",")) {
			serviceName = serviceName.trim();
			String url = prop.getProperty(serviceName, "");
			// Per-service state: serviceExists sends the service to the URL refresh after the
			// switch, and isServiceProvided=false only triggers a warning.
			Service dataService = null;
			boolean serviceExists = false;
			boolean isServiceProvided = true;

			// Every branch follows the same pattern. It builds a Service named "<ENV>_<SUFFIX>";
			// if that service is absent and a URL is given, it creates it with branch-specific
			// synchro and ticket paths, credential, blocking value, key and roles. An absent
			// service with no URL is marked not provided, and a present one is marked as existing.
			switch (serviceName.toUpperCase()) 
			{
    			case "3DSPACE":
    				// The suffix is the constant's name, not the listed name; for an environment
    				// "t1" this gives "T1_" followed by SPACE's name.
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.SPACE.name());
    
    				if (!matrix.exists(dataService)) 
    				{
    					if (!url.isEmpty()) 
    					{
    					    AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.SPACE.name(),
    								url, "resources/ENOCsm/usermgmt/synchro",
    								"resources/ENOCsm/usermgmt/ticket",
    								tenantVersion, "ev6ott:space.ott:" + spaceOtt, "2", "MYAPPS_URL", "CSV,InternalDS");
    					} 
    					else 
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "3DSWYM":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.SWYM.name());
    
    				if (!matrix.exists(dataService)) 
    				{
    					if (!url.isEmpty()) 
    					{
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.SWYM.name(), url,
    								"synchro", "ticket", tenantVersion, "swymott:swym.ott:" + swymOtt,
    								"2", "SWYM_URL", "IFW,MPU,UAU");

    					} 
    					else 
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "3DMESSAGING":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.RTC.name());
    
    				if (!matrix.exists(dataService)) 
    				{
    					// Blocking is "1" on public cloud and "3" for a VPC tenancy.
    					String blocking = !isVPC ? "1" : "3";
    					if (!url.isEmpty()) 
    					{
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.RTC.name(), url, "synchro", "ticket",
    								tenantVersion, "rtcott:rtc.ott:" + rtcOtt,
    								blocking, "RTC_REST", "IFW,UAU");
    					}	
    					else 
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "3DPASSPORT":
    				// The upper-cased listed name is used both as the suffix and as the service
    				// name passed to createService.
    				dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName.toUpperCase());
    
    				if (!matrix.exists(dataService)) {
    					// Here the choice is "1" for a VPC tenancy and "3" otherwise.
    					String blocking = isVPC?"1":"3";
    					if (!url.isEmpty()) {
    						AddTenantServices.createService(matrix, ce, serviceName.toUpperCase(), url,
    								"synchronize", "ticket", tenantVersion, "passportott:passport.ott:" + passportOtt,
    								blocking, "PASSPORT_URL", "IFW");
    
    					} else {
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "6WTAG":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.TAGGER.name());
    				if (!matrix.exists(dataService)) {
    					if (!url.isEmpty()) {
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.TAGGER.name(), url,
    								"resources/People/synchro", "resources/People/ticket",
    								tenantVersion, "taggerott:tagger.ott:" + taggerOtt, "1",
    								"", "IFW,MPU,UAU");
    					} else {
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "3DDRIVE":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.DRIVE.name());
    
    				if (!matrix.exists(dataService)) 
    				{
    					if (!url.isEmpty()) 
    					{
    						// 3DDrive passes the platform license manager as the roles argument
    						// instead of a literal roles list.
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.DRIVE.name(), url,
    								"resources/ENOCsm/3ddriveusr/synchro",
    								"resources/ENOCsm/3ddriveusr/ticket",
    								tenantVersion, "driveott:drive.ott:" + driveOtt, "2",
    								"", defaultLicenseManager);
    					} 
    					else 
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "3DEBOM":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.EBOM.name());
    
    				if (!matrix.exists(dataService)) 
    				{
    					if (!url.isEmpty()) 
    					{
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.EBOM.name(), url,
    								"resources/ENOCsm/3ddriveusr/synchro",
    								"resources/ENOCsm/3ddriveusr/ticket",
    								tenantVersion, "ebomott:ebom.ott:" + ebomOtt, "1",
    								"","WXD,InternalDS");
    					} 
    					else 
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
    				{
    					serviceExists = true;
    				}
    
    				break;
    			case "GLOBE":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.GLOBE.name());
     
    				if (!matrix.exists(dataService)) {
    					if (!url.isEmpty()) {
    						// No ott property is read for this service, so the credential prefix
    						// is passed with nothing appended; the same holds for MPDATAMGT,
    						// GEOSERVICE and SPACONTENTOPTIMIZER below.
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.GLOBE.name(),
    								url, "", "", tenantVersion, "globeott:globe.ott:", "3", "GLOBE_URL",
    		                        "");
    					} else {
    						isServiceProvided = false;
    					}
    				}
    				else
                    {
                        serviceExists = true;
                    }
    
    				break;
    			case "MPDATAMGT":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.MARKETPLACE.name());
    
    				if (!matrix.exists(dataService)) {
    					if (!url.isEmpty()) {
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.MARKETPLACE.name(),
    								url, "resources/mdpeople/people/synchro",
    								"resources/mdpeople/people/ticket",
    								tenantVersion, "mpott:mp.ott:", "2", "MP_URL",
    		                        "PRS,PRB,PRA,MPU,UPS");
    					}
    					else
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
                    {
                        serviceExists = true;
                    }
    
    				break;
    			case "GEOSERVICE":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.GEOSERVICE.name());
    
    				if (!matrix.exists(dataService)) {
    					if (!url.isEmpty()) {
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.GEOSERVICE.name(),
    								url, "", "", tenantVersion, "geoott:geo.ott:", "3", "GEO_URL",
    		                        "");
    					}
    					else
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
                    {
                        serviceExists = true;
                    }
    
    				break;
    			case "SPACONTENTOPTIMIZER":
    				dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.SPACONTENTOPTIMIZER.name());
    
    				if (!matrix.exists(dataService)) {
    					if (!url.isEmpty()) {
    						AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.SPACONTENTOPTIMIZER.name(),
    								url, "", "", tenantVersion, "spacoott:spaco.ott:", "3", "SPACO_URL",
    		                        "");
    					}
    					else
    					{
    						isServiceProvided = false;
    					}
    				}
    				else
                    {
                        serviceExists = true;
                    }
    
    				break;
    			case "3DCOMMENT":
                    dataService = new Service(ce.getName().toUpperCase() + "_" + AppsMngtConstants.ServiceName.COMMENT.name());
                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            AddTenantServices.createService(matrix, ce, AppsMngtConstants.ServiceName.COMMENT.name(), url,"social/synchro", "social/ticket", tenantVersion,"commentott:comment.ott:"+commentOtt,"1", "COMM_URL", "IFW,UAU");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "STAGINGSERVICE":
     
                    // The suffix is the listed name as written, trimmed but not upper-cased, so
                    // "StagingService" under "t1" gives "T1_StagingService".
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);

                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            // A null credential is passed, as in the other branches from here on
                            // that use the listed name.
                            AddTenantServices.createService(matrix, ce, serviceName, url, "resources/DevOpsCommon/people/synchro", "resources/People/ticket", tenantVersion, null, "1",
                                    serviceName.toUpperCase() + "_URL", "IFW");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "3DNOTIFICATIONS":
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);

                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            AddTenantServices.createService(matrix, ce, serviceName, url, "synchro", "ticket", tenantVersion, null, "1",
                                    serviceName.toUpperCase() + "_URL", "IFW");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "3DDASHBOARD":
                    // Paths, blocking, key and roles come from DashboardServiceConfig rather than
                    // from literals.
                    ServiceConfig dashboardConfig = DashboardServiceConfig.getInstance();
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);

                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            AddTenantServices.createService(matrix, ce, serviceName, url, dashboardConfig.getSynchroUri(), dashboardConfig.getTicketUri(), tenantVersion, null,
                                    dashboardConfig.getBlocking(), dashboardConfig.getKey(), dashboardConfig.getRoles());
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "USERSGROUP":
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);
                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            AddTenantServices.createService(matrix, ce, serviceName, url, "3drdfpersist/resources/synchro", "3drdfpersist/resources/ticket", tenantVersion, null, "1",
                                    "", "IFW");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "LAKEGOVERNANCE":
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);
                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            // LAKEGOVERNANCE uses the same paths, blocking and roles as
                            // USERSGROUP.
                            AddTenantServices.createService(matrix, ce, serviceName, url, "3drdfpersist/resources/synchro", "3drdfpersist/resources/ticket", tenantVersion, null, "1",
                                    "", "IFW");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "ONTOLOGY":
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);
                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            AddTenantServices.createService(matrix, ce, serviceName, url, "resources/synchro", "resources/ticket", tenantVersion, null, "1",
                                    "", "CSV");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                case "EXPERIMENTALKNOWLEDGE":
                    dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);
                    if (!matrix.exists(dataService)) {
                        if (!url.isEmpty()) {
                            AddTenantServices.createService(matrix, ce, serviceName, url, "bioek/security/user/synchro", "bioek/security/user/ticket", tenantVersion, null, "1",
                                    "", "BSS");
                        } else {
                            isServiceProvided = false;
                        }
                    }
                    else
                    {
                        serviceExists = true;
                    }
                    break;
                default:
    				// Any name not matched above is created with "synchro" and "ticket" paths,
    				// blocking "3", key "<NAME>_URL", and no roles or credential.
    				dataService = new Service(ce.getName().toUpperCase() + "_" + serviceName);

    				if (!matrix.exists(dataService)) {
    					if (!url.isEmpty()) {
    						AddTenantServices.createService(matrix, ce, serviceName, url, "synchro", "ticket", tenantVersion, null, "3",
    								serviceName.toUpperCase() + "_URL", "");
    					} else {
    						isServiceProvided = false;
    					}
    				}
    				else
                    {
                        serviceExists = true;
                    }
    
    				break;
			}
			//Update service's attributes
			if(serviceExists)
			{
				// Loads the stored attributes so that getUrl compares against the value in the
				// database.
				matrix.fetch(dataService);

				//Service already exist and Datas need to be update

				//Make sure that ONLY URL attribute is set if require (Don't reset URL to null in case where new one is not available)
				if(!url.isEmpty() && !url.equals(dataService.getUrl())){
					// The old URL is still read from the object here because setUrl runs only
					// after this log call.
					logger.info("service's[{}] url is updated with value : [{}] (old value [{}])", serviceName,url,dataService.getUrl());
					dataService.setUrl(url);
					matrix.update(dataService);
				}
				else if(url.isEmpty())
					logger.warn("For some reason, Service Controller try to set an existing URL to NULL!");

			}
			// A missing URL for a new service only logs a warning; the loop goes on to the next
			// name.
			if (!isServiceProvided) 
			{
				logger.warn("the service {} isn't provided by Service Controler", serviceName);
			}

		}

		// The only exit of this method; errors leave it as exceptions instead.
		return 0;
	}
}
