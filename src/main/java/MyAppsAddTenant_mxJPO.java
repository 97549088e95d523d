/*
 * Reads a tenant properties file and an order file, then creates or updates a tenant's
 * computing-environment record, its services, marketplace environments and tickets inside one
 * read-write transaction. mxMain parses the -i, -t, -o and -e arguments into instance fields,
 * loads the properties, parses the order through an IOrderService unless its first line is
 * "empty", and takes the site, source and online instance from the first order. It then branches
 * on whether the environment already exists, and hands the per-service work to
 * createOrUpdateServices, whose return code decides between commit and abort. A return of 0 means
 * success or a deliberate skip and 1 means failure; an unreadable properties file, an empty tenant
 * id or a missing OTT raises an exception instead.
 */
import com.dassault_systemes.i3dx.appsmodel.AppsMngtConstants.ServiceName;
import com.dassault_systemes.i3dx.appsmodel.cache.Cache;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.Ticket;
import com.dassault_systemes.i3dx.appsmodel.model.util.ProductUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.TicketUtil;
import com.dassault_systemes.i3dx.appsmodel.util.EnvPropertyUtil;
import com.dassault_systemes.i3dx.appsmodel.util.Util;
import com.dassault_systemes.i3dx.appsservices.AddTenantServices;
import com.dassault_systemes.i3dx.appsservices.order.IOrderService;
import com.dassault_systemes.i3dx.appsservices.order.OrderServices;
import com.dassault_systemes.i3dx.appsservices.util.HashUtil;
import com.dassault_systemes.i3dx.config.configuration.service.DashboardServiceConfig;
import com.dassault_systemes.i3dx.config.configuration.service.MarketPlaceServiceConfig;
import com.dassault_systemes.i3dx.config.configuration.service.ServiceConfig;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool for admin to add a tenant as part of MyApps configuration
 *
 */

public class MyAppsAddTenant_mxJPO {

  /**
   * Properties key whose value, split by Util.csvToSet, lists the service names that
   * createOrUpdateServices processes.
   */
  public static final String SERVICES_KEY = "services";
  private static final Logger logger = LoggerFactory.getLogger( MyAppsAddTenant_mxJPO.class);

  /**
   * Assigned in mxMain before any tenant work starts, and read afterwards for the orders, the
   * license set and the DSX mode flag.
   */
  private IOrderService orderServices;

  /**
   * Path of the tenant properties file, from -i; stays null when the flag is absent.
   */
  private String file;
  /**
   * Platform one-time token from -t; the run throws at the end of mxMain unless it is non-empty.
   */
  private String myappsOTT;
  /**
   * Environment name from -e, used only to build the path of the OTT file written for an already
   * existing platform.
   */
  private String env;
  /**
   * Path of the order file from -o; a first line equal to "empty" after trimming marks an empty
   * order and skips parsing.
   */
  private String myappsOrder;

  /**
   * Replaces the whole content of the file with the given text; try-with-resources closes the
   * writer even when writing fails, and the IOException propagates to the caller.
   */
  private static void write(File wFile, String content) throws IOException {
    try(FileWriter fileWriter = new FileWriter(wFile)){
      fileWriter.write(content);
      fileWriter.flush();
    }
  }

