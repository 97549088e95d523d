/*
 * Stand-in for the ENOVIA kernel (matrix.db.Context): a session on the store named by the system
 * property matrix.store. It holds the user and the snapshot of its open transaction.
 */
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import matrix.util.MatrixException;

public class Context {

	private String user = "";
	private String password = "";
	private Store store;
	/** The store as it was when the open transaction started; null when there is none. */
	byte[] snapshot;
	private final Deque<String[]> pushedUsers = new ArrayDeque<>();

	public Context(String host) {
		// one local store: the host is ignored
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setLocale(Locale locale) {
		// messages are in English only
	}

	public void setRole(String role) {
		// roles are not checked
	}

	public void connect() throws MatrixException {
		store = Store.open(System.getProperty("matrix.store", "matrix.store"));
	}

	/** A connected context on the same store, whose user is the name up to "@@". */
	public Context getFrameContext(String name) throws MatrixException {
		Context frame = new Context("");
		frame.user = name.split("@@")[0];
		frame.store = store();
		return frame;
	}

	public void resetContext(String user, String password, String vault, String role, String site) {
		this.user = user;
		this.password = password;
	}

	/** Disconnects; an open transaction is aborted. */
	public void shutdown() throws MatrixException {
		if (store != null && snapshot != null) {
			store.abort(this);
		}
		store = null;
	}

	Store store() throws MatrixException {
		if (store == null) {
			throw new MatrixException("Error: context is not connected");
		}
		return store;
	}

	/** Used by the ContextUtil stand-in: keeps the current user and switches to another. */
	public void pushUser(String newUser, String newPassword) {
		pushedUsers.push(new String[] { user, password });
		user = newUser;
		password = newPassword;
	}

	/** Used by the ContextUtil stand-in: switches back to the kept user. */
	public void popUser() {
		String[] previous = pushedUsers.pop();
		user = previous[0];
		password = previous[1];
	}
}
