package com.app.android.minjieprint.tool;

import android.text.TextUtils;

import com.app.android.minjieprint.manager.Config;

/**
 * Wraps android.util.Log and prefixes each message with the caller's class, method and line.
 */
public final class Log {
	private static final String TAG="test";
	/**
	 * Starts true and the static block only ever sets true, so logging stays on for every
	 * Config.curVersion.
	 */
	private static boolean logEnabled=true;
	static {
		if(Config.curVersion==Config.IS_ALPHA ||
				Config.curVersion==Config.IS_BATE ||
				Config.curVersion==Config.IS_PREVIEW) {
			logEnabled = true;
		}
	}
	/**
	 * Send a {@link android.util.Log#WARN} log message.
	 *
	 * @param message
	 *            The message you would like to log.
	 */
	public static void w(String message) {
		if (logEnabled)
			android.util.Log.w(TAG, getLocation() + message);
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message.
	 *
	 * @param logTag
	 *            Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like to log.
	 */
	public static void w(String logTag, String message) {
		if (logEnabled)
			android.util.Log.w(logTag, getLocation() + message);
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message and log the exception.
	 *
	 * @param logTag
	 *            Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param message
	 *            The message you would like to log.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(String logTag, String message, Throwable tr) {
		if (logEnabled)
			android.util.Log.w(logTag, getLocation() + message, tr);
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message and log the method's line.
	 */
	public static void w() {
		if (logEnabled)
			android.util.Log.w(TAG, getLocation());
	}

	/**
	 * Writes at verbose level, not debug.
	 */
	public static void d() {
		if (logEnabled)
			android.util.Log.v(TAG, getLocation());
	}

	public static void d(String message) {
		if (logEnabled)
			android.util.Log.d(TAG, getLocation() + message);
	}

	public static void d(String logTag, String message) {
		if (logEnabled)
			android.util.Log.d(logTag, getLocation() + message);
	}

	public static void d(String logTag, String message, Throwable tr) {
		if (logEnabled)
			android.util.Log.d(logTag, getLocation() + message, tr);
	}

	public static void i(String message) {
		if (logEnabled)
			android.util.Log.i(TAG, getLocation() + message);
	}

	public static void i(String logTag, String message) {
		if (logEnabled) {
			// split long messages into 4000-character chunks
			if (message.length() > 4000) {
				for (int i = 0; i < message.length(); i += 4000) {
					if (i + 4000 < message.length())
							android.util.Log.i(logTag, getLocation() + message.substring(i, i + 4000));
					else
						android.util.Log.i(logTag, getLocation() + message.substring(i, message.length()));

				}
			} else
				android.util.Log.i(logTag, getLocation() + message);

		}
	}

	public static void i() {
		if (logEnabled)
			android.util.Log.i(TAG, getLocation());
	}

	public static void e(String message) {
		if (logEnabled)
			android.util.Log.e(TAG, getLocation() + message);
	}

	public static void e(String message, Throwable tr) {
		if (logEnabled)
			android.util.Log.e(TAG, getLocation() + message, tr);
	}

	public static void e(String logTag, String message) {
		if (logEnabled)
			android.util.Log.e(logTag, getLocation() + message);
	}

	public static void e(String logTag, String message, Throwable tr) {
		if (logEnabled)
			android.util.Log.e(logTag, getLocation() + message, tr);
	}

	public static void e(Throwable tr) {
		if (logEnabled)
			android.util.Log.e(TAG, getLocation(), tr);
	}

	public static void e() {
		if (logEnabled)
			android.util.Log.e(TAG, getLocation());
	}

	public static void v(String logTag, String message, Throwable tr) {
		if (logEnabled)
			android.util.Log.v(logTag, getLocation() + message, tr);
	}
	public static void v(String logTag, String message) {
		if (logEnabled)
			android.util.Log.v(logTag, getLocation() + message);
	}
	public static void v(String message) {
		// No location prefix is added here.
		if (logEnabled)
			android.util.Log.v(TAG, message);
	}

	// Returns "[Class:method:line]: " of the first caller outside this class.
	private static String getLocation() {
		final String className = Log.class.getName();
		final StackTraceElement[] traces = Thread.currentThread()
				.getStackTrace();
		boolean found = false;
		// Skips frames until the first one from this class, then returns the first later frame
		// whose class name does not start with Log's. Nested classes of Log are skipped too.
		for (StackTraceElement trace : traces) {
			try {
				if (found) {
					if (!trace.getClassName().startsWith(className)) {
						// A frame whose class cannot be loaded is skipped and the walk goes on.
						Class<?> clazz = Class.forName(trace.getClassName());
						return "[" + getClassName(clazz) + ":"
								+ trace.getMethodName() + ":"
								+ trace.getLineNumber() + "]: ";
					}
				} else if (trace.getClassName().startsWith(className)) {
					found = true;
					continue;
				}
			} catch (ClassNotFoundException e) {
			}
		}

		// Used when no caller outside this class is on the stack.
		return "[]: ";
	}

	/**
	 * Anonymous classes have an empty simple name, so the nearest named enclosing class is used.
	 * For example, a Runnable inside ClientThread logs as ClientThread; with no named class left
	 * the result is "".
	 */
	private static String getClassName(Class<?> clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}

			return getClassName(clazz.getEnclosingClass());
		}

		return "";
	}
}
