/*
 * Keeps the user's age, gender, date of birth and height in one process-wide instance and copies
 * them to and from the app's private SharedPreferences file named by the PREFS_NAME resource.
 * Callers get it via getInstance(), fill it with load, edit it through the setters and persist it
 * with save. Edits stay in memory until save runs.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvoria.fitnessbuddyandroid.R;

public class UserProfile {
	
	private static UserProfile sharedInstance;
	public static void setSharedInstance(UserProfile sharedInstance) {
		UserProfile.sharedInstance = sharedInstance;
	}

	int age;
	int gender;
	long dob;
	String height;
	
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public long getDob() {
		return dob;
	}
	public void setDob(long dob) {
		this.dob = dob;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	
	/**
	 * Built lazily on the first call, or again after setSharedInstance(null).
	 */
	public static UserProfile getInstance() {
		if (sharedInstance == null){
			sharedInstance = new UserProfile();
		}
		return sharedInstance;
	}
	
	private UserProfile(){
		
	}
	
	/**
	 * Stored values replace every field; keys that were never saved give age 0, gender -1 and an
	 * empty height.
	 */
	public UserProfile load(Context c){
		
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), android.content.Context.MODE_PRIVATE);

		age = prefs.getInt("profile.age", 0);
		gender = prefs.getInt("profile.gender",-1);
		height = prefs.getString("profile.height", "");
		//default date of birth is 1900-01-01 00:00 UTC
		dob = prefs.getLong("profile.DOB", -2208988800000L);
		
		return sharedInstance;
	}
	
	public void save(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("profile.age", age);
		editor.putInt("profile.gender", gender);
		editor.putString("profile.height", height);
		editor.putLong("profile.DOB", dob);
		// commit writes synchronously before save returns.
		editor.commit();
	}
	
	
}