  /**
   * Returns 0 on success or on an intentional skip (admin tenant, WU tenant) and 1 on any handled
   * failure; every exit taken after the transaction starts ends it with commit, abort or
   * abortIfActive.
   */
  public int mxMain(Context context, String[] args) throws Exception {
    // Manage Arguments
    int i = 0;
    boolean isOrderEmpty = false;
    // Each flag consumes the following argument, unknown tokens are skipped, so "-x -i f" still
    // reads f; a flag given twice keeps its last value, and a flag with no value after it returns
    // 1.
    while (i < args.length) {
      switch (args[i++]) {
        case "-i":
          if (i < args.length) {
            file = args[i++].trim();
          } else {
            logger.error("Parameter -i requires one argument");
            return 1;
          }
          break;
        case "-t":
          if (i < args.length) {
            myappsOTT = args[i++].trim();
          } else {
            logger.error("Parameter -t requires one argument");
            return 1;
          }
          break;
        case "-o":
          if (i < args.length) {
            myappsOrder = args[i++].trim();
          } else {
            logger.error("Parameter -o requires one argument");
            return 1;
          }
          break;
        case "-e":
          if (i < args.length) {
            env = args[i++].trim();
          } else {
            logger.error("Parameter -e requires one argument");
            return 1;
          }
          break;
        default:
          break;
      }
    }

    logger.info("MyApps add tenant JPO");
    logger.info("Input file is {}", file);
    // Only whether the OTT is present is logged, never its value.
    logger.info("MyApps OTT is {}", (myappsOTT == null || myappsOTT.isEmpty()) ? "not set" : "set");
    logger.info("MyApps Order is {}", myappsOrder);
    logger.info("MyApps input env is {}", env);

    Properties mainProperties = new Properties();
    // An unreadable path is logged and the IOException is rethrown, so the caller sees an
    // exception rather than a return code.
    try(FileInputStream mainInputStream = new FileInputStream(file)) {
      mainProperties.load(mainInputStream);
    } catch (IOException e) {
      // Cannot read properties file file
      logger.error("Cannot read properties file "+file, e);
      throw e;
    }

    String tenantType = mainProperties.getProperty("tenant.type", "");
    String tenantIDwa = mainProperties.getProperty("tenant.id.wa", "");
    // Admin tenants are skipped with code 0 before the order file is opened.
    if("admintenant".equalsIgnoreCase(tenantType)){
      logger.warn("tenant type [{}] is not supported by this operation for tenant [{}] ", tenantType, tenantIDwa );
      return 0;
    }

    // parse Order file
    try  (BufferedReader buffReader = new BufferedReader(new FileReader(myappsOrder))){  
      this.orderServices = new OrderServices();
      // Any first line other than "empty" makes domParse read the file again through a new File
      // object, after this reader is closed.
      if (!"empty".equals(buffReader.readLine().trim())) {
        buffReader.close();
        if (!this.orderServices.domParse(new File(myappsOrder))) {
          logger.error("Error: parsing error");
          throw new Exception("Error: parsing error");
        }
      } else {
        // order is empty 
        isOrderEmpty = true;
      }
    } catch (Exception e) {
      // Any failure while opening, reading or parsing the order, including the exception thrown
      // just above, ends the run with code 1.
      logger.error("Error: parsing error");
      return 1;
    }
    if((myappsOTT!=null) && !myappsOTT.isEmpty()){
      if("admintenant".equalsIgnoreCase(tenantType)){
        logger.warn("tenant type [{}] is not supported by this operation for tenant [{}] ", tenantType, tenantIDwa );
        return 0;
      }

      // Everything from here on needs a non-empty OTT; without one, the outer else branch throws.
      logger.info("tenant type is {}", tenantType);
      String tenantIDwu = mainProperties.getProperty("tenant.id.wu", "");
      String ottNetvibes = mainProperties.getProperty("netvibes.ott","");
      String tenantVersion = mainProperties.getProperty("tenant.version", "");
      String geo = mainProperties.getProperty("geo", "");
      // Source stays empty unless the first order carries a non-empty one; later orders are never
      // consulted.
      String source = "";

      //Getting source from order 
      if((this.orderServices != null) && (this.orderServices.getOrders() != null) && !this.orderServices.getOrders().isEmpty() && 
        ((this.orderServices.getOrders().get(0).getSource() != null) && !this.orderServices.getOrders().get(0).getSource().isEmpty())){
        source = this.orderServices.getOrders().get(0).getSource();
      }

      // Read here only for the debug log; createOrUpdateServices reads the same property again to
      // decide VPC.
      String iaasTenancy = mainProperties.getProperty("deployedIn.iaaSTenancy", "");
      logger.debug("deployedIn.iaaSTenancy = {}", iaasTenancy);

      logger.info("Add tenant {}", tenantIDwa);

      // An empty tenant.id.wa throws an exception instead of returning 1.
      if (!tenantIDwa.isEmpty()) {
        Matrix matrix = new Matrix(context);
        try {
          // Customer site falls back to "DS" when there is no order or the first order's site is
          // null or empty.
          String customerSite = "DS"; // DS is default value
          if((this.orderServices != null) && (this.orderServices.getOrders() != null) && !this.orderServices.getOrders().isEmpty() && 
            ((this.orderServices.getOrders().get(0).getCustomerSite() != null) && !this.orderServices.getOrders().get(0).getCustomerSite().isEmpty())){
            customerSite = this.orderServices.getOrders().get(0).getCustomerSite();
          }

          // The online instance is the key of whichever license entry the first order's license
          // map iterator yields first.
          String onlineInstance = "";
          if((this.orderServices != null) && (this.orderServices.getOrders() != null) && !this.orderServices.getOrders().isEmpty() && 
              !this.orderServices.getOrders().get(0).getLicenses().isEmpty()){ 
            Iterator<Map.Entry<String, Set<String>>> it = this.orderServices.getOrders().get(0).getLicenses().entrySet().iterator();
            if (it.hasNext()) {
              Map.Entry<String, Set<String>> pair = it.next();

              onlineInstance = pair.getKey();
              logger.debug("onlineInstance found in Order : {} ", onlineInstance);
            }
          }
          
          ComputingEnvironment computingEnv = new ComputingEnvironment(tenantIDwa);
          // With no license key found, or in DSX mode, the online instance is the tenant id
          // itself; for example an order whose first license key is X gives X, but DSX mode turns
          // it back into tenantIDwa.
          if(onlineInstance.isEmpty() || this.orderServices.isDsxmode()){
            onlineInstance = tenantIDwa;
          }

          // Computed before the transaction starts and passed down as the role list of the 3DDRIVE
          // service.
          final String firstManagerLicense = ProductUtil.getPlatformLicenseFirstManager();

          // From here every exit must end the transaction: commit, abort or abortIfActive,
          // including the catch block below.
          matrix.beginTransactionReadWrite();
 
          // Tickets created in this run are numbered after those already on the tenant; with 4
          // existing tickets the first new one gets 5, and each further ticket takes the next
          // number.
          int ticketSequence = TicketUtil.countOnTenant(context, tenantIDwa) + 1;

          // Licenses across the parsed order, used below for the IFW ticket check and for EMP
          // detection.
          Set<String> licenses = this.orderServices.getLicenses();

          // Existing environments are fetched and updated; missing ones are created together with
          // their base services and platform ticket.
          if(matrix.exists(computingEnv)){
            matrix.fetch(computingEnv);
            // An existing WU environment only gets its online instance refreshed, and only when it
            // differs from the tenant id; the run then ends with 0 without touching services or
            // tickets.
            if("wu".equalsIgnoreCase(tenantType)){
              if(!onlineInstance.equals(tenantIDwa)){
                computingEnv.setOnlineInstance(onlineInstance);
                logger.debug("WU {} have been updated with onlineInstance", computingEnv);
                matrix.update(computingEnv);
                // The spread cache is expired inside the same transaction, before the commit.
                Cache.spread.expire(matrix);
                matrix.commit();
              }
              // After a commit no transaction is active; abortIfActive ends the one still open
              // when nothing was updated.
              matrix.abortIfActive();
              return 0;
            }
            logger.debug("Platform {} already exists", computingEnv);
            

            // The stored OTT of the existing platform is written to /mnt/<env>.ott; a write
            // failure aborts the transaction and returns 1.
            File fout = new File("/mnt/"+env+".ott");
            try {
              write(fout, computingEnv.getOTT());
            } catch (Exception e) {
              logger.error("Could not retrieve ott {}", e);
              matrix.abort();
              return 1;
            }
            // Geo from the properties file overwrites the stored value even when the property is
            // absent and therefore empty.
            computingEnv.setGeo(geo);
            matrix.update(computingEnv);

          } else {
            // A WU tenant is never created here; the transaction is aborted and 0 returned.
            if("wu".equalsIgnoreCase(tenantType)){
              logger.warn("wu tenant can't be created this way");
              matrix.abort();
              return 0;
            }

            // DSX membership is true when the DSTenant property has any non-empty value.
            boolean isInDSX = !mainProperties.getProperty("DSTenant", "").isEmpty();

            // tenantIDwu is passed in two separate argument positions of the platform record.
            computingEnv = AddTenantServices.createPlatformBO(matrix, tenantIDwa, tenantIDwu, customerSite, onlineInstance, tenantIDwu, isInDSX, tenantVersion, myappsOTT, geo, source);
            AddTenantServices.createPowerByCustomApps(matrix, computingEnv);
            // Three base services are created for every new platform, each taking its URL from the
            // properties file, empty when the key is absent.
            AddTenantServices.createService(matrix, computingEnv, ServiceName.NETVIBES.name(), mainProperties.getProperty("netvibes.url",""), "api/compass/synchro", "api/compass/ticket",
              tenantVersion, "netvibesott:netvibes.ott:"+ottNetvibes,"1" , "NETVIBES_URL", "IFW");
            AddTenantServices.createService(matrix, computingEnv, ServiceName.MYSOLIDWORKS.name(), mainProperties.getProperty("solidworks.url",""), "", "",
              tenantVersion, "myswkott:myswk.ott:","3" , "MYSOLIDWORKS", "");
            AddTenantServices.createService(matrix, computingEnv, ServiceName.MYSOLIDWORKSAPI.name(), mainProperties.getProperty("solidworks_api.url",""), "3dx/v1/synchro", "3dx/v1/ticket",
                tenantVersion, "myswkott:myswk.ott:","1" , "MYSOLIDWORKS_API", "WXX,WXO");

            // A platform ticket is created when the order licenses include IFW or the order file
            // was marked empty, unless such a ticket already exists.
            if (licenses.contains("IFW") || isOrderEmpty){
              Ticket ticket = new Ticket(computingEnv.getName(), Ticket.Type.PLATFORM);
              ticket.setStatus(Ticket.Status.NEW);
              ticket.setSequence(ticketSequence++);
              if (!matrix.exists(ticket)) {
                matrix.create(ticket);
              }
            }
          }

          logger.debug("orderLicence : {}", licenses);
          // Each EMP license creates its marketplace environment named tenantIDwa_<type value>
          // once; tenant T1 with type value X yields T1_X, and a license whose environment already
          // exists creates neither environment nor ticket.
          if(licenses != null && MarketPlaceServiceConfig.hasEMPRoles(licenses)){
            logger.debug("EMP Roles has been found");
            for (String lic : licenses) {
              if (MarketPlaceServiceConfig.isEMP(lic)) {
                MarketPlaceServiceConfig.EMPType type = MarketPlaceServiceConfig.getEMPType(lic);
                ComputingEnvironment computingEnvEMP = new ComputingEnvironment(tenantIDwa + "_"+type.getValue());
                // if the EMP does not already exist, we create it
                if (!matrix.exists(computingEnvEMP)) {
                  logger.debug("Create {} EMP", type.getValue());
                  AddTenantServices.createEMP(matrix, tenantIDwa, type);

                  // The role ticket is attached to the main platform, not to the EMP environment,
                  // and takes the next sequence number.
                  Ticket ticket = new Ticket(computingEnv.getName(), Ticket.Type.byRole(lic));
                  ticket.setStatus(Ticket.Status.NEW);
                  ticket.setSequence(ticketSequence++);

                  matrix.create(ticket);
                }
              }
            }
          }

          // Commits only when all services were handled; a non-zero result aborts, which also
          // discards the platform, EMP environments and tickets created above.
          if(createOrUpdateServices(matrix, mainProperties, computingEnv, firstManagerLicense) == 0) {
            matrix.commit();
            logger.info("Platform {} successfully created", computingEnv);
            return 0;
          } else {
            matrix.abort();
            logger.error("Platform {} creation failed", computingEnv);
            return 1;
          }
        } catch (Exception e) {
          // Any exception after the Matrix wrapper is built aborts an open transaction and returns
          // 1.
          logger.error("Add Tenant error {}", e);
          matrix.abortIfActive();
          return 1;
        }
      } else {
        logger.error("Tenant id cannot be empty");
        throw new Exception("Tenant id cannot be empty");
      }
    } else {
      logger.error("MyApps OTT is missing");
      throw new Exception("MyApps OTT is missing");
    }
  }

