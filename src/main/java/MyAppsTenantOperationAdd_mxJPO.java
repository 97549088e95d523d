/*
 * Creates a tenant from command-line style flags and reports the outcome as a two-line string: a
 * return code, then a message. Each required flag must carry a value. It writes a fresh random
 * token to the -ottFile path and URL-decodes the raw content file into the -o file. It then
 * rebuilds the argument list with the token added as -t and runs MyAppsAddTenant_mxJPO under a
 * frame context. The caller's context is pushed before the frame context is built and popped in
 * the finally block, after the frame context is shut down.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsTenantOperationAdd_mxJPO extends MyAppsTenantOperationBase
{
	private static final Logger logger	=  LoggerFactory.getLogger(MyAppsTenantOperationAdd_mxJPO.class);

	//--------------------------------------------------------------------------
	/**
	 * @param context the eMatrix <code>Context</code> object
	 * @param args
	 *            -o <RESULT_FILE_PATH> -e <TENANT_NAME> -contentRawFile <RAW_CONTENT_FILE_PATH> -ottFile <OTT_FILE_PATH>
	 * @return
	 *            	first line		-> rc
	 *            	second line 		-> operation result
	 */
	public String mxMain(Context context, String... args) 
	{
		String tenantName = null;
		Context frameContext = null;
		
		logger.info("starting");
		
		try
		{
			// Pushed first so that the frame context below is obtained from the pushed state; the
			// finally block pops it on every exit path, including early returns.
			ContextHelper.pushContext(context, "", "", null);

			//creates the Frame context
			frameContext = context.getFrameContext( "UserAgent@@MYAPPSAdminOID" );
			// Logs the frame context in again as its own user with the "@@MYAPPSAdminOID" suffix,
			// keeping its password.
			frameContext.resetContext( frameContext.getUser()+"@@MYAPPSAdminOID", frameContext.getPassword(), "", "", null );
			
			// Assemble list of arguments and check them
			if( args.length > 0 )
			{
				// Only the first argument gets a leading dash, so a call starting "e t1" is read
				// as "-e t1".
				if( ! args[0].startsWith( "-" ) )
					args[0] = "-" + args[0];
			}
			String tenantFilePath = null;
			String resultFilePath = null;
			String ottFilePath = null;
			for( int i =0; i < args.length; i++ )
			{
				// Each known flag consumes the next element through ++i. A flag in last position
				// with no value fails at once, and unknown arguments are skipped here but kept in
				// the second pass.
				switch( args[i] )
				{
				case "-o" :
					if( ( i + 1 ) < args.length )
					{
						resultFilePath = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant creation failed";
					}
					break;
				case "-e" :
					if( ( i + 1 ) < args.length )
					{
						tenantName = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant creation failed";
					}
					break;
				case "-contentRawFile" :
					if( ( i + 1 ) < args.length )
					{
						tenantFilePath = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant creation failed";
					}
					break;
				case "-ottFile" :
					if( ( i + 1 ) < args.length )
					{
						ottFilePath = args[++i];
					}
					else
					{
						logger.error("Parameter {} requires one argument", args[i]);
						return "1\nTenant creation failed";
					}
					break;
				default : // do nothing but ignore the argument
				}
			}
			// All three file paths are required, but the tenant name is not; without -e the
			// operation still runs and tenantName stays null in the final log.
			if( tenantFilePath == null )
			{
				logger.error("Parameter -content is missing");
				return "1\nTenant creation failed";
			}
			if( resultFilePath == null )
			{
				logger.error("Parameter -o is missing");
				return "1\nTenant creation failed";
			}
			if( ottFilePath == null )
			{
				logger.error("Parameter -ottFile is missing");
				return "1\nTenant creation failed";
			}
			// The same token goes to the file, with a trailing newline, and to the add operation
			// as the -t value, so both sides see one value.
			String ott = UUID.randomUUID().toString();
			try( FileWriter ottFile = new FileWriter( ottFilePath ) )
			{
				ottFile.write(ott);
				ottFile.write("\n");
			}
			// When the content file does not exist, no result file is written and creation still
			// proceeds.
			if( new File(tenantFilePath).exists() )
			{
				try( BufferedReader tenantFile = new BufferedReader(new FileReader(tenantFilePath)) )
				{
					try( FileWriter resultFile = new FileWriter( resultFilePath ) )
					{
						urlDecoder( tenantFile, resultFile );
					}
				}
			}
			
			List <String> arguments = new ArrayList<String>();			
			// The second pass drops -contentRawFile and -ottFile together with their values and
			// keeps everything else, e.g. [-e, t1, -o, r.txt, -ottFile, o.txt] becomes [-e, t1,
			// -o, r.txt, -t, token].
			for( int i =0; i < args.length; i++ )
			{
				switch( args[i] )
				{
				case "-contentRawFile" :
				case "-ottFile" :
					i++;
					break;
				default:
					arguments.add(args[i]);
				}
			}
			arguments.add("-t");
			arguments.add(ott);
			args = arguments.toArray( new String[arguments.size()] );
			//launch add business operation
			MyAppsAddTenant_mxJPO app = new MyAppsAddTenant_mxJPO();
			int rc = app.mxMain( frameContext, args );
			if( rc != 0 )
			{
				logger.error("MyAppsAddTenant_mxJPO.mxMain failed with rc={}", rc );
				return "1\nTenant creation failed";
			}
		}
		catch (Exception e)
		{
			logger.error("ERROR", e);
			return "1\nTenant creation failed";
		}
		finally
		{
			// Separate try blocks let popContext still run when shutdown throws.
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
		logger.info("ending successfully {} creation", tenantName);
		return "0\nTenant successfully created";
	}
		
}
