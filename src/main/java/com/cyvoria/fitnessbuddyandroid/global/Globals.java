/*
 * Shared helper object for the app. It builds server URLs and can point them at another host,
 * formats and parses dates, converts between measurement units, maps time zone names to numeric
 * ids, and loads, scales and saves bitmaps. It also reads and writes settings in the one
 * SharedPreferences file named by R.string.PREFS_NAME. getInstance lazily creates a single
 * instance; init must run before the methods that use the stored application context (the sync and
 * last-sync accessors, getAccountId, the int-resource date overloads and getUTCFormateDateMilli).
 * The lazily built timeZones map is shared by getTimeZoneValue, getTimeZoneNameFromID and
 * getTimeZone, which feeds the time zone overload of getFormatedDateString. The target weight is
 * stored in kilograms and converted on the way in and out according to the weight unit setting.
 */
package com.cyvoria.fitnessbuddyandroid.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the one instance from getInstance plus the static application context, so
 * every caller sees the same settings and the same time zone map.
 */
public class Globals {
	
	/**
	 * Stays null until the first getInstance call creates the object; after that the same instance
	 * is returned for the life of the process.
	 */
	private static Globals sharedInstance = null;
	
	/**
	 * Every URL_* constant is built from this host. getFBImagesURL and getFBVideoURL spell the
	 * host out in their own literals, so changing HOST alone leaves those two URLs as they are.
	 */
	public static final String HOST = "static.appsite.example";
	public static final String URL_SITE = "http://" + HOST;
	/**
	 * These constants hold the default host; serverURL rewrites their scheme and host when the
	 * override property is set.
	 */
	public static final String URL_SYNC_LOGIN = URL_SITE + "/services/login";
	public static final String URL_SYNC_CLIENT = URL_SITE + "/services/sync-data-client";
	public static final String URL_SYNC_SERVER = URL_SITE + "/services/sync-data-server";
	
	// the one setting that points every server URL at another server (stubs/server/server.py on this machine):
	// the system property "fitnessbuddy.server" ("http://127.0.0.1:PORT") takes the place of a URL's scheme and host
	public static String serverURL(String url) {
		// System.getProperty returns null when the property is unset, and the URL then comes back
		// unchanged.
		String server = System.getProperty("fitnessbuddy.server");
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}
	
	// one CSV field: quoted, with its quotes doubled, when it holds a comma, a quote or a line break
	public static String csvField(Object value) {
		// String.valueOf turns null into the text "null", so a null value writes those four
		// letters rather than an empty field.
		String text = String.valueOf(value);
		if (text.contains(",") || text.contains("\n") || text.contains("\r") || text.contains("\"")) {
			// Quotes are doubled before wrapping, so a,"b becomes "a,""b". A reader that follows
			// the usual CSV rules gets the original text back.
			return "\"" + text.replace("\"", "\"\"") + "\"";
		}
		// Any other text is returned untouched, including leading and trailing spaces.
		return text;
	}
	
