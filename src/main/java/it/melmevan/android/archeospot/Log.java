/*
 * Wraps android.util.Log under the single tag "ArcheoSpot" and prefixes each message with the
 * class and method that called the wrapper. getCaller finds that class and method by reading the
 * current thread's stack trace.
 */
package it.melmevan.android.archeospot;

public class Log {

	private static final String LOGTAG = "ArcheoSpot";

	private static String[] getCaller() {
		String[] ret = { "-", "-" };
		
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// On Android, frames 0 to 3 are the stack retrieval, Thread.getStackTrace, getCaller and
		// the wrapper, so frame 4 is the caller. Shorter traces keep "-".
		if (stackTrace.length >= 5) {
			// Strips the package prefix, e.g. leaving "ArcheospotSpeaker" or
			// "database.ArcheospotPoint".
			ret[0] = stackTrace[4].getClassName().replaceAll("it.melmevan.android.archeospot.", "");
			ret[1] = stackTrace[4].getMethodName();
		}
		return ret;
	}

	// verbose logging is disabled
	public static void v(String msg) {
	}

	public static void w(String msg) {
			String[] caller = Log.getCaller();
			android.util.Log.w(LOGTAG, "[" + caller[0] + "][" + caller[1] + "] " + msg);
	}
	
	public static void e(String msg) {
			String[] caller = Log.getCaller();
			android.util.Log.e(LOGTAG, "[" + caller[0] + "][" + caller[1] + "] " + msg);
	}
	public static void e(Exception e) {
			String[] caller = Log.getCaller();
			android.util.Log.e(LOGTAG, "[" + caller[0] + "][" + caller[1] + "] " + e);
			// Also prints the full stack trace, which the single log line, made from the
			// exception's toString, lacks.
			e.printStackTrace();
	}
}
