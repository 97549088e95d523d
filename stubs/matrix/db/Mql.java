/*
 * Stand-in for the ENOVIA mql command line: runs MQL commands as user creator on the store named by
 * the system property matrix.store, each argument a command (else standard input, a command a line).
 */
package matrix.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Mql {

	public static void main(String[] args) throws Exception {
		Context context = new Context("");
		context.setUser("creator");
		context.connect();
		Iterator<String> commands = args.length > 0 ? Arrays.asList(args).iterator()
				: new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
		boolean failed = false;
		while (commands.hasNext()) {
			String command = commands.next();
			if (command.isBlank()) {
				continue;
			}
			MQLCommand mql = new MQLCommand();
			if (mql.executeCommand(context, command, List.of())) {
				String result = mql.getResult().stripTrailing();
				if (!result.isEmpty()) {
					System.out.println(result);
				}
			} else {
				System.err.println(mql.getError());
				failed = true;
			}
		}
		context.shutdown();
		System.exit(failed ? 1 : 0);
	}
}
