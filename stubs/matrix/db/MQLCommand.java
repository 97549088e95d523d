/*
 * Stand-in for the ENOVIA kernel (matrix.db.MQLCommand): runs one MQL command on the store of a context.
 */
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

public class MQLCommand {

	private String result = "";
	private String error = "";

	/** Runs the command, $1, $2... standing for the args; false on error. */
	public boolean executeCommand(Context context, String command, List<String> args) {
		result = "";
		error = "";
		try {
			result = context.store().execute(context, command, args);
			return true;
		} catch (MatrixException e) {
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
