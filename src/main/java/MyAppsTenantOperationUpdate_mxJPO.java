/*
 * Updates one tenant from command-line style arguments and returns a two-line string: a status
 * code ("0" or "1") on the first line and a message on the second. It pushes the caller's context,
 * opens a separate frame context, and checks that all four required parameters are present. If the
 * raw content file exists, it is decoded into the content file and, unless the decoded first line
 * contains "empty", handed to MyAppsSelfExperience_mxJPO. MyAppsUpdateTenantURL_mxJPO then runs
 * with the property file. Both steps use the frame context, and any failure ends the method with
 * status 1. The finally block closes the frame context and pops the caller's context on every
 * path.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsTenantOperationUpdate_mxJPO extends MyAppsTenantOperationBase
{
	private static final Logger logger			=  LoggerFactory.getLogger(MyAppsTenantOperationUpdate_mxJPO.class);
	
	//--------------------------------------------------------------------------
	/**
	 * @param context the eMatrix <code>Context</code> object
	 * @param args
	 * -xmlContentRaw <RAW_CONTENT_FILE_PATH>
	 * -xmlContent <DECODED_CONTENT_FILE_PATH>
	 * -prop <PROPERTY_FILE_PATH>
	 * -tenant <TENANT_NAME>
	 */
	public String mxMain(Context context, String... args) 
	{
		// Declared outside the try so the success log after the finally block can name the tenant.
		String tenantName = null;
		// Declared outside the try so the finally block can shut it down; it stays null if
		// getFrameContext throws, and then shutdown is skipped.
		Context frameContext = null;
		
		logger.info("starting");
		
		try
		{
			// Paired with popContext in the finally block, which runs on every return below.
			ContextHelper.pushContext(context, "", "", null);

			//creates the Frame context
			frameContext = context.getFrameContext( "UserAgent@@MYAPPSAdminOID" );
			// Re-authenticates the frame context under its own user name with the suffix appended,
			// reusing its password.
			frameContext.resetContext( frameContext.getUser()+"@@MYAPPSAdminOID", frameContext.getPassword(), "", "", null );
			
			// Assemble list of arguments and check them
			if( args.length > 0 )
			{
				// Only the first token gets a missing dash added, so "tenant T1 -prop p" is read
				// as "-tenant T1 -prop p"; every later flag must already carry its dash.
				if( ! args[0].startsWith( "-" ) )
					args[0] = "-" + args[0];
			}
			String propertyFilePath = null;
			String contentRawFilePath = null;
			String contentFilePath = null;
			// Each recognised flag consumes the next token with ++i, so a value is never re-read
			// as a flag; if a flag is repeated, its last value wins.
			for( int i =0; i < args.length; i++ )
			{
				switch( args[i] )
				{
				case "-xmlContentRaw" :
					if( ( i + 1 ) < args.length )
					{
						contentRawFilePath = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant update failed";
					}
					break;
				case "-xmlContent" :
					if( ( i + 1 ) < args.length )
					{
						contentFilePath = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant update failed";
					}
					break;
				case "-prop" :
					if( ( i + 1 ) < args.length )
					{
						propertyFilePath = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant update failed";
					}
					break;
				case "-tenant" :
					if( ( i + 1 ) < args.length )
					{
						tenantName = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant update failed";
					}
					break;
				
				// Unknown tokens, including stray values, are skipped without error.
				default : // do nothing but ignore the argument
				}
			}
			// All four parameters are mandatory, and the first missing one is the only one
			// reported.
			if( contentRawFilePath == null )
			{
				logger.error("Parameter -xmlContentRaw is missing");
				return "1\nTenant update failed";
			}
			if( contentFilePath == null )
			{
				logger.error("Parameter -xmlContent is missing");
				return "1\nTenant update failed";
			}
			if( propertyFilePath == null )
			{
				logger.error("Parameter -prop is missing");
				return "1\nTenant update failed";
			}
			if( tenantName == null )
			{
				logger.error("Parameter -tenant is missing");
				return "1\nTenant update failed";
			}

			// If the raw file is absent, decoding and the self experience step are skipped, but
			// the tenant URL update below still runs.
			if( new File(contentRawFilePath).exists() )
			{
				// The nested resources close the writer before the decoded file is reopened below,
				// so its content is fully written when it is read.
				try( BufferedReader contentFile = new BufferedReader(new FileReader(contentRawFilePath)) )
				{
					try( FileWriter resultFile = new FileWriter( contentFilePath ) )
					{
						urlDecoder( contentFile, resultFile );
					}
				}				
				//The decoded file exists, read the first line
				boolean hasOrder = true;
				try( BufferedReader contentFile = new BufferedReader(new FileReader(contentFilePath)) )
				{
					String line;
					// Only the first line is checked, as a substring match, so any first line
					// containing "empty" suppresses the order; an empty decoded file leaves
					// hasOrder true.
					if( ( line = contentFile.readLine() ) != null )
					{
						if( line.indexOf("empty") >= 0 )
						{
							hasOrder = false;
							logger.info("updateTenant operation on tenant: {}: 'empty' string received", tenantName);
						}
					}
				}
				if( hasOrder )
				{							
					//launch self experience business operation
					MyAppsSelfExperience_mxJPO app = new MyAppsSelfExperience_mxJPO();
					String [] arguments =
					{ 
						"-f", contentFilePath,
						"-t", tenantName 
					};
					// A non-zero return code stops the method before the tenant URL update.
					int rc = app.mxMain( frameContext, arguments );
					if( rc != 0 )
					{
						logger.error("MyAppsSelfExperience_mxJPO.mxMain failed with rc={}", rc );
						return "1\nTenant update failed";
					}
				}
			}
			//launch updateTenant business operation
			MyAppsUpdateTenantURL_mxJPO app = new MyAppsUpdateTenantURL_mxJPO();
			String [] arguments =
			{ 
				"-i", propertyFilePath,
				"-t", tenantName 
			};
			int rc = app.mxMain( frameContext, arguments );
			if( rc != 0 )
			{
				logger.error("MyAppsUpdateTenantURL_mxJPO.mxMain failed with rc={}", rc );
				return "1\nTenant update failed";
			}
		}
		catch (Exception e)
		{
			logger.error("ERROR", e);
			return "1\nTenant update failed";
		}
		finally
		{
			// Each cleanup has its own try, so a failing shutdown still lets popContext run.
			try
			{
				if( frameContext != null ) frameContext.shutdown();
			}
			catch (Exception e)
			{
				logger.error("ERROR", e);
			}
			try
			{
				ContextHelper.popContext(context);
			}
			catch (Exception e)
			{
				logger.error("ERROR", e);
			}
		}
		// Reached only when no earlier return fired.
		logger.info("ending successfully {} upgrade", tenantName);
		return "0\nTenant successfully updated";
	}
}
