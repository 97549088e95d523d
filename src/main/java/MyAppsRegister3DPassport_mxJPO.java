/*
 * Registers a user-update callback URL with a 3DPassport service, driven by command-line style
 * arguments passed to mxMain. mxMain parses flags into instance fields and requires the callback
 * URL and endpoint. It then appends a username placeholder query to the URL, strips "api/wsdl"
 * from the endpoint, and calls registerUserUpdateTrigger on DSPassportServicesREST. After the
 * required-argument checks pass, each outcome calls status, which writes the result to the
 * optional output file.
 */
import com.dassault_systemes.i3dx.appsservices.DSPassportServicesREST;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import matrix.db.Context;

public class MyAppsRegister3DPassport_mxJPO {

	private boolean verbose = false;
	private String myAppsUrl;
	private String passportUrl;
	private String outputFile;

	private void log(String s) {
		if (verbose)
			System.out.println(s);
	}

	/**
	 * Main entry point.
	 */
	public int mxMain(Context context, String[] args) {
		// Fields are reset on every call so a reused instance keeps nothing from an earlier run.
		verbose = false;
		myAppsUrl = null;
		passportUrl = null;
		outputFile = null;
		int i = 0;
		while (i < args.length) {
			String param = args[i++];
			// Unrecognised arguments match no case and are skipped, and a repeated flag overwrites
			// the earlier value.
			switch (param) {
				case "-v" : {
					verbose = true;
					log("Verbose mode enabled");
					break;
				}
				case "-u" : {
					if (i < args.length) {
						myAppsUrl = args[i++].trim();
					}
					else {
						System.err.println("Parameter -u requires one argument");
						return 1;
					}
					break;
				}
				case "-p" : {
					if (i < args.length) {
						passportUrl = args[i++].trim();
					}
					else {
						System.err.println("Parameter -p requires one argument");
						return 1;
					}
					break;
				}
				case "-f" : {
					if (i < args.length) {
						outputFile = args[i++].trim();
					}
					else {
						System.err.println("Parameter -f requires one argument");
						return 1;
					}
					break;
				}
			}
		}
		if (myAppsUrl == null) {
			System.err.println("Parameter -u <3DCompass_user_update_trigger_url> required");
			return 1;
		}
		if (passportUrl == null) {
			System.err.println("Parameter -p <3DPassport_WSDL_endpoint> required");
			return 1;
		}
		myAppsUrl += "?username=###_USERNAME_###";
		log("3DCompass user update trigger url is " + myAppsUrl);
		log("3DPassport WSDL endpoint is " + passportUrl);
		try {
			if (!passportUrl.isEmpty()) {
				if (passportUrl.contains("api/wsdl")) {
					passportUrl = passportUrl.replace("api/wsdl", "");
				}
			}
			DSPassportServicesREST passport = new DSPassportServicesREST(context, passportUrl);
			// A false result and a thrown exception both record failure and return exit code 1.
			if (!passport.registerUserUpdateTrigger(myAppsUrl)) {
				status(false);
				System.err.println("ERROR: cannot register 3DCompass user update trigger url in 3DPassport");
				return 1;
			}
		}
		catch (Exception e) {
			status(false);
			System.err.println("ERROR: cannot register 3DCompass user update trigger url in 3DPassport");
			// Print more explicit message to standard error
			System.err.println(e.getClass().getName() + " in MyAppsRegister3DPassport: " + e.getMessage());
			return 1;
		}
		log("Sucessfully registered 3DCompass user update trigger url in 3DPassport");
		status(true);
		return 0;
	}

	private void status(boolean success) {
		if (outputFile != null && !outputFile.isEmpty()) {
			// FileOutputStream truncates any existing file, leaving for example
			// "[INFO]\nSUCCESS=true\n"; a write failure is only printed and leaves the exit code
			// unchanged.
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));) {
				writer.write("[INFO]\nSUCCESS=" + (success ? "true" : "false") + "\n");
			}
			catch (IOException e) {
				System.err.println("Unable to register status in file " + outputFile);
				System.err.println(e.getMessage());
			}
		}
	}

}
