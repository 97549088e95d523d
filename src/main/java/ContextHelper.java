/*
 * Lazily finds the ContextUtil class and its pushContext and popContext methods by reflection,
 * then calls them through two static wrappers. The first wrapper call does the lookup under
 * double-checked locking on the volatile class field. Any failure, whether in the lookup or in the
 * call, is wrapped in ContextHelperException.
 */
import java.lang.reflect.Method;

import matrix.db.Context;

public class ContextHelper {
	private static volatile Class<?> contextUtilClazz = null;
	private static volatile Method pushContextMethod = null;
	private static volatile Method popContextMethod = null;
	
	static class ContextHelperException extends Exception {
		private static final long serialVersionUID = 1L;

		ContextHelperException(String message) {
			super(message);
		}
		
		ContextHelperException(Exception e) {
			super(e);
		}
	};

	// Look up ContextUtil pushContext and popContext once via reflection
	private static void initIfNeeded() throws ContextHelperException {
		if (contextUtilClazz == null) {
			synchronized (ContextHelper.class) {
				if (contextUtilClazz == null) {
					Class<?> clazz = null;
					try {
						clazz = Class.forName("com.matrixone.apps.domain.util.ContextUtil");
						pushContextMethod = clazz.getMethod("pushContext", Context.class, String.class, String.class, String.class);
						popContextMethod = clazz.getMethod("popContext", Context.class);
					} catch (Exception e) {
						throw new ContextHelperException(e);
					}
					// The class field is set only after both Method fields are stored, so a thread
					// that sees it non-null finds both handles ready; if the lookup throws, it
					// stays null and the next call retries.
					contextUtilClazz = clazz;
				}
			}
		}
	}
	
	public static void pushContext(Context context, String user, String pwd, String role) throws ContextHelperException {
		initIfNeeded();
		try {
			// Context.class is passed as the target object, which Method.invoke ignores only when
			// the method is static.
			pushContextMethod.invoke(Context.class, context, user, pwd, role);		
		} catch (Exception e) {
			throw new ContextHelperException(e);
		}
	}
	
	public static void popContext(Context context) throws ContextHelperException {
		initIfNeeded();
		try {
			popContextMethod.invoke(Context.class, context);
		} catch (Exception e) {
			throw new ContextHelperException(e);
		}
	}
}
