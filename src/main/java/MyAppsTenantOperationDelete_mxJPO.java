/*
 * Deletes a tenant by running MyAppsDeleteTenant_mxJPO under a frame context and returns a
 * two-line string: "0" or "1", then a message. As in the add operation, the caller's context is
 * pushed first, then popped in the finally block after the frame context is shut down. Only the
 * presence of a first argument is checked here.
 */
import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsTenantOperationDelete_mxJPO
{
	private static final Logger logger	=  LoggerFactory.getLogger(MyAppsTenantOperationDelete_mxJPO.class);

	//--------------------------------------------------------------------------
	/**
	 * @param context the eMatrix <code>Context</code> object
	 * @param args the first argument is the tenant name; all arguments are passed to the delete operation
	 */
	public String mxMain(Context context, String... args) 
	{
		String tenantName = null;
		Context frameContext = null;
		
		logger.info("starting");
		
		try
		{
			ContextHelper.pushContext(context, "", "", null);

			//creates the Frame context
			frameContext = context.getFrameContext( "UserAgent@@MYAPPSAdminOID" );
			frameContext.resetContext( frameContext.getUser()+"@@MYAPPSAdminOID", frameContext.getPassword(), "", "", null );

			// An empty argument list fails before the delete operation is created; the frame
			// context has already been built and is still shut down in finally.
			if( args.length <= 0 )
			{
				logger.error("Parameter 'tenant' is missing");
				return "1\nTenant deletion failed";
			}

			tenantName = args[0];
			
			//launch delete business operation
			MyAppsDeleteTenant_mxJPO app = new MyAppsDeleteTenant_mxJPO();
			// The full argument array is passed unchanged, tenant name first; any nonzero rc, or
			// any exception, yields the failure text.
			int rc = app.mxMain( frameContext, args );
			if( rc != 0 )
			{
				logger.error("MyAppsDeleteTenant_mxJPO.mxMain failed with rc={}", rc );
				return "1\nTenant deletion failed";
			}
		}
		catch (Exception e)
		{
			logger.error("ERROR", e);
			return "1\nTenant deletion failed";
		}
		finally
		{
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
		logger.info("ending successfully {} deletion", tenantName);
		return "0\nTenant successfully deleted";
	}

}
