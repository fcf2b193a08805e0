/*
 * Compile-time constants grouped into nested classes for build flags, server settings, logging and
 * default social-sharing text. Static final strings and primitives are inlined into the code that
 * uses them, so changing one requires recompiling that code.
 */
package com.cyvoria.fitnessbuddyandroid.common;

public class Config {
	public static class Build {
		public static final boolean DEBUG = true;
	}
	
	public class App {
		public static final String PACKAGE  = "com.azumio.android.common";
		
		public static final String SERVER   = "api.vendor.example";
		public static final String HTTP_PROTOCOL   = "http";
		public static final String ENDPOINT = "v2";
	}
	
	public class Log {
		public static final String  TAG          = "AndroidCommon";
		public static final boolean EXCEPTIONS   = true; // Log all exceptions
		public static final int     LEVEL        = 2;
	}
	
	public class Social {
		public static final String DEFAULT_GENERAL      = "Vendor - The Mobile Health Revolution Has Begun";
		public static final String DEFAULT_TWITTER      = "http://vendor.example";
		public static final String DEFAULT_FACEBOOK     = "http://vendor.example";
	}
}
