/*
 * Wraps android.util.Log in a shared singleton that prefixes every tag with "BMI: " and filters
 * messages by one static minimum level. Each constructor makes a test Log.i call; if it throws,
 * output goes to System.out instead and every level is logged. Because logLevel and the fallback
 * flag are static, setLoggingLevel, the level constructor and getInstance(level) change filtering
 * for every holder of a Logging object.
 */
package com.talbetix.android.onlineservices.utility;

import android.util.Log;

public class Logging {
	
	/**
	 * Set by each constructor from its test Log.i call; true means print to standard output and
	 * skip level filtering.
	 */
	private static boolean usingAndroidStubLibrary = false;
	private static Logging instance;
	/**
	 * Priority constants for the logging methods.
	 */
	public final int VERBOSE = 2;
	/**
	 * These match the android.util.Log priority numbers, so they compare directly with logLevel.
	 */
	public final int DEBUG = 3;
	public final int INFO = 4;
	public final int WARN = 5;
	public final int ERROR = 6;
	
	/**
	 * Minimum priority that passes isLoggable; with the default ERROR (6) only e calls log, since
	 * w at 5 fails 6 <= 5.
	 */
	private static int logLevel = Log.ERROR;
	
	private static String TAG_PREFIX = "BMI: ";

	public Logging() {
		super();
		try {
			//Check if the library is Android stub library or real library
			Log.i("Logging","Testing for onlineservices stub library...");
			usingAndroidStubLibrary = false;
		} catch (Exception e) {
			//calling the system out statements instead.
			usingAndroidStubLibrary = true;
		}
	}
	
	public Logging(int level) {
		logLevel = level;
				
		try {
			//Check if the library is Android stub library or real library
			Log.i("Logging","Testing for onlineservices stub library...");
			usingAndroidStubLibrary = false;
		} catch (Exception e) {
			//calling the system out statements instead.
			usingAndroidStubLibrary = true;
		}
	}
	
	public void setLoggingLevel(int level) {
		logLevel = level;
	}

	/**
	 * Each level method prefixes the tag, then logs through Log or System.out; when filtered out
	 * it writes nothing and returns its own level constant instead of Log's result.
	 */
	public int v(String tag, String msg) {
		tag = prefixTag(tag);

		if (isLoggable(tag, VERBOSE)) {
			if (!usingAndroidStubLibrary && (isLoggable(tag, VERBOSE)))
				return Log.v(tag, msg);
			else {
				return logSystemOut(tag, msg, VERBOSE);
			}
		} else {
			return VERBOSE;
		}
	}

	public int v(String tag, String msg, Throwable tr) {
		tag = prefixTag(tag);

		if (isLoggable(tag, VERBOSE)) {
			if (!usingAndroidStubLibrary)
				return Log.v(tag, msg, tr);
			else {
				return logSystemOut(tag, msg,tr, VERBOSE);
			}
		} else {
			return VERBOSE;
		}
	}

	public int d(String tag, String msg) {
		tag = prefixTag(tag);

		if (isLoggable(tag, DEBUG)) {
			if (!usingAndroidStubLibrary && (isLoggable(tag, DEBUG))) {
				return Log.d(tag, msg);
			} else {
				return logSystemOut(tag, msg, DEBUG);
			}
		} else {
			return DEBUG;
		}
	}

	public int d(String tag, String msg, Throwable tr) {
		tag = prefixTag(tag);

		if (isLoggable(tag, DEBUG)) {
			if (!usingAndroidStubLibrary) {
				return Log.d(tag, msg, tr);
			} else {
				return logSystemOut(tag, msg,tr, DEBUG);
			}
		} else {
			return DEBUG;
		}
	}

	public int i(String tag, String msg) {
		tag = prefixTag(tag);

		if (isLoggable(tag, INFO)) {
			if (!usingAndroidStubLibrary && (isLoggable(tag, INFO))) {
				return Log.i(tag, msg);
			} else {
				return logSystemOut(tag, msg, INFO);
			}
		} else {
			return INFO;
		}
	}