  /**
   * Makes sure each listed service exists for the platform, creating missing ones with fixed
   * synchro and ticket paths, blocking levels and role lists, and updating the URL of existing
   * ones. Returns 1 when the environment properties cannot be stored or PASSPORT_URL cannot be
   * read, otherwise 0; database errors propagate as MQLException to the caller's catch.
   */
  private int createOrUpdateServices(Matrix matrix, Properties mainProperties, ComputingEnvironment computingEnv, final String firstManagerLicense) throws MQLException {
    
    // An empty space OTT only logs a warning; the 3DSPACE service is still created with an empty
    // token.
    String tenantSpaceOTT = mainProperties.getProperty("space.ott", "");
    if(tenantSpaceOTT.isEmpty()){
      logger.warn("Space OTT is empty, could be Academia scenario");
    }
    
    String driveOTT = mainProperties.getProperty("drive.ott", "");
    String swymOTT = mainProperties.getProperty("swym.ott", "");
    String ebomOTT = mainProperties.getProperty("ebom.ott","");
    String tagOTT = mainProperties.getProperty("tag.ott","");
    String rtcOTT = mainProperties.getProperty("rtc.ott","");
    String passportOTT = mainProperties.getProperty("passport.ott","");
    String commOTT = mainProperties.getProperty("comment.ott","");
    String tenantVersion = mainProperties.getProperty("tenant.version", "");
    String iaasTenancy = mainProperties.getProperty("deployedIn.iaaSTenancy", "");
    String clusterId = mainProperties.getProperty("clusterId", "");
    Service service;

    // any tenancy other than publicCloud is treated as VPC
    boolean isVPC = !iaasTenancy.isEmpty() && !iaasTenancy.equals("publicCloud");

    // Both environment properties are written before any service is handled; a failure returns 1
    // so the caller aborts the whole transaction.
    try {
      EnvPropertyUtil.setVPC(matrix, isVPC);
      EnvPropertyUtil.setClusterId(matrix, clusterId);
    } catch (Exception e) {
      logger.error("Property can't be set in database : {}", e.getMessage());
      e.printStackTrace();
      return 1;
    }

    // Names are trimmed and then used as property keys for the URL, so a services entry of 3DSWYM
    // reads its URL from the property 3DSWYM.
    Set<String> services = Util.csvToSet(mainProperties.getProperty(SERVICES_KEY, ""));

    // 3DPASSPORT is always processed, even when not listed
    if(!services.contains("3DPASSPORT")) {
      services.add("3DPASSPORT");
    }

    logger.debug("Update tenant {}", computingEnv);

    // Each name maps to a service named <upper-cased platform name>_<suffix>, where the suffix is
    // an enum name for the services with their own case and the name itself for the others.
    for (String processingServiceName : services) {
      String serviceName = processingServiceName.trim();
      String urlPort = mainProperties.getProperty(serviceName, "");
      service = null;
      boolean serviceExists = false;
      // Cleared when a missing service has no URL, in which case nothing is created and only a
      // warning is logged.
      boolean isProvidedByServiceController = true;
      // Matching ignores case, but the cases that use the name as suffix pass it to createService
      // as written, not upper-cased.
      switch (serviceName.toUpperCase()) {
        case "3DSPACE":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.SPACE.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.SPACE.name(), urlPort, "resources/ENOCsm/usermgmt/synchro",
                  "resources/ENOCsm/usermgmt/ticket", tenantVersion,
                  "ev6ott:space.ott:"+tenantSpaceOTT, "2", "MYAPPS_URL", "CSV,InternalDS");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "3DSWYM":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.SWYM.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.SWYM.name(), urlPort, "synchro",
              "ticket", tenantVersion, "swymott:swym.ott:"+swymOTT,"2", "SWYM_URL", "IFW,MPU,UAU");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "3DMESSAGING":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.RTC.name());
          if (!matrix.exists(service)) {
            // Blocking level is 1 on public cloud and 3 on VPC.
            String blocking = "";
            if (!isVPC) {
              blocking = "1";
            } else {
              blocking = "3";
            }
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.RTC.name(), urlPort, "rest/synchro",
                  "rest/ticket", tenantVersion, "rtcott:rtc.ott:"+rtcOTT,blocking, "RTC_REST", "IFW,UAU,MPU");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;

