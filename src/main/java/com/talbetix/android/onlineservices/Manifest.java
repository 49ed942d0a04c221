package com.talbetix.android.onlineservices;

/**
 * Holds the fully qualified name of the C2D_MESSAGE permission as a constant.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE   = "com.talbetix.android.onlineservices.permission.C2D_MESSAGE";
	}
}