	public int i(String tag, String msg, Throwable tr) {
		tag = prefixTag(tag);

		if (isLoggable(tag, INFO)) {
			if (!usingAndroidStubLibrary) {
				return Log.i(tag, msg, tr);
			} else {
				return logSystemOut(tag, msg,tr, INFO);
			}
		} else {
			return INFO;
		}
	}

	public int w(String tag, String msg) {
		tag = prefixTag(tag);

		if (isLoggable(tag, WARN)) {
			if (!usingAndroidStubLibrary) {
				return Log.w(tag, msg);
			} else {
				return logSystemOut(tag, msg, WARN);
			}
		} else {
			return WARN;
		}
	}

	public int w(String tag, String msg, Throwable tr) {
		tag = prefixTag(tag);

		if (isLoggable(tag, WARN)) {
			if (!usingAndroidStubLibrary) {
				return Log.w(tag, msg, tr);
			} else {
				return logSystemOut(tag, msg,tr, WARN);
			}
		} else {
			return WARN;
		}
	}

	/**
	 * The fallback prints an empty message before the stack trace, since this overload takes none.
	 */
	public int w(String tag, Throwable tr) {
		tag = prefixTag(tag);
		String msg = "";

		if (isLoggable(tag, WARN)) {
			if (!usingAndroidStubLibrary) {
				return Log.w(tag, tr);
			} else {
				return logSystemOut(tag, msg,tr, WARN);
			}
		} else {
			return WARN;
		}
	}

	public int e(String tag, String msg) {
		tag = prefixTag(tag);

		if (isLoggable(tag, ERROR)) {
			if (!usingAndroidStubLibrary) {
				return Log.e(tag, msg);
			} else {
				return logSystemOut(tag, msg, ERROR);
			}
		} else {
			return ERROR;
		}
	}


	public int e(String tag, String msg, Throwable tr) {
		tag = prefixTag(tag);

		if (isLoggable(tag, ERROR)) {
			if (!usingAndroidStubLibrary) {
				return Log.e(tag, msg, tr);
			} else {
				return logSystemOut(tag, msg,tr, ERROR);
			}
		} else {
			return ERROR;
		}
	}

	/**
	 * The tag is not consulted; only the static fallback flag and logLevel decide.
	 */
	public boolean isLoggable(String tag, int level) {
		// same behaviour as for android library except if using android stub.
		// Will log everything!!
		return (usingAndroidStubLibrary || (logLevel <= level));
	}

	/**
	 * Unlike the level methods, println adds no tag prefix and applies no level filter.
	 */
	public int println(int priority, String tag, String msg) {
		
		if(!usingAndroidStubLibrary) {
			return Log.println(priority, tag, msg);
		}
		else {
			return logSystemOut(tag, msg, priority);
		}
		
	}

 
	private int logSystemOut(String tag, String msg, int returnVal) {
		System.out.println("Tag: " + tag + " MSG: " + msg);
		return returnVal;
	}
	
	/**
	 * tr must be non-null, as printStackTrace is called on it directly.
	 */
	private int logSystemOut(String tag, String msg, Throwable tr, int returnVal) {
		System.out.println("Tag: " + tag + " MSG: " + msg);
		tr.printStackTrace();
		return returnVal;
	}
	
	private String prefixTag(String tag){
		return TAG_PREFIX + tag;
	}


	/**
	 * The first call creates the instance at the given level; later calls with another level
	 * overwrite the shared logLevel, so the last caller's level applies to everyone.
	 */
	public static Logging getInstance(int level) {
		if (instance == null) {
			instance = new Logging(level);
		} else if (level != logLevel){
			logLevel = level;
		}
		return instance;
	}
	

	/**
	 * Leaves the current level untouched; a first call here keeps the default ERROR.
	 */
	public static Logging getInstance() {
		if (instance == null) {
			instance = new Logging();
		}
		return instance;
	}
}
