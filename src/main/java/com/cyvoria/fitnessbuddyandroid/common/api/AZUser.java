/*
 * Keeps the signed-in account's id, name, token and two flags in the shared preferences file named
 * by R.string.PREFS_NAME. Each accessor opens that file anew, and each setter writes with commit,
 * which blocks until the write is done. Login state rests on the token alone: a non-empty stored
 * token means logged in. logout clears the Facebook token keys and active session only when the
 * social-network flag is set. It then empties the token and name and clears the stored program
 * through ProgramEngine, leaving the user id, the social-network flag and autosync as they were.
 */
package com.cyvoria.fitnessbuddyandroid.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.Session;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.ProgramEngine;

public class AZUser {

	public static String getUserID(Context context) {
		
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		// "-1" comes back when no id was ever stored, so callers get a string, not null, from this
		// default.
		return mPrefs.getString("account.userid", "-1");
	}
	
	public static void setUserID(String uid, Context context) {
		
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putString("account.userid", uid);
		mEditor.commit();
	}
	
	public static String getUserName(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		return mPrefs.getString("account.username", "");
	}
	
	public static void setUserName(String userName, Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putString("account.username", userName);
		mEditor.commit();
	}
	
	public static String getToken(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		return mPrefs.getString("account.token", "");
	}
	
	public static void setToken(String token, Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putString("account.token", token);
		mEditor.commit();
	}
	
	// Preference keys of the stored Facebook session token
	private static final String FB_ACCESS_TOKEN = "FBAccessTokenKey";
	private static final String FB_ACCESS_EXPIRY = "FBExpirationDateKey";
	
	public static Boolean isSocialNetworkLogin(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		return mPrefs.getBoolean("account.socialnetwork", false);
	}
	
	public static void setSocialNetworkLogin(Boolean socialnetwork, Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean("account.socialnetwork", socialnetwork);
		mEditor.commit();
	}
	
	public static Boolean autoSync(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		return mPrefs.getBoolean("account.autosync", false);
	}
	
	public static void setAutoSync(Boolean autoSync, Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean("account.autosync", autoSync);
		mEditor.commit();
	}
	
	

	public static Boolean isLoggedIn(Context context) {
		
		// An empty token, which is both getToken's default and what logout stores, means logged
		// out. Any non-empty token counts as logged in, with no check against the server.
		if(getToken(context).length() > 0)
		{
			return true;
		}
		
		return false;
		
	}

	public static void logout(Context context) {
		
		// This flag is not reset here, so it stays true after logout until setSocialNetworkLogin
		// is called again.
		if(isSocialNetworkLogin(context)){
		SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
	
		// delete the social network tokens
	    mEditor.remove(FB_ACCESS_TOKEN);
	    mEditor.remove(FB_ACCESS_EXPIRY);
	    mEditor.commit();
	    
	    // With no active session there is nothing to close. Otherwise the session is closed and
	    // its cached token information cleared.
	    Session session = Session.getActiveSession();
	    if (session != null) {
	        session.closeAndClearTokenInformation();
	    }
		}
		
		// delete user token
	    setToken("", context);
	    // Empty strings are stored rather than the keys removed, so getToken and getUserName
	    // return "" and isLoggedIn turns false. The user id is kept.
	    setUserName("", context);
	    
	    // clear the stored program
	    ProgramEngine.getInstance().clearProgram(context);

	}
}
