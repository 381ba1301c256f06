/*
 * Holds the app-specific permission name for receiving cloud-to-device messages.
 */
package com.ralratia.www;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ralratia.www.permission.C2D_MESSAGE";
	}
}
