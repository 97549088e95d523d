import com.dassault_systemes.i3dx.appsservices.synchro.UserSynchro;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push users through the user synchronization
 *  
 */
public class PushUsers_mxJPO {

	private Logger logger = LoggerFactory.getLogger(PushUsers_mxJPO.class);
	private String VPLMPOSIMPORT_RUNNING;
	
    /**
     * Constructor.
     */
    public PushUsers_mxJPO() {

    	// do nothing
    }

    /**
     * Constructor.
     * 
     * @throws Exception
     *             in case of error.
     */
    public PushUsers_mxJPO(Context context, String[] args) throws Exception {

    	// do nothing
    }

    /**
     * 
     * Synchronizes the person given in args[0] unless a VPLM POS import is running
     */
    public int pushPerson(Context context, String[] args) throws Exception {
    	
    	try
    	{
    		logger.debug("pushPerson");
	    	VPLMPOSIMPORT_RUNNING = MqlUtil.mqlCommand(context, "get env global $1", "VPLMPOSIMPORT_RUNNING");
	    	logger.debug("VPLMPOSIMPORT_RUNNING = {}", VPLMPOSIMPORT_RUNNING);
	    	
	    	if(!VPLMPOSIMPORT_RUNNING.equals("true"))
	    	{
	    		
	            UserSynchro.synchronize(context, args[0]);
	    	}

    	}
    	catch(Exception e)
    	{
    		logger.error("pushPerson error \n {}", e);
    	}
    	
        return 0;
    }
    
    /**
     * 
     * Synchronizes the person given in args[0] unless a VPLM POS import is running
     */
    public int updatePerson(Context context, String[] args) throws Exception {
    	
    	try
    	{
    		logger.debug("updatePerson");
	    	VPLMPOSIMPORT_RUNNING = MqlUtil.mqlCommand(context, "get env global $1", "VPLMPOSIMPORT_RUNNING");
	    	logger.debug("VPLMPOSIMPORT_RUNNING = {}", VPLMPOSIMPORT_RUNNING);
	    	
	    	if(!VPLMPOSIMPORT_RUNNING.equals("true"))
	    	{
	    		
	            UserSynchro.synchronize(context, args[0]);
	    	}
    	}
    	catch(Exception e)
    	{
    		logger.error("updatePerson error \n {}", e);
    	}
        return 0;
    }
}
