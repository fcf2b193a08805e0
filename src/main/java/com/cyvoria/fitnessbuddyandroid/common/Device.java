/*
 * Static helpers that report device and app identity: Android ID, app version, package name,
 * model, locale and screen metrics, plus a settings URL built from them. Display metrics are
 * cached in a static field the first time a non-null Activity is passed and reused after that.
 * Private helpers generate a SHA-1-based random ID and store it either in a file or in
 * SharedPreferences.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class Device {
	 
	private static DisplayMetrics displayMetrics;
    private static String sID = null;
    private static final String INSTALLATION = "AZUMIO-INSTALLATION";
    private static final String EXTRAS = "DEVICE_EXTRA";
	private static final String EXTRAS_UUID = "DEVICE_UUID";
	public static int LDPI = 120;
	public static int MDPI = 160;
	public static int HDPI = 240;
	public static int XHDPI = 320;
    
    /**
     * Returns Settings.Secure.ANDROID_ID. The method is synchronized on the class.
     */
    public synchronized static String id(Context context) {
    	return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * True only when the string parses as a UUID. A 40-character hex digest from generate has no
     * dashes, so it fails this check.
     */
    private static boolean isValid(String id) {
    	boolean valid = false;
    	try {
    		UUID.fromString(id);
    		valid = true;
    	} catch(Exception ex) {
    		valid = false;
    	}
    	return valid;
    }
    
    private static String generate() {
    	String id;
        
        try {
        	// Hashes a random UUID plus the current time into 40 lowercase hex characters. If
        	// hashing throws, it falls back to a plain UUID string.
        	id = SHA1(UUID.randomUUID().toString() + "|ts:" + System.currentTimeMillis());
        } catch (Exception e) {
        	e.printStackTrace();
            id = UUID.randomUUID().toString();
        }
        
        return id;
    	
    }
    
    /**
     * If an ID is already stored, that value is returned and the argument is ignored; otherwise
     * the argument is stored. The first stored ID therefore wins.
     */
    private static String toPreferences(Context context, String id) {
    	SharedPreferences pref = context.getSharedPreferences(EXTRAS, 0);
    	
    	if(pref.contains(EXTRAS_UUID)) {
    		id = pref.getString(EXTRAS_UUID, null);
    	} else {
    		pref.edit().putString(EXTRAS_UUID, id).commit();
    	}
    	
    	return id;
    }
    
    private static void removePreferences(Context context) {
    	SharedPreferences.Editor spe = context.getSharedPreferences(EXTRAS, 0).edit();
    	spe.clear();
    	spe.commit();
    }
    
    private static String fromPreferences(Context context) {
    	SharedPreferences pref = context.getSharedPreferences(EXTRAS, 0);
    	return pref.getString(EXTRAS_UUID, null);
    }
    
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The array is sized from the file length cast to int, and readFully fills it completely
        // or throws.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static String writeInstallationFile(File installation, String _sID) throws IOException {
        
    	// A null ID is replaced with a freshly generated one before the file is overwritten.
    	if(_sID == null) {
    		_sID = generate();
    	}
    	
    	FileOutputStream out = new FileOutputStream(installation);
        out.write(_sID.getBytes());
        out.close();
        
        return _sID;
    }
    
    private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        int halfbyte;
        int two_halfs;
        
        for (byte b : data)
        {
	        // Each byte yields its high nibble, then its low nibble, because the do-while runs
	        // twice (two_halfs 0, then 1). For example, 0x3F becomes "3f". The 0x0F masks keep
	        // values in 0–15 even for negative bytes.
	        halfbyte = (b >>> 4) & 0x0F;
	        two_halfs = 0;
	        do 
	        { 
	            if ((0 <= halfbyte) && (halfbyte <= 9)) 
	                buf.append((char) ('0' + halfbyte)); 
	            else 
	                buf.append((char) ('a' + (halfbyte - 10))); 
	            halfbyte = b & 0x0F; 
	        } while(two_halfs++ < 1); 
        }
        return buf.toString(); 
    } 
    
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {  
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1"); 
        // ISO-8859-1 encodes one byte per char, so text.length() matches the byte count.
        // Characters outside that charset become '?'.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest(); 
        return convertToHex(sha1hash); 
    }
    
    public static String version(Context context) {
    	String version;
    	
    	try {
    		// Any failure, including an unknown package, yields an empty string.
    		version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		version = "";
    	}
    	
    	return version;
    }
    
    public static String packageName(Context context) {
    	return context.getPackageName();
    }

	public static int screenDpi(Activity act)
	{
		initMetrics(act);
		return displayMetrics.densityDpi;
	}
	
	/**
	 * <p>
	 * Initializes the display metrics for the context passed as a parameter
	 * </p>
	 */
	public static void initMetrics(Activity act)
	{
		// Metrics are filled only once, so later Activities are ignored. If the first call passes
		// null, displayMetrics stays null and the getters throw NullPointerException.
		if (displayMetrics == null && act != null)
		{
			displayMetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
	}
	  /**
	   * <p>
	   * Returns the current display width in pixels for the device
	   * </p>
	   *
	   * @return current display width in pixels
	   */
	  public static int getScreenWidth(Activity act) {
	    initMetrics(act);

	    return displayMetrics.widthPixels;
	  }

	  /**
	   * <p>
	   * Returns the current display height in pixels for the device
	   * </p>
	   *
	   * @return current display height in pixels
	   */
	  public static int getScreenHeight(Activity act) {
	    initMetrics(act);

	    return displayMetrics.heightPixels;
	  }
	  
	  
	  public static String getModel()
	  {
		  return Build.MODEL;
	  }
	  
	  public static String getLocale()
	  {
		  return Locale.getDefault().toString();
	  }
	  
	public static String getSettingURL(Context context)
	{
		// Only the model is URL-encoded, using the platform default charset. The other values are
		// appended as they are before the string goes through Globals.serverURL.
		return Globals.serverURL("http://www.pulseapp.example/api/android/settings?id="+ id(context) + "&version="+ version(context) +"&app="+ packageName(context) + "&model="+ URLEncoder.encode(getModel()) + "&locale=" + getLocale());
	}
}
