/*
 * Holds weight, blood-pressure and heart-rate targets plus tag and rest-timer switches in one
 * process-wide instance and persists them. The numeric targets are read and written through the
 * Globals singleton. The four boolean switches live under their own keys in the private
 * SharedPreferences file named by PREFS_NAME. Callers get the instance from getInstance(), fill it
 * with load, change it through the setters, and call save to write both stores. Changes made in
 * between are held only in memory.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

public class UserSettings {

	private static UserSettings sharedInstance;
	public static void setSharedInstance(UserSettings sharedInstance) {
		UserSettings.sharedInstance = sharedInstance;
	}

	//Weight settings 
	float targetWT;
	boolean showTagsWT;
	
	public boolean isShowTagsWT() {
		return showTagsWT;
	}

	public void setShowTagsWT(boolean showTagsWT) {
		this.showTagsWT = showTagsWT;
	}

	public boolean isShowTagsBP() {
		return showTagsBP;
	}

	public void setShowTagsBP(boolean showTagsBP) {
		this.showTagsBP = showTagsBP;
	}

	//BP settings
	boolean showTagsBP;
	/**
	 * Each min/max pair is passed to and from Globals as the matching lower and upper value, for
	 * example minTargetSys with getSysLower and setSysLower.
	 */
	int minTargetSys;
	int minTargetDia;
	int minTargetHR;

	int maxTargetSys;
	int maxTargetDia;
	int maxTargetHR;

	
	public int getMinTargetSys() {
		return minTargetSys;
	}
	public void setMinTargetSys(int minTargetSys) {
		this.minTargetSys = minTargetSys;
	}
	public int getMinTargetDia() {
		return minTargetDia;
	}
	public void setMinTargetDia(int minTargetDia) {
		this.minTargetDia = minTargetDia;
	}
	public int getMinTargetHR() {
		return minTargetHR;
	}
	public void setMinTargetHR(int minTargetHR) {
		this.minTargetHR = minTargetHR;
	}
	public int getMaxTargetSys() {
		return maxTargetSys;
	}
	public void setMaxTargetSys(int maxTargetSys) {
		this.maxTargetSys = maxTargetSys;
	}
	public int getMaxTargetDia() {
		return maxTargetDia;
	}
	public void setMaxTargetDia(int maxTargetDia) {
		this.maxTargetDia = maxTargetDia;
	}
	public int getMaxTargetHR() {
		return maxTargetHR;
	}
	public void setMaxTargetHR(int maxTargetHR) {
		this.maxTargetHR = maxTargetHR;
	}
	public float getTargetWT() {
		return targetWT;
	}
	public void setTargetWT(float targetWT) {
		this.targetWT = targetWT;
	}
	
	//Workout settings
	boolean restTimer10sWarning;
	boolean autoRestTimer;
	public boolean isRestTimer10sWarning() {
		return restTimer10sWarning;
	}
	public void setRestTimer10sWarning(boolean restTimer10sWarning) {
		this.restTimer10sWarning = restTimer10sWarning;
	}
	public boolean isAutoRestTimer() {
		return autoRestTimer;
	}
	public void setAutoRestTimer(boolean autoRestTimer) {
		this.autoRestTimer = autoRestTimer;
	}
	
	
	/**
	 * Created lazily on the first call, or again after setSharedInstance(null).
	 */
	public static UserSettings getInstance() {
		if (sharedInstance == null){
			sharedInstance = new UserSettings();
		}
		return sharedInstance;
	}
	
	private UserSettings(){
		
	}
	
	/**
	 * Targets come from Globals, whose defaults are not set here, and each switch defaults to true
	 * when its key was never saved. Returns the shared instance so getInstance().load(c) can be
	 * chained.
	 */
	public UserSettings load(Context c){
		
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), android.content.Context.MODE_PRIVATE);

		targetWT = Globals.getInstance().getTargetWeight(c);
		
		minTargetSys = Globals.getInstance().getSysLower(c);
		maxTargetSys = Globals.getInstance().getSysUpper(c);	
		minTargetDia = Globals.getInstance().getDiaLower(c);
		maxTargetDia = Globals.getInstance().getDiaUpper(c);
		minTargetHR = Globals.getInstance().getHrLower(c);
		maxTargetHR = Globals.getInstance().getHrUpper(c);
		// These keys must match those in save exactly, or a saved switch reads back as its default
		// true.
		showTagsWT = prefs.getBoolean("setting.WT.showtags", true);
		showTagsBP = prefs.getBoolean("setting.BP.showtags", true);
		autoRestTimer = prefs.getBoolean("setting.workout.resttimer",true);
		restTimer10sWarning = prefs.getBoolean("setting.workout.10swarning",true); 
		
		return sharedInstance;
	}
	
	/**
	 * Targets go through Globals first, then the four switches are committed in a separate editor
	 * batch of their own.
	 */
	public void save(Context c) {
		Globals.getInstance().setTargetWeight(c, targetWT);
		Globals.getInstance().setSysLower(c, minTargetSys);
		Globals.getInstance().setSysUpper(c, maxTargetSys);
		Globals.getInstance().setDiaLower(c, minTargetDia);
		Globals.getInstance().setDiaUpper(c, maxTargetDia);
		Globals.getInstance().setHrLower(c, minTargetHR);
		Globals.getInstance().setHrUpper(c, maxTargetHR);
		
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("setting.WT.showtags", showTagsWT);
		editor.putBoolean("setting.BP.showtags", showTagsBP);
		editor.putBoolean("setting.workout.resttimer",autoRestTimer);
		editor.putBoolean("setting.workout.10swarning",restTimer10sWarning);
		// commit writes synchronously, so the switches are stored by the time save returns.
		editor.commit();
	}
	
	
}