	// closes a stream on a finally path, where a failed close has nothing left to undo
	public static void closeQuietly(Closeable c) {
		// A null is accepted so a finally block can pass a stream whose open call failed before it
		// was assigned.
		if (c == null) return;
		// Only IOException is swallowed; a runtime exception thrown by close still propagates to
		// the caller.
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	
	
	/**
	 * Pattern letters follow SimpleDateFormat: HH is the 24-hour clock, so "2024-01-05 17:30:00"
	 * parses as 5:30 pm.
	 */
	public static final String date_format_from_server = "yyyy-MM-dd HH:mm:ss";
	/**
	 * getUTCFormateDateMilli reads the pattern from the resource R.string.date_format_milli, not
	 * from this constant.
	 */
	public static final String date_format_milli = "MMM dd, yyyy HH:mm:ss.SSS";
	public static final String date_format_forum = "yyyy-MM-dd HH:mm";
	
	/**
	 * Protected, so objects come from getInstance or from a subclass rather than from new
	 * Globals() elsewhere.
	 */
	protected Globals() {}
	
	/**
	 * Null until initTimeZones first runs. The lookup methods check for null and build the map on
	 * demand.
	 */
	Map<String, String> timeZones = null;
	
	// the application context, for the settings and resources read without a caller's context
	private static Context appContext = null;
	
	public ArrayList<Map<String, Object>> exerciseLibrary1 = null;
	
	/**
	 * Keeps the application context rather than the caller's activity, so the static reference
	 * does not hold on to a screen. A later call replaces the stored context.
	 */
	public void init(Context c) {
		appContext = c.getApplicationContext();
	}
	
	/**
	 * Creates the instance on the first call only; each later call returns that same object.
	 */
	public static Globals getInstance() {
			if (sharedInstance == null)
			{
				sharedInstance = new Globals();
			}
			return sharedInstance;
	}
	
	/**
	 * format is a string resource id whose text is the pattern. It needs init to have run, since
	 * it resolves the id through the stored application context.
	 */
	public String getFormatedDateString(Date dt, int format)
	{
		// Android's DateFormat.format returns a CharSequence, hence the cast. It formats in the
		// device's default time zone.
		return (String) DateFormat.format(appContext.getString(format), dt);
	}
	
	/**
	 * timeZone can be a zone name such as "America/New_York", a numeric id from the table such as
	 * "148", or null or empty for the device zone. getTimeZone resolves all three forms.
	 */
	public String getFormatedDateString(Date dt, String format, String timeZone)
	{
		// A new formatter is built on each call with the default locale, so month and day names
		// follow the device language.
		SimpleDateFormat formater = new SimpleDateFormat(format);
		formater.setTimeZone(getTimeZone(timeZone));
		return formater.format(dt);
	}
	
	public String getFormatedDateString(Date dt, String format)
	{
		// Same as the overload above, but the pattern is given directly instead of through a
		// resource id.
		return (String) DateFormat.format(format, dt);
	}
	
	/**
	 * Returns null when parsing fails, after logging, so callers must check for null.
	 */
	public Date getDateFromString(String dateString, int format)
	{
		Date date = null;
		try {
		    // SimpleDateFormat is lenient by default, so an out-of-range day such as the 30th of
		    // February rolls over into March instead of failing.
		    SimpleDateFormat curFormater = new SimpleDateFormat(appContext.getString(format));
		    date = curFormater.parse(dateString);
		} 
		catch (Exception e) {
			Log.e("Error-Date", e.getMessage());
		}
		return date;
	}
	
	/**
	 * Same as the overload above, with the pattern given directly; the text is read in the
	 * device's default time zone.
	 */
	public Date getDateFromString(String dateString, String format)
	{
		Date date = null;
		try {
		    SimpleDateFormat curFormater = new SimpleDateFormat(format);
		    date = curFormater.parse(dateString);
		} 
		catch (Exception e) {
			Log.e("Error-Date", e.getMessage());
		}
		return date;
	}
	
	/**
	 * Random version 4 UUID in its 36-character text form, with hyphens.
	 */
	public String getUUID() {
		return UUID.randomUUID().toString();
	}
	
	public String getAccountId() {
		// Delegates to AZUser with the stored application context, so init must have run first.
		return AZUser.getUserID(appContext);
	}
	
	/**
	 * Returns "" when nothing was ever stored and also after logoutUser, which writes empty
	 * strings.
	 */
	public String getSyncUserName() {
		return getPrefs().getString("syncUserName", "");
	}
	
	public String getSyncPassword() {
		return getPrefs().getString("syncPassword", "");
	}
	
	public void setSyncUserName(String userName) {
		// commit writes to disk synchronously before returning, so a read right after sees the new
		// value.
		getPrefs().edit().putString("syncUserName", userName).commit();
	}
	
	public void setSyncPassword(String password) {
		getPrefs().edit().putString("syncPassword", password).commit();
	}
	
	/**
	 * The caller picks the key, so several sync streams can each keep their own marker. The
	 * default "0" is returned for a key that was never stored.
	 */
	public String getLastSync(String key) {
		return getPrefs().getString(key, "0");
	}
	
	public void setLastSync(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}
	
	/**
	 * Same file and mode as the Context-taking accessors below, so both groups read and write one
	 * set of keys.
	 */
	SharedPreferences getPrefs() {
		return appContext.getSharedPreferences(appContext.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
	}
	
	public String getUTCFormateDateMilli(Date dt)
	{
		// Formats with Android's DateFormat in the device's default zone; no time zone conversion
		// happens here.
		return getFormatedDateString(dt, R.string.date_format_milli);
	}
	
	/**
	 * c is used only to read the date_format pattern resource; the date is formatted in the
	 * device's default zone.
	 */
	public String getUTCFormateDate(Date localDate, Context c) {
		
		return (String) DateFormat.format(c.getString(R.string.date_format), localDate);
		
	}
	
	public Date convertToUTC(Date date, Context c){
		// Only the fields named in the date_format pattern survive the trip to text and back, so
		// finer parts such as milliseconds may be lost.
		SimpleDateFormat sourceFormat = new SimpleDateFormat(c.getString(R.string.date_format));
		sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Writes the UTC wall-clock reading of the instant as text.
		String parsed = sourceFormat.format(date); // Format it in UTC
		// Parses that UTC text back in the default zone, which shifts the instant by the device
		// offset. On a UTC+2 device, 14:00 local is 12:00 UTC, and the text "12:00" read as local
		// gives an instant two hours earlier. Returns null if the text does not parse.
		return getDateFromString(parsed, c.getString(R.string.date_format));
		
		
	}

	
	/**
	 * Overwrites both credentials with empty strings instead of removing the keys; the getters
	 * return "" in either case.
	 */
	public void logoutUser() {
		
		Globals.getInstance().setSyncUserName("");
		Globals.getInstance().setSyncPassword("");
	}
	
    /**
     * Maps each zone name to a numeric string id. Changing an id changes what getTimeZoneValue
     * returns and which name getTimeZoneNameFromID finds for it. Both spellings "Asia/Kathmandu"
     * and "Asia/Katmandu" are present, each with its own id.
     */
    void initTimeZones()
    {
    	timeZones = new HashMap<String, String>();
    	timeZones.put("Africa/Abidjan", "1");
    	timeZones.put("Africa/Accra", "2");
    	timeZones.put("Africa/Addis_Ababa", "3");
    	timeZones.put("Africa/Algiers", "4");
    	timeZones.put("Africa/Asmara", "5");
    	timeZones.put("Africa/Bamako", "6");
    	timeZones.put("Africa/Bangui", "7");
    	timeZones.put("Africa/Banjul", "8");
    	timeZones.put("Africa/Bissau", "9");
    	timeZones.put("Africa/Blantyre", "10");
    	timeZones.put("Africa/Brazzaville", "11");
    	timeZones.put("Africa/Bujumbura", "12");
    	timeZones.put("Africa/Cairo", "13");
    	timeZones.put("Africa/Casablanca", "14");
    	timeZones.put("Africa/Ceuta", "15");
    	timeZones.put("Africa/Conakry", "16");
    	timeZones.put("Africa/Dakar", "17");
    	timeZones.put("Africa/Dar_es_Salaam", "18");
    	timeZones.put("Africa/Djibouti", "19");
    	timeZones.put("Africa/Douala", "20");
    	timeZones.put("Africa/El_Aaiun", "21");
    	timeZones.put("Africa/Freetown", "22");
    	timeZones.put("Africa/Gaborone", "23");
    	timeZones.put("Africa/Harare", "24");
    	timeZones.put("Africa/Johannesburg", "25");
    	timeZones.put("Africa/Kampala", "26");
    	timeZones.put("Africa/Khartoum", "27");
    	timeZones.put("Africa/Kigali", "28");
    	timeZones.put("Africa/Kinshasa", "29");
    	timeZones.put("Africa/Lagos", "30");
    	timeZones.put("Africa/Libreville", "31");
    	timeZones.put("Africa/Lome", "32");
    	timeZones.put("Africa/Luanda", "33");
    	timeZones.put("Africa/Lubumbashi", "34");
    	timeZones.put("Africa/Lusaka", "35");
    	timeZones.put("Africa/Malabo", "36");
    	timeZones.put("Africa/Maputo", "37");
    	timeZones.put("Africa/Maseru", "38");
    	timeZones.put("Africa/Mbabane", "39");
    	timeZones.put("Africa/Mogadishu", "40");
    	timeZones.put("Africa/Monrovia", "41");
    	timeZones.put("Africa/Nairobi", "42");
    	timeZones.put("Africa/Ndjamena", "43");
    	timeZones.put("Africa/Niamey", "44");
    	timeZones.put("Africa/Nouakchott", "45");
    	timeZones.put("Africa/Ouagadougou", "46");
    	timeZones.put("Africa/Porto-Novo", "47");
    	timeZones.put("Africa/Sao_Tome", "48");
    	timeZones.put("Africa/Tripoli", "49");
    	timeZones.put("Africa/Tunis", "50");
    	timeZones.put("Africa/Windhoek", "51");
    	timeZones.put("America/Adak", "52");
    	timeZones.put("America/Anchorage", "53");
    	timeZones.put("America/Anguilla", "54");
    	timeZones.put("America/Antigua", "55");
    	timeZones.put("America/Araguaina", "56");
    	timeZones.put("America/Argentina/Buenos_Aires", "57");
    	timeZones.put("America/Argentina/Catamarca", "58");
    	timeZones.put("America/Argentina/Cordoba", "59");
    	timeZones.put("America/Argentina/Jujuy", "60");
    	timeZones.put("America/Argentina/La_Rioja", "61");
    	timeZones.put("America/Argentina/Mendoza", "62");
    	timeZones.put("America/Argentina/Rio_Gallegos", "63");
    	timeZones.put("America/Argentina/Salta", "64");
    	timeZones.put("America/Argentina/San_Juan", "65");
    	timeZones.put("America/Argentina/San_Luis", "66");
    	timeZones.put("America/Argentina/Tucuman", "67");
    	timeZones.put("America/Argentina/Ushuaia", "68");
    	timeZones.put("America/Aruba", "69");
    	timeZones.put("America/Asuncion", "70");
    	timeZones.put("America/Atikokan", "71");
    	timeZones.put("America/Bahia", "72");
    	timeZones.put("America/Bahia_Banderas", "73");
    	timeZones.put("America/Barbados", "74");
    	timeZones.put("America/Belem", "75");
    	timeZones.put("America/Belize", "76");
    	timeZones.put("America/Blanc-Sablon", "77");
    	timeZones.put("America/Boa_Vista", "78");
    	timeZones.put("America/Bogota", "79");
    	timeZones.put("America/Boise", "80");
    	timeZones.put("America/Cambridge_Bay", "81");
    	timeZones.put("America/Campo_Grande", "82");
    	timeZones.put("America/Cancun", "83");
    	timeZones.put("America/Caracas", "84");
    	timeZones.put("America/Cayenne", "85");
    	timeZones.put("America/Cayman", "86");
    	timeZones.put("America/Chicago", "87");
    	timeZones.put("America/Chihuahua", "88");
    	timeZones.put("America/Costa_Rica", "89");
    	timeZones.put("America/Cuiaba", "90");
    	timeZones.put("America/Curacao", "91");
    	timeZones.put("America/Danmarkshavn", "92");
    	timeZones.put("America/Dawson", "93");
    	timeZones.put("America/Dawson_Creek", "94");
    	timeZones.put("America/Denver", "95");
    	timeZones.put("America/Detroit", "96");
    	timeZones.put("America/Dominica", "97");
    	timeZones.put("America/Edmonton", "98");
    	timeZones.put("America/Eirunepe", "99");
    	timeZones.put("America/El_Salvador", "100");
    	timeZones.put("America/Fortaleza", "101");
    	timeZones.put("America/Glace_Bay", "102");
    	timeZones.put("America/Godthab", "103");
    	timeZones.put("America/Goose_Bay", "104");
    	timeZones.put("America/Grand_Turk", "105");
    	timeZones.put("America/Grenada", "106");
    	timeZones.put("America/Guadeloupe", "107");
    	timeZones.put("America/Guatemala", "108");
    	timeZones.put("America/Guayaquil", "109");
    	timeZones.put("America/Guyana", "110");
    	timeZones.put("America/Halifax", "111");
    	timeZones.put("America/Havana", "112");
    	timeZones.put("America/Hermosillo", "113");
    	timeZones.put("America/Indiana/Indianapolis", "114");
    	timeZones.put("America/Indiana/Knox", "115");
    	timeZones.put("America/Indiana/Marengo", "116");
    	timeZones.put("America/Indiana/Petersburg", "117");
    	timeZones.put("America/Indiana/Tell_City", "118");
    	timeZones.put("America/Indiana/Vevay", "119");
    	timeZones.put("America/Indiana/Vincennes", "120");
    	timeZones.put("America/Indiana/Winamac", "121");
    	timeZones.put("America/Inuvik", "122");
    	timeZones.put("America/Iqaluit", "123");
    	timeZones.put("America/Jamaica", "124");
    	timeZones.put("America/Juneau", "125");
    	timeZones.put("America/Kentucky/Louisville", "126");
    	timeZones.put("America/Kentucky/Monticello", "127");
    	timeZones.put("America/La_Paz", "128");
    	timeZones.put("America/Lima", "129");
    	timeZones.put("America/Los_Angeles", "130");
    	timeZones.put("America/Maceio", "131");
    	timeZones.put("America/Managua", "132");
    	timeZones.put("America/Manaus", "133");
    	timeZones.put("America/Marigot", "134");
    	timeZones.put("America/Martinique", "135");
    	timeZones.put("America/Matamoros", "136");
    	timeZones.put("America/Mazatlan", "137");
    	timeZones.put("America/Menominee", "138");
    	timeZones.put("America/Merida", "139");
    	timeZones.put("America/Mexico_City", "140");
    	timeZones.put("America/Miquelon", "141");
    	timeZones.put("America/Moncton", "142");
    	timeZones.put("America/Monterrey", "143");
    	timeZones.put("America/Montevideo", "144");
    	timeZones.put("America/Montreal", "145");
    	timeZones.put("America/Montserrat", "146");
    	timeZones.put("America/Nassau", "147");
    	timeZones.put("America/New_York", "148");
    	timeZones.put("America/Nipigon", "149");
    	timeZones.put("America/Nome", "150");
    	timeZones.put("America/Noronha", "151");
    	timeZones.put("America/North_Dakota/Center", "152");
    	timeZones.put("America/North_Dakota/New_Salem", "153");
    	timeZones.put("America/Ojinaga", "154");
    	timeZones.put("America/Panama", "155");
    	timeZones.put("America/Pangnirtung", "156");
    	timeZones.put("America/Paramaribo", "157");
    	timeZones.put("America/Phoenix", "158");
    	timeZones.put("America/Port-au-Prince", "159");
    	timeZones.put("America/Port_of_Spain", "160");
    	timeZones.put("America/Porto_Velho", "161");
    	timeZones.put("America/Puerto_Rico", "162");
    	timeZones.put("America/Rainy_River", "163");
    	timeZones.put("America/Rankin_Inlet", "164");
    	timeZones.put("America/Recife", "165");
    	timeZones.put("America/Regina", "166");
    	timeZones.put("America/Resolute", "167");
    	timeZones.put("America/Rio_Branco", "168");
    	timeZones.put("America/Santa_Isabel", "169");
    	timeZones.put("America/Santarem", "170");
    	timeZones.put("America/Santiago", "171");
    	timeZones.put("America/Santo_Domingo", "172");
    	timeZones.put("America/Sao_Paulo", "173");
    	timeZones.put("America/Scoresbysund", "174");
    	timeZones.put("America/Shiprock", "175");
    	timeZones.put("America/St_Barthelemy", "176");
    	timeZones.put("America/St_Johns", "177");
    	timeZones.put("America/St_Kitts", "178");
    	timeZones.put("America/St_Lucia", "179");
    	timeZones.put("America/St_Thomas", "180");
    	timeZones.put("America/St_Vincent", "181");
    	timeZones.put("America/Swift_Current", "182");
    	timeZones.put("America/Tegucigalpa", "183");
    	timeZones.put("America/Thule", "184");
    	timeZones.put("America/Thunder_Bay", "185");
    	timeZones.put("America/Tijuana", "186");
    	timeZones.put("America/Toronto", "187");
    	timeZones.put("America/Tortola", "188");
    	timeZones.put("America/Vancouver", "189");
    	timeZones.put("America/Whitehorse", "190");
    	timeZones.put("America/Winnipeg", "191");
    	timeZones.put("America/Yakutat", "192");
    	timeZones.put("America/Yellowknife", "193");
    	timeZones.put("Antarctica/Casey", "194");
    	timeZones.put("Antarctica/Davis", "195");
    	timeZones.put("Antarctica/DumontDUrville", "196");
    	timeZones.put("Antarctica/Macquarie", "197");
    	timeZones.put("Antarctica/Mawson", "198");
    	timeZones.put("Antarctica/McMurdo", "199");
    	timeZones.put("Antarctica/Palmer", "200");
    	timeZones.put("Antarctica/Rothera", "201");
    	timeZones.put("Antarctica/South_Pole", "202");
    	timeZones.put("Antarctica/Syowa", "203");
    	timeZones.put("Antarctica/Vostok", "204");
    	timeZones.put("Arctic/Longyearbyen", "205");
    	timeZones.put("Asia/Aden", "206");
    	timeZones.put("Asia/Almaty", "207");
    	timeZones.put("Asia/Amman", "208");
    	timeZones.put("Asia/Anadyr", "209");
    	timeZones.put("Asia/Aqtau", "210");
    	timeZones.put("Asia/Aqtobe", "211");
    	timeZones.put("Asia/Ashgabat", "212");
    	timeZones.put("Asia/Baghdad", "213");
    	timeZones.put("Asia/Bahrain", "214");
    	timeZones.put("Asia/Baku", "215");
    	timeZones.put("Asia/Bangkok", "216");
    	timeZones.put("Asia/Beirut", "217");
    	timeZones.put("Asia/Bishkek", "218");
    	timeZones.put("Asia/Brunei", "219");
    	timeZones.put("Asia/Choibalsan", "220");
    	timeZones.put("Asia/Chongqing", "221");
    	timeZones.put("Asia/Colombo", "222");
    	timeZones.put("Asia/Damascus", "223");
    	timeZones.put("Asia/Dhaka", "224");
    	timeZones.put("Asia/Dili", "225");
    	timeZones.put("Asia/Dubai", "226");
    	timeZones.put("Asia/Dushanbe", "227");
    	timeZones.put("Asia/Gaza", "228");
    	timeZones.put("Asia/Harbin", "229");
    	timeZones.put("Asia/Ho_Chi_Minh", "230");
    	timeZones.put("Asia/Hong_Kong", "231");
    	timeZones.put("Asia/Hovd", "232");
    	timeZones.put("Asia/Irkutsk", "233");
    	timeZones.put("Asia/Jakarta", "234");
    	timeZones.put("Asia/Jayapura", "235");
    	timeZones.put("Asia/Jerusalem", "236");
    	timeZones.put("Asia/Kabul", "237");
    	timeZones.put("Asia/Kamchatka", "238");
    	timeZones.put("Asia/Karachi", "239");
    	timeZones.put("Asia/Kashgar", "240");
    	timeZones.put("Asia/Kathmandu", "241");
    	timeZones.put("Asia/Katmandu", "242");
    	timeZones.put("Asia/Calcutta", "243");
    	timeZones.put("Asia/Krasnoyarsk", "244");
    	timeZones.put("Asia/Kuala_Lumpur", "245");
    	timeZones.put("Asia/Kuching", "246");
    	timeZones.put("Asia/Kuwait", "247");
    	timeZones.put("Asia/Macau", "248");
    	timeZones.put("Asia/Magadan", "249");
    	timeZones.put("Asia/Makassar", "250");
    	timeZones.put("Asia/Manila", "251");
    	timeZones.put("Asia/Muscat", "252");
    	timeZones.put("Asia/Nicosia", "253");
    	timeZones.put("Asia/Novokuznetsk", "254");
    	timeZones.put("Asia/Novosibirsk", "255");
    	timeZones.put("Asia/Omsk", "256");
    	timeZones.put("Asia/Oral", "257");
    	timeZones.put("Asia/Phnom_Penh", "258");
    	timeZones.put("Asia/Pontianak", "259");
    	timeZones.put("Asia/Pyongyang", "260");
    	timeZones.put("Asia/Qatar", "261");
    	timeZones.put("Asia/Qyzylorda", "262");
    	timeZones.put("Asia/Rangoon", "263");
    	timeZones.put("Asia/Riyadh", "264");
    	timeZones.put("Asia/Sakhalin", "265");
    	timeZones.put("Asia/Samarkand", "266");
    	timeZones.put("Asia/Seoul", "267");
    	timeZones.put("Asia/Shanghai", "268");
    	timeZones.put("Asia/Singapore", "269");
    	timeZones.put("Asia/Taipei", "270");
    	timeZones.put("Asia/Tashkent", "271");
    	timeZones.put("Asia/Tbilisi", "272");
    	timeZones.put("Asia/Tehran", "273");
    	timeZones.put("Asia/Thimphu", "274");
    	timeZones.put("Asia/Tokyo", "275");
    	timeZones.put("Asia/Ulaanbaatar", "276");
    	timeZones.put("Asia/Urumqi", "277");
    	timeZones.put("Asia/Vientiane", "278");
    	timeZones.put("Asia/Vladivostok", "279");
    	timeZones.put("Asia/Yakutsk", "280");
    	timeZones.put("Asia/Yekaterinburg", "281");
    	timeZones.put("Asia/Yerevan", "282");
    	timeZones.put("Atlantic/Azores", "283");
    	timeZones.put("Atlantic/Bermuda", "284");
    	timeZones.put("Atlantic/Canary", "285");
    	timeZones.put("Atlantic/Cape_Verde", "286");
    	timeZones.put("Atlantic/Faroe", "287");
    	timeZones.put("Atlantic/Madeira", "288");
    	timeZones.put("Atlantic/Reykjavik", "289");
    	timeZones.put("Atlantic/South_Georgia", "290");
    	timeZones.put("Atlantic/St_Helena", "291");
    	timeZones.put("Atlantic/Stanley", "292");
    	timeZones.put("Australia/Adelaide", "293");
    	timeZones.put("Australia/Brisbane", "294");
    	timeZones.put("Australia/Broken_Hill", "295");
    	timeZones.put("Australia/Currie", "296");
    	timeZones.put("Australia/Darwin", "297");
    	timeZones.put("Australia/Eucla", "298");
    	timeZones.put("Australia/Hobart", "299");
    	timeZones.put("Australia/Lindeman", "300");
    	timeZones.put("Australia/Lord_Howe", "301");
    	timeZones.put("Australia/Melbourne", "302");
    	timeZones.put("Australia/Perth", "303");
    	timeZones.put("Australia/Sydney", "304");
    	timeZones.put("Europe/Amsterdam", "305");
    	timeZones.put("Europe/Andorra", "306");
    	timeZones.put("Europe/Athens", "307");
    	timeZones.put("Europe/Belgrade", "308");
    	timeZones.put("Europe/Berlin", "309");
    	timeZones.put("Europe/Bratislava", "310");
    	timeZones.put("Europe/Brussels", "311");
    	timeZones.put("Europe/Bucharest", "312");
    	timeZones.put("Europe/Budapest", "313");
    	timeZones.put("Europe/Chisinau", "314");
    	timeZones.put("Europe/Copenhagen", "315");
    	timeZones.put("Europe/Dublin", "316");
    	timeZones.put("Europe/Gibraltar", "317");
    	timeZones.put("Europe/Guernsey", "318");
    	timeZones.put("Europe/Helsinki", "319");
    	timeZones.put("Europe/Isle_of_Man", "320");
    	timeZones.put("Europe/Istanbul", "321");
    	timeZones.put("Europe/Jersey", "322");
    	timeZones.put("Europe/Kaliningrad", "323");
    	timeZones.put("Europe/Kiev", "324");
    	timeZones.put("Europe/Lisbon", "325");
    	timeZones.put("Europe/Ljubljana", "326");
    	timeZones.put("Europe/London", "327");
    	timeZones.put("Europe/Luxembourg", "328");
    	timeZones.put("Europe/Madrid", "329");
    	timeZones.put("Europe/Malta", "330");
    	timeZones.put("Europe/Mariehamn", "331");
    	timeZones.put("Europe/Minsk", "332");
    	timeZones.put("Europe/Monaco", "333");
    	timeZones.put("Europe/Moscow", "334");
    	timeZones.put("Europe/Oslo", "335");
    	timeZones.put("Europe/Paris", "336");
    	timeZones.put("Europe/Podgorica", "337");
    	timeZones.put("Europe/Prague", "338");
    	timeZones.put("Europe/Riga", "339");
    	timeZones.put("Europe/Rome", "340");
    	timeZones.put("Europe/Samara", "341");
    	timeZones.put("Europe/San_Marino", "342");
    	timeZones.put("Europe/Sarajevo", "343");
    	timeZones.put("Europe/Simferopol", "344");
    	timeZones.put("Europe/Skopje", "345");
    	timeZones.put("Europe/Sofia", "346");
    	timeZones.put("Europe/Stockholm", "347");
    	timeZones.put("Europe/Tallinn", "348");
    	timeZones.put("Europe/Tirane", "349");
    	timeZones.put("Europe/Uzhgorod", "350");
    	timeZones.put("Europe/Vaduz", "351");
    	timeZones.put("Europe/Vatican", "352");
    	timeZones.put("Europe/Vienna", "353");
    	timeZones.put("Europe/Vilnius", "354");
    	timeZones.put("Europe/Volgograd", "355");
    	timeZones.put("Europe/Warsaw", "356");
    	timeZones.put("Europe/Zagreb", "357");
    	timeZones.put("Europe/Zaporozhye", "358");
    	timeZones.put("Europe/Zurich", "359");
    	// GMT has the id "360", which getTimeZoneValue also returns for a name not in the table.
    	timeZones.put("GMT", "360");
    	timeZones.put("Indian/Antananarivo", "361");
    	timeZones.put("Indian/Chagos", "362");
    	timeZones.put("Indian/Christmas", "363");
    	timeZones.put("Indian/Cocos", "364");
    	timeZones.put("Indian/Comoro", "365");
    	timeZones.put("Indian/Kerguelen", "366");
    	timeZones.put("Indian/Mahe", "367");
    	timeZones.put("Indian/Maldives", "368");
    	timeZones.put("Indian/Mauritius", "369");
    	timeZones.put("Indian/Mayotte", "370");
    	timeZones.put("Indian/Reunion", "371");
    	timeZones.put("Pacific/Apia", "372");
    	timeZones.put("Pacific/Auckland", "373");
    	timeZones.put("Pacific/Chatham", "374");
    	timeZones.put("Pacific/Chuuk", "375");
    	timeZones.put("Pacific/Easter", "376");
    	timeZones.put("Pacific/Efate", "377");
    	timeZones.put("Pacific/Enderbury", "378");
    	timeZones.put("Pacific/Fakaofo", "379");
    	timeZones.put("Pacific/Fiji", "380");
    	timeZones.put("Pacific/Funafuti", "381");
    	timeZones.put("Pacific/Galapagos", "382");
    	timeZones.put("Pacific/Gambier", "383");
    	timeZones.put("Pacific/Guadalcanal", "384");
    	timeZones.put("Pacific/Guam", "385");
    	timeZones.put("Pacific/Honolulu", "386");
    	timeZones.put("Pacific/Johnston", "387");
    	timeZones.put("Pacific/Kiritimati", "388");
    	timeZones.put("Pacific/Kosrae", "389");
    	timeZones.put("Pacific/Kwajalein", "390");
    	timeZones.put("Pacific/Majuro", "391");
    	timeZones.put("Pacific/Marquesas", "392");
    	timeZones.put("Pacific/Midway", "393");
    	timeZones.put("Pacific/Nauru", "394");
    	timeZones.put("Pacific/Niue", "395");
    	timeZones.put("Pacific/Norfolk", "396");
    	timeZones.put("Pacific/Noumea", "397");
    	timeZones.put("Pacific/Pago_Pago", "398");
    	timeZones.put("Pacific/Palau", "399");
    	timeZones.put("Pacific/Pitcairn", "400");
    	timeZones.put("Pacific/Pohnpei", "401");
    	timeZones.put("Pacific/Ponape", "402");
    	timeZones.put("Pacific/Port_Moresby", "403");
    	timeZones.put("Pacific/Rarotonga", "404");
    	timeZones.put("Pacific/Saipan", "405");
    	timeZones.put("Pacific/Tahiti", "406");
    	timeZones.put("Pacific/Tarawa", "407");
    	timeZones.put("Pacific/Tongatapu", "408");
    	timeZones.put("Pacific/Truk", "409");
    	timeZones.put("Pacific/Wake", "410");
    	timeZones.put("Pacific/Wallis", "411");
    }
	
    /**
     * Linear scan with a case-insensitive match, so "america/new_york" gives "148". A null or
     * unknown name falls through to "360", because equalsIgnoreCase(null) is false.
     */
    public String getTimeZoneValue(String value)
    {
    	// The map is built on first use, so callers need no setup step.
    	if(timeZones == null)
    	{
    		initTimeZones();
    	}
    	for (String theKey : timeZones.keySet())
		{
			if(theKey.equalsIgnoreCase(value))
			{
				return timeZones.get(theKey);
			}
		}
    	return "360"; // GMT
    }
    
    public LinearLayout.LayoutParams getBarButtonLayout()
    {
		// Each call returns a new params object, so callers can change it without affecting other
		// views.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes raw pixels (left 2, top 8, right 5, bottom 8), not dp, so the gap looks
		// smaller on denser screens.
		lp.setMargins(2, 8, 5, 8);
		return lp;
    }
    
    public String getLocalTimeZoneName()
    {
    	// The device's default zone id, for example "Europe/Paris". It can be passed to
    	// getTimeZoneValue to get the numeric id.
    	java.util.TimeZone tz = java.util.TimeZone.getDefault();
    	String zoneName = tz.getID();
    	return zoneName;
    }

    public String xmlSimpleEscape(String value) {
        // The ampersand is replaced first so the ampersands in entities added later are not
        // escaped again: "a<b" becomes "a&lt;b". replaceAll takes a regex, but none of these
        // characters is special in one, so each matches literally. A null value throws
        // NullPointerException.
        return value
                .replaceAll("&", "&amp;")
                .replaceAll("\"", "&quot;")
                .replaceAll("'", "&#x27;")
                .replaceAll(">", "&gt;")
                .replaceAll("<", "&lt;");
    }
    
    public String getFBImagesURL(Context c)
    {
    	// The IMG_VERSION resource picks the versioned folder, so a version string such as "3"
    	// gives ".../fitness_img_v3/". The trailing slash lets callers append a file name
    	// directly, and serverURL applies any host override.
    	return serverURL("http://static.appsite.example/fb_app_images_android/fitness_img_v" + c.getString(R.string.IMG_VERSION) + "/");
    }
    
    public String getFBVideoURL(Context c)
    {
    	// Uses the same IMG_VERSION resource as the image URL, so image and video folders always
    	// carry the same version suffix.
    	return serverURL("http://static.appsite.example/fb_app_videos_android/fitness_video_v" + c.getString(R.string.IMG_VERSION) + "/");
    }
    
	/**
	 * Puts the separator only between items: [1, 2, 3] with ", " gives "1, 2, 3". A null element
	 * becomes "null", and a null or empty iterable gives "".
	 */
	public String join(Iterable<? extends Object> elements, CharSequence separator) 
	{
	    StringBuilder builder = new StringBuilder();
	    if(null != elements) {
	        Iterator<? extends Object> iter = elements.iterator();
	        if (iter.hasNext()) {
	            builder.append(String.valueOf(iter.next()));
	            while (iter.hasNext()) {
	                builder.append(separator).append(String.valueOf(iter.next()));
	            }
	        }
	    }
	    return builder.toString();
	}

	/**
	 * path is relative to the assets root. Returns null when the asset cannot be opened;
	 * decodeStream also yields null when the bytes are not an image.
	 */
	public Bitmap getBitmapFromAsset(String path, Context c)
	{
		AssetManager assetManager = c.getAssets();
		  
		 Bitmap bitmap = null;
		  
		  InputStream istr;
		  try {
		    istr = assetManager.open(path);
		    bitmap = BitmapFactory.decodeStream(istr);
		    istr.close();
		  } catch (IOException e) {
		    e.printStackTrace();
		    return null;
		  }
		  
		return bitmap;
	}
	
	/**
	 * img is a file name inside the assets folder images/fitness_thumbnail_v2/. Failure handling
	 * is the same as getBitmapFromAsset.
	 */
	public Bitmap getExerciceThumbnailFromAsset(String img, Context c)
	{
		AssetManager assetManager = c.getAssets();
		String path = "images/fitness_thumbnail_v2/" + img;
		
		 Bitmap bitmap = null;
		  
		  InputStream istr;
		  try {
		    istr = assetManager.open(path);
		    bitmap = BitmapFactory.decodeStream(istr);
		    istr.close();
		  } catch (IOException e) {
		    e.printStackTrace();
		    return null;
		  }
		  
		return bitmap;
	}
	
	/**
	 * Always returns the platform default typeface, whatever context is passed.
	 */
	public Typeface getFont(Context c)
	{
		Typeface myTypeface = Typeface.DEFAULT;
		return myTypeface;		
	}
	
    public float lbs_kgs(float value){
        // 1 lb is exactly 0.45359236 kg, so 100 lbs gives about 45.36 kg.
        return value * 0.45359236f;
    }
    
    public float kgs_lbs(float value){
    	// Inverse factor of lbs_kgs: a value converted one way and back returns to itself up to
    	// float rounding.
    	return value * 2.2046225f;
    }
    
    public float cms_inch(float value){
        // 2.54 cm per inch, so 254 cm gives 100 inches.
        return value / 2.54f;
    }
    
    public float inch_cms(float value){
    	return value * 2.54f;    	
    }
    
    public float f_c(float value){
    	// 0.5555556 approximates 5/9, so 212°F gives about 100°C, with a small float rounding
    	// error.
    	value = (value - 32) * 0.5555556f;
    	return value;
    }
    
    public float c_f(float value){
     // 100°C gives 212°F and 0°C gives 32°F.
     return (1.8f * value) + 32;
    }
    
    public float cms_feet(float value){
    	// 30.48 cm per foot, so 182.88 cm gives 6 feet. The result is decimal feet, not the
    	// feet.inches text that feet_cms reads.
    	return (value/30.48f);
    }
    
    public float feet_cms(String value){
    	// "5.10" is 5 feet 10 inches
    	String[] parts = value.split("\\.");
    	float inches = parts.length > 1 ? tryParseFloat(parts[1]) : 0f;
    	// "5.1" gives 152.4 + 2.54 = 154.94 cm, and "6" gives 182.88 cm. Parts that do not parse
    	// count as 0, an empty string gives 0, any parts after the second are ignored, and null
    	// throws NullPointerException.
    	return tryParseFloat(parts[0]) * 30.48f + inch_cms(inches);
    }
    
    public float mins_hours(float value){
    	// 90 minutes gives 1.5 hours.
    	return (value/ 60f);
    }
    
    public float hours_mins(float value){
    	return (value* 60f);
    }
    
    public float kms_miles(float value){
    	// 10 km gives about 6.21 miles; 1.609344 km per mile is the inverse in miles_kms.
    	return value * 0.6213712f;
    }
    
    public float miles_kms(float value){
    	return value * 1.609344f;
    }
    
    public float meter_yards(float value){
    	// 1 m is about 1.0936 yd; yards_meter uses the exact 0.9144 m per yard.
    	return value * 1.0936133f;
    }
    
    public float yards_meter(float value){
    	return value * 0.9144f;
    }
    
    public float kmhr_mihr(float value){
    	// Same factor as kms_miles, because both speeds are measured per hour.
    	return value * 0.6213712f;
    }
    
    public float mihr_kmhr(float value){
    	return value * 1.609344f;
    }
    
    public float getCurrentDBVersion(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Returns 0 when the key was never written, which callers can read as "no database version
    	// recorded yet".
    	float unit = prefs.getFloat("currentDBVersion", 0.0f);
    	return unit;
    }
    
    public void setCurrentDBVersion(Context c, float value) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putFloat("currentDBVersion", value);
        // Commit the edits!
    	editor.commit();
    }
    
    public int getCurrentVersionCode(Context c) {
    	// Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 1 rather than 0 when nothing is stored.
    	int unit = prefs.getInt("currentAppCode", 1);
    	return unit;
    }
    
    public void setCurrentVersionCode(Context c, int value) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("currentAppCode", value);
        // Commit the edits!
    	editor.commit();
    }
    
