/*
 * Refreshes one platform's service credentials from a properties file and then fetches a
 * first-access token from the platform's 3DCOMPASS service into a file. mxMain parses -i and -t
 * into the two fields, loads the properties and checks that the platform exists. In one read-write
 * transaction it then rewrites each service credential whose key has a property value, requests
 * the token with a header from HashUtil.synchroSecurity, and writes it with write(). Any failure
 * after the transaction starts aborts it and returns 1, so the credential changes commit only when
 * the token file was written.
 */
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.ComputingEnvironment;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.util.ServiceUtil;
import com.dassault_systemes.i3dx.appsservices.url.URLServices;
import com.dassault_systemes.i3dx.appsservices.util.HashUtil;
import com.dassault_systemes.i3dx.appsservices.util.StringUtil;
import com.dassault_systemes.i3dx.requester.core.HTTPRequester;
import com.dassault_systemes.i3dx.requester.core.HTTPResponseCallback;
import com.dassault_systemes.i3dx.requester.core.HTTPResponseHandlerReader;
import com.dassault_systemes.i3dx.requester.core.HTTPResponseWithBody;
import com.dassault_systemes.i3dx.requester.example.HTTPResponseObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsUpdateOTT_mxJPO {

	private static final Logger logger = LoggerFactory.getLogger(MyAppsUpdateOTT_mxJPO.class);

	/**
	 * Path given after -i. It is set only by argument parsing in mxMain.
	 */
	private String file;
	/**
	 * Name given after -t. It is used as the computing environment name, as the platform query
	 * parameter and as the input to the security header.
	 */
	private String tenant;

	/**
	 * FileWriter is opened without append, so any existing content is replaced by s. The writer is
	 * closed even if the write throws.
	 */
	private static void write(File file, String s) throws IOException {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(s);
			writer.flush();
		}
	}

	/**
	 * Updates the OTT credentials of all services for a given platform.
	 * @param context the eMatrix <code>Context</code> object
	 * @param args the arguments: -i the properties file, -t the tenant
	 * @return an integer status
	 */
	public int mxMain(Context context, String[] args) {
		int i = 0;
		while (i < args.length) {
			// args[i++] moves past the flag, so the following check tests whether a value remains,
			// e.g. args {"-i"} leaves i at 1 and fails. Unrecognized arguments are silently
			// skipped.
			switch (args[i++]) {
			case "-i":
				if (i >= args.length) {
					logger.error("Parameter -i requires one argument");
					return 1;
				}
				file = args[i++].trim();
				break;
			case "-t":
				if (i >= args.length) {
					logger.error("Parameter -t requires one argument");
					return 1;
				}
				tenant = args[i++].trim();
				break;
			}
		}
		logger.info("MyApps Update OTT JPO");

		logger.info("Input file is {}", file);

		// Read Properties
		Properties prop = new Properties();
		try (FileInputStream input = new FileInputStream(file)) {
			prop.load(input);
		} catch (IOException e) {
			logger.error("Cannot read properties file " + file, e);
			return 1;
		}

		// Missing keys default to "", and only the swym value is required. An empty space value
		// just logs a warning, and empty drive or ebom values have no effect.
		String spaceOTT = prop.getProperty("space.ott", "");
		String driveOTT = prop.getProperty("drive.ott", "");
		String swymOTT = prop.getProperty("swym.ott", "");
		String ebomOTT = prop.getProperty("ebom.ott", "");

		if (spaceOTT.isEmpty()) {
			logger.warn("Space OTT is empty, could be Academia scenario");
		}
		if (swymOTT.isEmpty()) {
			logger.error("Missing swym OTT");
			return 1;
		}
		if (driveOTT.isEmpty()) {
		}
		if (ebomOTT.isEmpty()) {
		}

		Matrix matrix = new Matrix(context);
		try {

			ComputingEnvironment ce = new ComputingEnvironment(tenant);
			// The existence check runs before the transaction begins, so a missing platform
			// returns 1 without opening one.
			if (!matrix.exists(ce)) {
				logger.error("Platform {} not found", ce);
				return 1;
			}

			matrix.beginTransactionReadWrite();
			matrix.fetch(ce);

			Set<String> attributes = new HashSet<>();
			attributes.add("Service Credentials");
			Set<Service> services = ServiceUtil.fetchAllServices(matrix, ce.getName(), attributes);
			for (Service serviceConfig : services) {
				if (serviceConfig.getCredentials().isEmpty()) {
					continue;
				}
				// Credentials are colon-separated: field 1 names the property key whose value
				// becomes the third field. For example "ott:swym.ott:old" with swym.ott=abc
				// becomes "ott:swym.ott:abc". A service with an empty key, or with no value for
				// the key, keeps its credentials.
				List<String> creds = StringUtil.stringParser(serviceConfig.getCredentials(), ":");
				String ottKey = creds.get(1);
				logger.debug("ott: {}, ottKey: {}", creds.get(0), ottKey);
				if (ottKey.isEmpty() || prop.getProperty(ottKey, "").isEmpty()) {
					continue;
				}
				serviceConfig.setCredentials(creds.get(0) + ":" + ottKey + ":" + prop.getProperty(ottKey));
				matrix.update(serviceConfig);
			}

			// get the service URLs of the platform
			Map<String, String> servicesURL = URLServices.getServiceURL(matrix, ce.getName(), true);

			// The base URL is the map entry for 3DCOMPASS, and the tenant is appended as the
			// platform query parameter of the token endpoint.
			String url = servicesURL.get("3DCOMPASS")
					+ "/resources/AppsMngt/api/v1/public/token?platform="
					+ tenant;

			// Create a getRequest instance
			HttpGet getRequest = new HttpGet(url);
			String sSecurity = "";
			try {
				sSecurity = HashUtil.synchroSecurity(tenant);
			} catch (Exception e) {
				logger.error("Security failed for tenant{} : {}", tenant, e);
				matrix.abort();
				return 1;
			}
			getRequest.addHeader("X-3DCOMPASS", sSecurity);

			//perform the http request
			HTTPRequester requester = new HTTPRequester();
			// create a response observer who will receive update
			HTTPResponseObserver responseObserver = new HTTPResponseObserver();
//create a callback which will be used by the handler reader
			HTTPResponseCallback callback = new HTTPResponseCallback();
//note that the observer is added by the callback, not by the handler

			callback.addObserver(responseObserver);
//create a handler reader which will convert the response into a string for analysis

			HTTPResponseHandlerReader handler = new HTTPResponseHandlerReader(callback);

			// Request exceptions are only logged, so a failed request shows up as a null response.
			// That null then aborts the credential updates and returns 1.
			HTTPResponseWithBody response = null;
			try {
				response = requester.request(getRequest, handler);
			} catch (Exception e) {
				logger.error("request failed {}", e);
			}
			if (response == null) {
				matrix.abort();
				return 1;
			}

			// Any status other than 200 logs the code and body and aborts the transaction.
			if (response.getStatusline().getStatusCode() != HttpStatus.SC_OK) {
				logger.error("Got a code {}", response.getStatusline().getStatusCode());
				logger.error("Response is\n{}", response.getBody());
				matrix.abort();
				return 1;
			}
			JsonReader reader = Json.createReader(new StringReader(response.getBody()));
			JsonObject responseJson = reader.readObject();

			// The token is read from the "ticket" member of the JSON response object.
			String token = responseJson.getString("ticket");
			// write the token to the file
			try {
				// The file name is built from the platform name plus "_first_access.ott". A write
				// failure aborts, so nothing is committed without the token file.
				File ottFile = new File("/mnt/" + ce.getName() + "_first_access.ott");
				write(ottFile, token);

			} catch (Exception e) {
				logger.error("Cannot write new_url : {}", e);
				matrix.abort();
				return 1;
			}

			matrix.commit();
			logger.info("Platform {} OTTs successfully updated", ce);

		} catch (MQLException | MatrixException e) {
			logger.error("Update OTT error", e);
			// abortIfActive handles errors thrown both before and after beginTransactionReadWrite,
			// when no transaction may be open yet.
			matrix.abortIfActive();
			return 1;
		}

		return 0;
	}

}