        case "3DPASSPORT":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName.toUpperCase());

          if (!matrix.exists(service)) {
            String blocking = "";
            // Here blocking is 1 on VPC and 3 otherwise.
            if (isVPC) {
              blocking = "1";
            } else {
              blocking = "3";
            }

            // 3DPASSPORT is created even without a URL; an empty URL then only triggers a read of
            // the PASSPORT_URL environment property, whose emptiness is logged but does not fail
            // the run.
            AddTenantServices.createService(matrix, computingEnv, serviceName.toUpperCase(), urlPort,
            "synchronize", "ticket", tenantVersion, "passportott:passport.ott:"+passportOTT,
             blocking, "PASSPORT_URL", "IFW");

             // without a url, check that the PASSPORT_URL property is set
             if (urlPort.isEmpty()) {
              isProvidedByServiceController = false;
              String passportUrl = "";
                try {
              // A failed read returns 1, and the caller then aborts the transaction.
              passportUrl = EnvPropertyUtil.getProperty(matrix.getContext(), "PASSPORT_URL");
                } catch (FrameworkException e) {
                  logger.error("Error when trying retrieve PASSPORT_URL");
                  return 1;
                }

                if (!passportUrl.isEmpty()) {
                  logger.debug("PASSPORT_URL = {}", passportUrl);
                } else {
                  logger.warn("Configuration error : PASSPORT_URL is empty");
                }
            }
          } else {
            serviceExists = true;
          }
          break;
        case "6WTAG":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.TAGGER.name());
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, ServiceName.TAGGER.name(), urlPort, "resources/People/synchro",
                    "resources/People/ticket", tenantVersion, "taggerott:tagger.ott:"+tagOTT,"1",
                    "", "IFW,MPU,UAU,UPS");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
        case "3DDRIVE":
              service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.DRIVE.name());
              if (!matrix.exists(service)) {
                if (!urlPort.isEmpty()) {
                  AddTenantServices.createService(matrix, computingEnv, ServiceName.DRIVE.name(), urlPort, "resources/ENOCsm/3ddriveusr/synchro",
                       "resources/ENOCsm/3ddriveusr/ticket", tenantVersion,"driveott:drive.ott:"+ driveOTT, "2","", firstManagerLicense);
                } else {
                  isProvidedByServiceController = false;
                }
              } else {
                serviceExists = true;
              }
              break;
        case "3DEBOM":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.EBOM.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.EBOM.name(), urlPort, "resources/ENOCsm/3ddriveusr/synchro",
                 "resources/ENOCsm/3ddriveusr/ticket", tenantVersion,"ebomott:ebom.ott:"+ ebomOTT, "1","", "WXD,InternalDS");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "GLOBE":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.GLOBE.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.GLOBE.name(), urlPort, "", "", tenantVersion,
              "globeott:globe.ott:", "3", "GLOBE_URL", "");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "MPDATAMGT":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.MARKETPLACE.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.MARKETPLACE.name(), urlPort, "resources/mdpeople/people/synchro",
                "resources/mdpeople/people/ticket", tenantVersion,"mpott:mp.ott:","2", "MP_URL", "PRS,PRB,PRA,MPU,UPS");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "GEOSERVICE":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.GEOSERVICE.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.GEOSERVICE.name(), urlPort, "", "", tenantVersion,
              "geoott:geo.ott:", "3", "GEO_URL", "");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "SPACONTENTOPTIMIZER":
          service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.SPACONTENTOPTIMIZER.name());
          if (!matrix.exists(service)) {
            if (!urlPort.isEmpty()) {
              AddTenantServices.createService(matrix, computingEnv, ServiceName.SPACONTENTOPTIMIZER.name(), urlPort, "", "", tenantVersion,
              "spacoott:spaco.ott:", "3", "SPACO_URL", "");
            } else {
              isProvidedByServiceController = false;
            }
          } else {
            serviceExists = true;
          }
          break;
        case "3DCOMMENT":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + ServiceName.COMMENT.name());
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, ServiceName.COMMENT.name(), urlPort, "synchro",
                    "ticket", tenantVersion, "commentott:comment.ott:"+commOTT,"1", "COMM_URL", "IFW,UAU");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "STAGINGSERVICE":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                // This case and the named cases after it pass null instead of an OTT descriptor.
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort,
                    "resources/DevOpsCommon/people/synchro", "resources/People/ticket",
                    tenantVersion, null, "1", serviceName.toUpperCase()+"_URL", "IFW");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "3DNOTIFICATIONS":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort,
                    "synchro", "ticket", tenantVersion, null, "1",
                     serviceName.toUpperCase()+"_URL", "IFW,MPU,UAU");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "3DDASHBOARD":
            // Paths, version, blocking, key and roles come from the dashboard configuration
            // instance instead of fixed strings, so tenantVersion is not used for this service.
            ServiceConfig dashconf = DashboardServiceConfig.getInstance();
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort,
                    dashconf.getSynchroUri(), dashconf.getTicketUri(), dashconf.getVersion(), null, dashconf.getBlocking(),
                    dashconf.getKey(), dashconf.getRoles());
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "USERSGROUP":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort,
                    "3drdfpersist/resources/synchro", "3drdfpersist/resources/ticket", tenantVersion, null, "1",
                    "", "IFW");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "INNODD":
              service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
              if (!matrix.exists(service)) {
                if (!urlPort.isEmpty()) {
                  AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort,
                      "resources/Config/users/manage/synchro", "resources/Config/users/manage/ticket", tenantVersion, null, "1",
                      "", "BDV,InternalDS");
                } else {
                  isProvidedByServiceController = false;
                }
              } else {
                serviceExists = true;
              }
              break;
          case "STUDYDT":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort, "resources/StudyDT/users/synchro",
                    "resources/StudyDT/users/ticket", tenantVersion, null, "1", "",
                    "BSM,InternalDS");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "SCMSERVICE":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort, "scmservices/git/rest/synchro",
                  "scmservices/git/rest/ticket", tenantVersion, null, "1", "", "IFW,InternalDS");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "LAKEGOVERNANCE":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort, "3drdfpersist/resources/synchro",
                  "3drdfpersist/resources/ticket", tenantVersion, null, "1", "", "IFW,InternalDS");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "ONTOLOGY":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort, "resources/synchro",
                  "resources/ticket", tenantVersion, null, "1", "", "CSV,InternalDS");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          case "EXPERIMENTALKNOWLEDGE":
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort, "bioek/security/user/synchro",
                  "bioek/security/user/ticket", tenantVersion, null, "1", "", "BSS,InternalDS");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }
            break;
          default:
            // Any unlisted name gets generic synchro and ticket paths, blocking 3 and a key made
            // of the upper-cased name plus _URL, so FOO gets FOO_URL.
            service = new Service(computingEnv.getName().toUpperCase() + "_" + serviceName);
            if (!matrix.exists(service)) {
              if (!urlPort.isEmpty()) {
                AddTenantServices.createService(matrix, computingEnv, serviceName, urlPort, "synchro",
                    "ticket", tenantVersion, null, "3",
                    serviceName.toUpperCase()+"_URL", "");
              } else {
                isProvidedByServiceController = false;
              }
            } else {
              serviceExists = true;
            }

      }

      // Existing services are fetched to compare URLs; an update is written only when a non-empty
      // URL differs from the stored one.
      if (serviceExists) {
        matrix.fetch(service);     
        // if url is not null : update url. Else skip and keep DB
        if (!urlPort.isEmpty()){
          if(!urlPort.equals(service.getUrl())) {
            logger.info("service's[{}] url is updated with value : [{}] (old value [{}])", serviceName, urlPort, service.getUrl());
            service.setUrl(urlPort);
            matrix.update(service);
          }  
        } else {
          logger.warn("For some reason, Service Controller try to set an existing URL to NULL!");
        }
      }
      // Stays true for existing services, so this warning only concerns missing services that had
      // no URL.
      if (!isProvidedByServiceController) {
        logger.warn("the service {} isn't provided by Service Controller", serviceName);
      }
    }

    // Reaching here means every listed service was created, updated or warned about.
    return 0;
  }

  /**
   * Prints the result of HashUtil.synchroSecurity for a fixed string; mxMain does not call it.
   */
  public static void main(String args[]) throws Exception {
    System.out.println(HashUtil.synchroSecurity("DEVOPS_PLACEHOLDER"));
  }
}