    public float getFitnessImagesVersion(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 0 when nothing is stored.
    	float unit = prefs.getFloat("fitnessImagesVersion", 0.0f);
    	return unit;
    }
    
    public void setFitnessImagesVersion(Context c, float value) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putFloat("fitnessImagesVersion", value);
        // Commit the edits!
    	editor.commit();
    }
    
    public float getDeleteImages(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Unlike the other float settings, this one defaults to 1.0.
    	float unit = prefs.getFloat("fitnessDeleteImages", 1.0f);
    	return unit;
    }
    
    public void setDeleteImages(Context c, float value) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putFloat("fitnessDeleteImages", value);
        // Commit the edits!
    	editor.commit();
    }
    
    public Boolean getDeleteOldImages(Context c) {
    	  // Restore preferences
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	// getBoolean returns a primitive that is boxed here. Passing a null Boolean to the setter
      	// throws NullPointerException when it is unboxed for putBoolean.
      	Boolean unit = prefs.getBoolean("fitnessDeleteOldPath", false);
      	return unit;
      }
      
      public void setDeleteOldImages(Context c, Boolean value) {
      	// We need an Editor object to make preference changes.
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	SharedPreferences.Editor editor = prefs.edit();
      	editor.putBoolean("fitnessDeleteOldPath", value);
          // Commit the edits!
      	editor.commit();
      }
    
    public boolean getWelcomePage(Context c) {
    	// Restore preferences
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	// false until setWelcomePage stores true.
      	boolean unit = prefs.getBoolean("welcomePage", false);
      	return unit;
    }
      
    public void setWelcomePage(Context c, boolean value) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("welcomePage", value);
        // Commit the edits!
    	editor.commit();
    }
    
    public String getWeightUnits(Context c) {
    	  // Restore preferences
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	// Defaults to "lbs". getTargetWeight and setTargetWeight compare this value
      	// case-insensitively against "lbs" to decide on conversion.
      	String unit = prefs.getString("wunits", "lbs");
      	return unit;
      }
      
      public void setWeightUnits(Context c, String value) {
      	// We need an Editor object to make preference changes.
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	SharedPreferences.Editor editor = prefs.edit();
      	editor.putString("wunits", value);
          // Commit the edits!
      	editor.commit();
      }
      
      public String getLengthUnits(Context c) {
	    	  // Restore preferences
	      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
	      	// Defaults to "cm" when unset.
	      	String unit = prefs.getString("lunits", "cm");
	      	return unit;
      }
	      
	      public void setLengthUnits(Context c, String value) {
	      	// We need an Editor object to make preference changes.
	      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
	      	SharedPreferences.Editor editor = prefs.edit();
	      	editor.putString("lunits", value);
	          // Commit the edits!
	      	editor.commit();
	      }
      
      public String getSelectedBodyMetric(Context c) {
    	  // Restore preferences
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	// Defaults to "Weight" when no metric was chosen.
      	String unit = prefs.getString("selectedBodyMetrics", "Weight");
      	return unit;
    }
      
      public void setSelectedBodyMetric(Context c, String value) {
      	// We need an Editor object to make preference changes.
      	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
      	SharedPreferences.Editor editor = prefs.edit();
      	editor.putString("selectedBodyMetrics", value);
          // Commit the edits!
      	editor.commit();
      }
    
    /**
     * The setter below takes the unit before the context, the reverse of setWeightUnits.
     */
    public String getDistanceUnits(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to "kms" when unset.
    	String unit = prefs.getString("distanceunits", "kms");
    	return unit;
    }
    
    public void setDistanceUnits(String unit, Context c) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("distanceunits", unit);
        // Commit the edits!
    	editor.commit();
    }

    public String getDurationUnits(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs =c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to "mins" when unset.
    	String unit = prefs.getString("durationunits", "mins");
    	return unit;
    }
    
    public void setDurationUnits(String unit, Context c) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("durationunits", unit);
        // Commit the edits!
    	editor.commit();
    }
    
    public String getSpeedUnits(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to "km/hr" when unset.
    	String unit = prefs.getString("speedunits", "km/hr");
    	return unit;
    }
    
    public void setSpeedUnits(String unit, Context c) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("speedunits", unit);
        // Commit the edits!
    	editor.commit();
    }
    
    public String getElevationUnits(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to "meter" when unset.
    	String unit = prefs.getString("elevationunits", "meter");
    	return unit;
    }
    
    public void setElevationUnits(String unit, Context c) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("elevationunits", unit);
        // Commit the edits!
    	editor.commit();
    }
    
    public float getTargetWeight(Context c) {
  	  // Restore preferences
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Stored in kilograms. The default 80 kg is returned as about 176.37 when the unit is lbs,
    	// and any other unit gets the kilogram value unchanged.
    	float value = prefs.getFloat("targetWeight", 80);	
    	if(getWeightUnits(c).equalsIgnoreCase("lbs"))
    	{
    		value = kgs_lbs(value);
    	}
    	
    	return value;
    }
    
    public void setTargetWeight(Context c, float weight) {
    	// We need an Editor object to make preference changes.
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	// A weight entered as 176 lbs is stored as about 79.83 kg. Switching units later leaves
    	// the stored number alone; only the read-side conversion changes.
    	editor.putFloat("targetWeight", getWeightUnits(c).equalsIgnoreCase("lbs") ? lbs_kgs(weight) : weight);
        // Commit the edits!
    	editor.commit();
    }
    
    public Integer getSysUpper(Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Boxed Integer with a default of 120 when unset. Each of the six range limits has its own
    	// key and default.
    	return prefs.getInt("sysUpper", 120);
    }
    
    public void setSysUpper(Context c, int val)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("sysUpper", val);
    	editor.commit();
    }
    
    public Integer getSysLower(Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 80 when unset.
    	return prefs.getInt("sysLower", 80);
    }
    
    public void setSysLower(Context c, int val)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("sysLower", val);
    	editor.commit();
    }
    
    public Integer getDiaUpper(Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 120 when unset.
    	return prefs.getInt("diaUpper", 120);
    }
    
    public void setDiaUpper(Context c, int val)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("diaUpper", val);
    	editor.commit();
    }
    
    public Integer getDiaLower(Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 80 when unset.
    	return prefs.getInt("diaLower", 80);
    }
    
    public void setDiaLower(Context c, int val)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("diaLower", val);
    	editor.commit();
    }
    
    public Integer getHrUpper(Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 120 when unset.
    	return prefs.getInt("hrUpper", 120);
    }
    
    public void setHrUpper(Context c, int val)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("hrUpper", val);
    	editor.commit();
    }
    
    public Integer getHrLower(Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 80 when unset.
    	return prefs.getInt("hrLower", 80);
    }
    
    public void setHrLower(Context c, int val)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("hrLower", val);
    	editor.commit();
    }
    
    /**
     * Returns the last millisecond of the given date's day in the default zone: 14 March 15:30
     * gives 14 March 23:59:59.999. c is not used.
     */
    public Date getToDate(Date currentDate, Context c)
    {
    	try 
    	{
    		// Moves to the next day first, so truncating to midnight gives the start of the
    		// following day.
    		Date d = addDays(currentDate, 1);
    		
    		Calendar returnVal = Calendar.getInstance();
    		returnVal.setTime(d);
    		returnVal.set(Calendar.HOUR_OF_DAY, 0);
    		returnVal.set(Calendar.MINUTE, 0);
    		returnVal.set(Calendar.SECOND, 0);
    		returnVal.set(Calendar.MILLISECOND, 0);
    		
    		Date toDate = returnVal.getTime();
    		// Stepping back one millisecond lands on the end of the original day, which makes the
    		// result an inclusive upper bound for range queries.
    		toDate = new Date(toDate.getTime() - 1);
    		return toDate;
    	}
    	catch (Exception e) {
    		// Any failure, such as a null date reaching Calendar.setTime, yields the current
    		// moment instead of an exception.
    		return new Date();			
		}
    }
    
    /**
     * days is a signed count in the unit chosen by type ("D", "M" or "Y", any case), so negative
     * values go back. With toDate 31 March, "M" and -1, the result is the end of February because
     * Calendar clamps the day. Any other type returns toDate itself, and a null type or days
     * throws NullPointerException.
     */
    public Date getFromDate(Date toDate, String type, Integer days)
    {
    	Date fromDate;
    	if(type.equalsIgnoreCase("D"))
    	{
    		fromDate = addDays(toDate, days);
    	}
    	else if(type.equalsIgnoreCase("M"))
    	{
    		fromDate = addMonths(toDate, days);
    	}
    	else if(type.equalsIgnoreCase("Y"))
    	{
    		fromDate = addYears(toDate, days);
    	}
    	else
    	{
    		fromDate = toDate;
    	}
    	return fromDate;
    }
    
    public Integer getDayFromDate(Date date)
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	// Day of the month, from 1 to 31, in the default zone.
    	return calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    public Integer getMonthFromDate(Date date)
    {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(date);
    	// Calendar months are zero-based: January is 0 and December is 11.
    	return calendar.get(Calendar.MONTH);
    }
    
    public Date addMonths(Date date, Integer months)
    {
    	Calendar c = Calendar.getInstance(); 
    	c.setTime(date); 
    	// Calendar clamps to the month's length, so 31 January plus 1 month gives 28 or 29
    	// February.
    	c.add(Calendar.MONTH, months);
    	return c.getTime();
    }
    
    public Date addDays(Date date, Integer days)
    {
    	Calendar c = Calendar.getInstance(); 
    	c.setTime(date); 
    	// DATE arithmetic carries across month and year ends: 31 December plus 1 gives 1 January.
    	c.add(Calendar.DATE, days);
    	return c.getTime();
    }
    
    public Date addYears(Date date, Integer years)
    {
    	Calendar c = Calendar.getInstance(); 
    	c.setTime(date); 
    	// 29 February plus 1 year gives 28 February.
    	c.add(Calendar.YEAR, years);
    	return c.getTime();
    }
    
    public int convertToPixels(int DPI, Context c)
    {
    	// The DPI parameter holds a dp amount. It is scaled by screen density and truncated by the
    	// cast: 10 dp at density 1.5 is 15 px, and at 1.33 it is 13 px.
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DPI, c.getResources().getDisplayMetrics());	
    }
    
    public int getBodyMetricCount(DataLogWTTracker dataLog)
    {
    	// Counts the measurement fields that hold a value. For example, chest 90 and waist 80,
    	// with the other fields 0 and dress_size negative, give 2.
    	int count = 0;
    	if(dataLog.abdomen > 0)
			count++;
		if(dataLog.calf > 0)
			count++;
		if(dataLog.arms > 0)
			count++;
		if(dataLog.chest > 0)
			count++;
		if(dataLog.dress_size >= 0)
			count++;
		if(dataLog.hip > 0)
			count++;
		if(dataLog.neck > 0)
			count++;
		if(dataLog.thigh > 0)
			count++;
		if(dataLog.waist > 0)
			count++;
		if(dataLog.body_fat > 0)
			count++;
    	return count;
    }
    
    /**
     * Returns the saved day with the current hour, minute and second, so entries logged for that
     * day carry the present time of day. The milliseconds come from the saved value.
     */
    public Date getNELogDate(Context c)
    {
    	try {
    		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    		// With nothing saved, the default is now, so the first call returns today.
    		Long unit = prefs.getLong("NELogDate", new Date().getTime());
    		Date d = new Date(unit);
    		
    		Date now = new Date();
    		Calendar returnVal = Calendar.getInstance();
    		returnVal.setTime(d);
    		returnVal.set(Calendar.HOUR_OF_DAY, now.getHours());
    		returnVal.set(Calendar.MINUTE, now.getMinutes());
    		returnVal.set(Calendar.SECOND, now.getSeconds());
    		return returnVal.getTime();
    	}
    	catch (Exception e) {
    		// Any failure falls back to the current moment.
    		return new Date();			
		}
    }
    
    public void setNELogDate(Date NEDate, Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	// Stored as epoch milliseconds, so the full instant is kept, not just the day.
    	editor.putLong("NELogDate", NEDate.getTime());
    	editor.commit();
    }
    
    public String getNEDateString(Context c)
    {
    	// Both the saved date and "today" pass through getToDate, so any time within the same day
    	// maps to the same end-of-day instant and compareTo returns 0.
    	Date toDate = getNELogDate(c);
    	toDate = getToDate(toDate, c);
    	
    	Date yesterday = getToDate(new Date(), c);
    	// The end of today minus one day is the end of yesterday, the value a saved date from
    	// yesterday normalises to.
    	yesterday = addDays(yesterday, -1);
    	
    	Date today = getToDate(new Date(), c);
    	
    	// Other days are formatted in the default locale and zone, such as "Monday, Mar 04".
    	return toDate.compareTo(today) == 0 ? "Today" : toDate.compareTo(yesterday) == 0 ? "Yesterday" : Globals.getInstance().getFormatedDateString(toDate, "EEEE, MMM dd");
    }
    
    public boolean checkInternetConnection(Context c)
    {
    	ConnectivityManager conMgr =  (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null and the method returns false;
        // it returns true only when the network is both available and connected.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected())
        {
            return true;
        }
		return false;
    }
    
    /**
     * Invalid text gives 0, so "abc" and "" both give 0. Float.parseFloat trims spaces, so " 1.5 "
     * gives 1.5. A null string throws NullPointerException, which this catch does not handle.
     */
    public Float tryParseFloat(String s)
    {
	    Float value;
	    try {
	        value = Float.parseFloat(s);
	    } catch (NumberFormatException e) {
	        value = 0f;
	    }
        return value;
    }
    
    /**
     * Uses the same parse as tryParseFloat but only reports success: "" gives false, "1e3" gives
     * true, and null throws NullPointerException.
     */
    public boolean isFloat(String s)
    {
	    boolean value = false;
	    try {
	    	Float.parseFloat(s);
	        value = true;
	    } catch (NumberFormatException e) {
	    }
        return value;
    }
    
    public boolean isPro(Context c) {
    	// the Pro purchase: this build is the free one
    	return false;
    }
    
    public void showProMessage(Context c) {
    	// c must be an Activity context, because AlertDialog.show needs a window to attach to. The
    	// OK button has no listener, so pressing it only dismisses the dialog.
    	new AlertDialog.Builder(c)
    		.setTitle("Fitness Buddy Pro")
    		.setMessage("This feature is available in Fitness Buddy Pro.")
    		.setPositiveButton("OK", null)
    		.show();
    }
    
    public Typeface getFontBold(Context c)
    {
    	return Typeface.DEFAULT_BOLD;
    }
    
    /**
     * Upper-cases only the first character using the default locale: "hELLO" gives "HELLO". Null
     * and empty strings are returned as they are.
     */
    public String Captialize(String s)
    {
    	if (s == null || s.length() == 0)
    		return s;
    	return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    
    public float getAppRateVersion(Context c) {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Defaults to 0 when nothing is stored.
    	return prefs.getFloat("appRateVersion", 0.0f);
    }
    
    public void setAppRateVersion(Context c, float value) {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	prefs.edit().putFloat("appRateVersion", value).commit();
    }
    
    public Date getTrackerLogDate(Context c) {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// With nothing stored, the current moment is returned.
    	return new Date(prefs.getLong("trackerLogDate", new Date().getTime()));
    }
    
    public void setTrackerLogDate(Date date, Context c) {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	prefs.edit().putLong("trackerLogDate", date.getTime()).commit();
    }
    
    public JSONArray getBodyMetricsFilteredArray(Context c) throws JSONException {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// A stored list is parsed as it is; text that is not a JSON array throws JSONException to
    	// the caller.
    	String stored = prefs.getString("bodyMetricsFiltered", null);
    	if (stored != null)
    		return new JSONArray(stored);
    	// Default when nothing is stored: thirteen metrics, each as {"name": ..., "selected":
    	// true}. The default is built fresh on each call and is saved only when
    	// setBodyMetricsFilteredArray is called.
    	String[] names = {"Body Fat", "Chest", "Waist", "Hip", "Abdominal", "Neck", "Arm (L)", "Arm (R)", "Thigh (L)", "Thigh (R)", "Calf (L)", "Calf (R)", "Dress Size"};
    	JSONArray array = new JSONArray();
    	for (String name : names)
    		array.put(new JSONObject().put("name", name).put("selected", true));
    	return array;
    }
    
    public void setBodyMetricsFilteredArray(JSONArray array, Context c) {
    	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    	// Saves the whole array as JSON text, replacing any earlier list.
    	prefs.edit().putString("bodyMetricsFiltered", array.toString()).commit();
    }
    
    // a time zone id of getTimeZoneValue ("148") to its name; a name is returned as it is
    public String getTimeZoneNameFromID(String id)
    {
    	// Uses the same lazy build as getTimeZoneValue, so either lookup can be called first.
    	if(timeZones == null)
    	{
    		initTimeZones();
    	}
    	// Reverse lookup by scanning values: "360" gives "GMT". A null id matches nothing and
    	// comes back as null, which getTimeZone treats as the device zone.
    	for (Map.Entry<String, String> entry : timeZones.entrySet())
    	{
    		if(entry.getValue().equals(id))
    			return entry.getKey();
    	}
    	return id;
    }
    
    // a log's time zone (a name or an id); the device's zone when the log has none
    TimeZone getTimeZone(String timeZone)
    {
    	// A numeric id becomes its name, for example "148" becomes "America/New_York"; a name
    	// passes through unchanged.
    	String name = getTimeZoneNameFromID(timeZone);
    	// TimeZone.getTimeZone returns GMT for a name it does not recognise, so an unknown name
    	// gives GMT, not the device zone.
    	return name == null || name.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(name);
    }
    
    public Integer getTimeZoneSeconds(String timeZone)
    {
    	// The offset applies at the current moment and includes daylight saving time: New York
    	// gives -14400 in summer and -18000 in winter. Milliseconds are divided by 1000 as an
    	// integer.
    	return getTimeZone(timeZone).getOffset(new Date().getTime()) / 1000;
    }
    
    // the start (midnight) of the day of the date
    public Date resetFromDate(Date date)
    {
    	// Uses the default zone. getToDate gives the matching last millisecond of the same day.
    	Calendar returnVal = Calendar.getInstance();
    	returnVal.setTime(date);
    	returnVal.set(Calendar.HOUR_OF_DAY, 0);
    	returnVal.set(Calendar.MINUTE, 0);
    	returnVal.set(Calendar.SECOND, 0);
    	returnVal.set(Calendar.MILLISECOND, 0);
    	return returnVal.getTime();
    }
    
    public boolean Checksdcard()
    {
    	// True only when storage is mounted for reading and writing; MEDIA_MOUNTED_READ_ONLY gives
    	// false.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public Bitmap ShrinkBitmap(String file, int width, int height)
    {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// The first pass decodes only the image size, without pixel memory, so the sample factor
    	// can be chosen before the real decode.
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(file, options);
    	// Integer ratio of the source size to the target size; the larger of the two ratios wins.
    	// A 4000x3000 file with a target of 800x600 gives 5. A width or height of 0 throws
    	// ArithmeticException.
    	int ratio = Math.max(options.outHeight / height, options.outWidth / width);
    	// A source smaller than the target gives a ratio of 0, raised here to 1 for a full-size
    	// decode. The decoder may round the factor down to a power of two.
    	options.inSampleSize = Math.max(ratio, 1);
    	options.inJustDecodeBounds = false;
    	// Returns null when the file is missing or is not an image.
    	return BitmapFactory.decodeFile(file, options);
    }
    
    /**
     * Scales the image to cover the whole target, centres it, and clips what spills over. The
     * parameter order is height before width.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth)
    {
    	// Taking the larger scale fills both dimensions: a 400x200 source into 100x100 uses
    	// max(0.25, 0.5) = 0.5, which gives 200x100.
    	float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
    	float scaledWidth = scale * source.getWidth();
    	float scaledHeight = scale * source.getHeight();
    	// The offsets are negative on the overflowing side: (100 - 200) / 2 = -50, so the middle
    	// 100 columns land in the output.
    	float left = (newWidth - scaledWidth) / 2;
    	float top = (newHeight - scaledHeight) / 2;
    	// getConfig can return null for some bitmaps, so ARGB_8888 is used in that case.
    	Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
    	new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
    	return dest;
    }
    
    /**
     * roundPx is the corner radius in pixels. The result is a new ARGB_8888 bitmap the size of the
     * source, and the source is left unchanged.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
    {
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	// The rounded rectangle is drawn first as an opaque mask on the transparent canvas.
    	canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
    	// SRC_IN keeps source pixels only where the mask is opaque, so the corners stay
    	// transparent; this needs the alpha channel of ARGB_8888.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(bitmap, rect, rect, paint);
    	return output;
    }
    
    String getUserImagesPath(Context c)
    {
    	// The external storage root, a folder named by a resource and a trailing separator, so
    	// callers append a bare file name.
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + c.getString(R.string.fitness_user_images_path) + File.separator;
    }
    
    public Bitmap getUserImageBitmap(String fileName, Context c)
    {
    	// Returns null when the file does not exist or does not decode.
    	return BitmapFactory.decodeFile(getUserImagesPath(c) + fileName);
    }
    
    public Bitmap getUserImageBitmapReduced(String fileName, int width, int height, Context c)
    {
    	// width and height follow ShrinkBitmap's rules: the decoded image is at least about that
    	// size, and a 0 throws ArithmeticException.
    	return ShrinkBitmap(getUserImagesPath(c) + fileName, width, height);
    }
    
    /**
     * path is a full file path. PNG is lossless, so the quality value 100 has no effect on it. An
     * IOException is printed and the method returns normally, so the caller cannot tell whether
     * the write succeeded.
     */
    public void saveBitmapToExternalSorage(Bitmap bitmap, String path, Context c)
    {
    	try {
    		FileOutputStream fos = new FileOutputStream(path);
    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    		fos.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    public void saveBitmapToUserStorage(Bitmap bitmap, String fileName, Context c)
    {
    	// Creates the whole folder chain if needed; when it already exists, mkdirs just returns
    	// false and saving continues.
    	new File(getUserImagesPath(c)).mkdirs();
    	saveBitmapToExternalSorage(bitmap, getUserImagesPath(c) + fileName, c);
    }
    
    // the file path of an image picked from the gallery
    public String getImagePath(Uri uri, Context c)
    {
    	if ("file".equalsIgnoreCase(uri.getScheme()))
    		return uri.getPath();
    	String path = null;
    	// A content URI is resolved by asking the content resolver for the MediaStore DATA column.
    	Cursor cursor = c.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
    	if (cursor != null) {
    		// With a null cursor or no rows the method returns null, so callers must check for it.
    		if (cursor.moveToFirst())
    			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    		cursor.close();
    	}
    	return path;
    }
}
