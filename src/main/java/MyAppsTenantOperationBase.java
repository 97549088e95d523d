/*
 * URL-decodes a reader line by line as UTF-8, writing each decoded line followed by "\n", so the
 * output has as many lines as the input.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;

public class MyAppsTenantOperationBase
{
	void urlDecoder( BufferedReader tenantFile, Writer resultFile ) throws IOException
	{
		String line;
		while( ( line = tenantFile.readLine() ) != null )
		{
			resultFile.write( URLDecoder.decode( line, "UTF-8" ) );
			resultFile.write("\n");
			
		}
	}
}
