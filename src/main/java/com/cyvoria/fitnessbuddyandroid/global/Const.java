/*
 * Holds app-wide constants and mutable static fields that any class can read or overwrite as
 * shared global state. It covers EXIF orientation codes, a gallery photo size, screen identifiers,
 * login preference keys and request codes, and nothing here synchronizes access to the non-final
 * fields.
 */
package com.cyvoria.fitnessbuddyandroid.global;

import android.graphics.Bitmap;

public class Const {

	public static class EXIF_ORIENTATION_CODES{
		/**
		 * These values follow the standard EXIF orientation tag, where 3, 6 and 8 mean the image
		 * must be turned 180, 90 and 270 degrees to show upright.
		 */
		public static final int ORIENTATION_ROTATE_180 = 3;
		public static final int ORIENTATION_ROTATE_90 = 6;
		public static final int ORIENTATION_ROTATE_270 = 8;
	}
	public static class GALLERY_PHOTO_SIZE{
		public static final int PHOTO_WIDTH = 320;
		public static final int PHOTO_HEIGHT = 480;
	}
	public static class WEBURL{
		public static final int LOGINSCREEN = 1;
		public static final int HOMESCREEN = 2;
		public static final int CONTACTSCREEN = 3;
	}

	// Login Preference file..
	public static final String PREFS_NAME = "LoginPrefs";
	public static final String PREF_USERNAME = "username";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_CHECKED = "checked";
	public static String mhousedelete_id = "";
	public static int cameraFacing = 0;
	public static final int START_CAPTURE_IMAGE = 30;
	public static boolean mCameraActivityBoolean = false;
	public static Double toLat;
	public static Double toLong;
	public static int mCount = 0;
	public static int flag = 1;
	public static final int START_GALLERY_IMAGE = 41;
	public static Bitmap mbit = null;
}
