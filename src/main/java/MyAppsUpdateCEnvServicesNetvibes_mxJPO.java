/*
 * Fills in the Netvibes root URL on every Netvibes service, across all computing-environment
 * platforms, whose URL is empty; services that already have a URL are left unchanged. Updates are
 * committed in batches inside read-write transactions, and a new transaction is opened after each
 * intermediate commit. Returns 0 on success; on a Matrix or MQL error it aborts any open
 * transaction and returns 1.
 */
import com.dassault_systemes.i3dx.appsmodel.AppsMngtConstants;
import com.dassault_systemes.i3dx.appsmodel.matrix.BusinessObject;
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.util.ComputingEnvironmentUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.ServiceUtil;
import com.dassault_systemes.i3dx.appsmodel.util.EnvPropertyUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsUpdateCEnvServicesNetvibes_mxJPO
{
	private static final Logger logger	=  LoggerFactory.getLogger(MyAppsUpdateCEnvServicesNetvibes_mxJPO.class);

	/**
	 * Counts only updated services; skipped services never bring a batch closer to a commit.
	 */
	private static final int COMMIT_SIZE = 200;

	/**
	 * Main method. Sets the Netvibes root URL on the Netvibes services of the Computing Environments that have no URL
	 * 
	 * @param context
	 * @param args
	 * @return 0 in case of success or 1 in case of error
	 */
	public int mxMain( Context context, String[] args )
	{
		logger.debug( "Begin " + AppsMngtConstants.ServiceName.NETVIBES.name() + " CEnv Services Migration" );
		Matrix matrixDb = new Matrix( context );

		try
		{
			// First transaction; each intermediate commit below is followed by a new one, so a
			// transaction is always open inside the loop.
			matrixDb.beginTransactionReadWrite();
			String netvibesURL = EnvPropertyUtil.getNetvibesURL( context );
			int skip = 0;
			int update = 0;
			int commitSize = 0;

			// Get all the services of CEnv of type Netvibes
			Set<BusinessObject> allPlatforms = ComputingEnvironmentUtil.fetchAllPlatforms( matrixDb );

			Set<String> fields = new HashSet<String>();
			fields.add( "Service URL" );
			fields.add( "Service Name" );
			// Looks up Netvibes services by platform name, loading only the URL and name fields,
			// which are all the loop reads.
			Set<Service> fetchedObjects = ServiceUtil.fetchServices( matrixDb, allPlatforms.stream().map( BusinessObject::getName ).collect( Collectors.toSet() ),
					AppsMngtConstants.ServiceName.NETVIBES.name(), fields );
			logger.debug( "Need to process {} {}", fetchedObjects.size(), AppsMngtConstants.ServiceName.NETVIBES.name() );

			// Set the default Netvibes URL on the services that have none,
			// committing every COMMIT_SIZE updates
			for ( Service service : fetchedObjects )
			{
				if ( service.getUrl().isEmpty() )
				{
					service.setUrl( netvibesURL );
					matrixDb.update( service );
					update++;
					commitSize++;
					logger.debug( "Update: {} with {}", service.getName(), netvibesURL );
				}
				else
				{
					skip++;
					logger.debug( "Skip: {} current url: {}", service.getName(), service.getUrl() );
				}
				// Example: with 450 services to update, commits happen after the 200th and 400th
				// updates, and the last 50 are committed after the loop.
				if ( commitSize == COMMIT_SIZE )
				{
					matrixDb.commit();
					logger.debug( "------------------- Commit TRANSACTION ------------------- \n" );
					commitSize = 0;
					matrixDb.beginTransactionReadWrite();
				}
			}
			// If the number of updates is zero or an exact multiple of 200, the open transaction
			// holds no changes and is aborted instead of committed.
			if ( commitSize > 0 )
			{
				matrixDb.commit();
				logger.debug( "------------------- Commit TRANSACTION ------------------- \n" );
			}
			else
			{
				matrixDb.abort();
				logger.debug( "------------------- Abort TRANSACTION ------------------- \n" );
			}
			logger.debug( "Done, Updated: {}, Skipped: {}", update, skip );
			logger.debug( "------------------------------------------------------------------------------------------------------------------" );
			return 0;
		}
		catch ( MatrixException | MQLException e )
		{
			logger.error( "Error : {}", e.getMessage() );
			e.printStackTrace();
			matrixDb.abortIfActive();
			return 1;
		}
	}
}
