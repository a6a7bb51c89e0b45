/*
 * Holds the package's custom permission name as a string constant.
 */
package com.norromex.tencube;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE = "com.norromex.tencube.permission.JPUSH_MESSAGE";
	}
}
