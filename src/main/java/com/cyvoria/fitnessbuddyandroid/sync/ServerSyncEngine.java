/*
 * Downloads tracker, favorite and tag records from the sync server and merges them into the local
 * database. StartSync posts an XML request that lists each tracker with a since-timestamp. The
 * HTTP success callback rewrites each <type> marker into an element and SAX-parses the reply, with
 * this object as handler. startElement, characters and endElement share flag and current-record
 * fields, which fill one record per <log> and collect it into a list for its kind. At the end of
 * the response root, the collected errors are reported; on Success the sync times are stored,
 * SaveData merges every list, and the listener is told of success.
 */
package com.cyvoria.fitnessbuddyandroid.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessCustomExercises;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessMyFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedUserTag;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsDefault;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataTagsUser;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.http.HTTPRequest;
import com.cyvoria.fitnessbuddyandroid.http.IProtocolHTTPRequest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as both the HTTP callback and the SAX handler, so one instance carries the state of one
 * sync from request to save.
 */
public class ServerSyncEngine extends DefaultHandler implements IProtocolHTTPRequest {

	/**
	 * Used only to open the Database in SaveData and to convert times to UTC in the save methods.
	 */
	private final Context myContext;
	
	/**
	 * Tracker names sent in the request. StartSync fills in the default eleven only while this is
	 * null, so a caller may assign its own list beforehand.
	 */
	public ArrayList<String> tableNames;
	/**
	 * One list per record kind. All of them are created together on the first <log>, and each is
	 * drained into the database by its matching save method.
	 */
	ArrayList<DataLogBPTracker> bpLogs; 		//1
	ArrayList<DataLogWTTracker> wtLogs;			//2
	ArrayList<DataLogFitnessTracker> fitnessLogs;		//3
	ArrayList<DataFitnessFavorite> fitnessFavoriteLogs;		//4			
	ArrayList<DataFitnessFavoriteExercise> fitnessFavoriteExerciseLogs;		//5
	ArrayList<DataFitnessCustomExercises> fitnessCustomExerciseLogs;	//6
	ArrayList<DataFitnessMyFavorite> fitnessMyFavoriteLogs;		//7
	ArrayList<DataTagsUser> userTags;		//8
	ArrayList<DataTagsDefault> defaultTags;		//9
	ArrayList<DataSelectedUserTag> selectedUserTags;		//10
	ArrayList<DataSelectedDefaultTags> selectedDefaultTags;	//11
	
	/**
	 * Text chunks collected once an <errors> element is seen. Its toString builds the error
	 * message and is searched for the login failure.
	 */
	ArrayList<String> Errors;
	/**
	 * Opened in SaveData and shared by every save method, which queue records in its collections
	 * before a single submitChanges.
	 */
	Database DB;
	
	/**
	 * Record being filled for each kind. A new instance is made at each marker element and added
	 * to its list at </log>.
	 */
	DataLogBPTracker dataBPTracker;
	DataLogWTTracker dataWTTracker;
	DataLogFitnessTracker dataFitnessTracker;
	DataFitnessFavorite dataFitnessFavorite;
	DataFitnessFavoriteExercise dataFitnessFavoriteExercises;
	DataFitnessCustomExercises dataFitnessCustomExercises;
	DataFitnessMyFavorite dataFitnessMyFavorite;
	DataTagsUser dataTagsUser;
	DataTagsDefault dataTagsDefault;
	DataSelectedUserTag dataSelectedUserTags;
	DataSelectedDefaultTags dataSelectedDefaultTags;
	
	/**
	 * Local name of the element whose text is arriving. It is cleared at each end tag, so text
	 * between tags matches no field.
	 */
	private String currentElement;
	/**
	 * Text of <response> and <message>. response must equal Success, in any case, for the save
	 * path to run.
	 */
	private String response; 
	/**
	 * Time the request was sent. It is stored as the start-sync-server value only after a
	 * successful response.
	 */
	private String serverStartSync;
	private String message;

	/**
	 * Tell characters which record receives field text. A marker element sets one; </log> and the
	 * start of the response root clear them all.
	 */
	boolean isBPTracker = false; 		//1
	boolean isWTTracker = false;			//2
	boolean isFitnessTracker = false;		//3
	boolean isFitnessFavorite = false;		//4
	boolean isFitnessFavoriteExercise = false;		//5
	boolean isFitnessCustomExercise = false;	//6
	boolean isFitnessMyFavorite = false;		//7
	boolean isDataTagsUser = false;		//8
	boolean isDataTagsDefault = false;		//9
	boolean isDataSelectedTagsUser = false;		//10
	boolean isDataSelectedTagsDefault = false;
	/**
	 * Set when <errors> opens and not cleared during the parse, so every text chunk after it is
	 * also added to Errors.
	 */
	boolean isError = false;
	
	/**
	 * Counts <log> start tags. SaveData writes nothing while it is zero, and the final count goes
	 * to the success callback.
	 */
	private int totalDownloadedLogs;
	
	protected IProtocolServerSync onServerSync;

	public ServerSyncEngine(Context context){
		myContext = context;
	}
	
	/**
	 * Must be called before StartSync, because the first progress update and every later error,
	 * progress and success report go to this listener without a null check.
	 */
	public void setListener(IProtocolServerSync serverSyncEventListener){
		onServerSync = serverSyncEventListener;
	}
	
	/**
	 * Asks the server for the records of every tracker changed since the last sync; the reply is
	 * saved and reported through the listener.
	 */
	public void StartSync(){
		// The null check lets a caller supply another list. The default names eleven kinds,
		// matching the eleven <type> markers rewritten in HTTPRequest_onSuccess.
		if (tableNames == null)
			tableNames = new ArrayList<String>(Arrays.asList("BP", "WT", "Fitness", "Fitness-Favorites", "Fitness-Favorites-Exercise", "My-Fitness-Favorite-Exercises",
					"Fitness-Custom-Exercises", "Default-Tags", "User-Tags", "Selected-User-Tags", "Selected-Default-Tags"));
		// Progress codes sent by this class are 0, 1, 2, 4 and 6, each with a short status text.
		onServerSync.serverSync_onUpdate(0, "Connecting...");
		postServerMetaData(generateServerMetaData());
	}
	
	/**
	 * Builds the request body: escaped credentials, then one <tracker> entry per name in
	 * tableNames, each asking for changes since the stored last-sync time.
	 */
	private String generateServerMetaData() {
		StringBuilder sbXML = new StringBuilder();
		
		sbXML.append("<sync-data-server>");
			
		// htmlEncode escapes characters such as < and &, so the values cannot break the XML.
		// String.valueOf turns a null setting into the text "null" instead of failing.
		sbXML.append("<username>" + TextUtils.htmlEncode(String.valueOf(Globals.getInstance().getSyncUserName())) + "</username>");
		sbXML.append("<password>" + TextUtils.htmlEncode(String.valueOf(Globals.getInstance().getSyncPassword())) +"</password>");
		sbXML.append("<trackers>");
		
		for (String table : tableNames) {
			// The same key is read on every pass, so every tracker in the request carries the same
			// timestamp.
			String lastSync = Globals.getInstance().getLastSync("last-sync-client-from-server");
			
			// A stored "0" means no earlier sync, and the epoch date in the server format asks for
			// every record. Example: with "0" and the default list, all eleven entries carry the
			// epoch date.
			if (lastSync.equalsIgnoreCase("0"))
				lastSync = Globals.getInstance().getFormatedDateString(new Date(0), R.string.date_format_from_server);
			
			sbXML.append("<tracker><name>" + table + "</name><updated-on-utc>" + lastSync + "</updated-on-utc></tracker>");
		}
		
		sbXML.append("</trackers>");
		sbXML.append("</sync-data-server>");
		return sbXML.toString();
	}
	
	/**
	 * Sends the request with this object as listener. The reply arrives in HTTPRequest_onSuccess
	 * or HTTPRequest_onFailure.
	 */
	private void postServerMetaData(String XML)
	{
		HTTPRequest req = new HTTPRequest();
		req.setHTTPListener(this);
		
		req.Post(Globals.serverURL(Globals.URL_SYNC_SERVER), XML );
		// Taken once Post has been called, in the same UTC millisecond format as the end time
		// recorded in endElement.
		serverStartSync = Globals.getInstance().getUTCFormateDateMilli(new Date());
	}
	
	@Override
	public void HTTPRequest_onSuccess(String result) {
		onServerSync.serverSync_onUpdate(1, "Authenticating & Checking Server Data...");
		// Removing newlines and tabs keeps layout whitespace out of element text, so values such
		// as <sys> reach Integer.parseInt with no stray characters.
		result = result.replaceAll("\n","");
		result = result.replaceAll("\t","");
		
		// Turn each <type> marker into an element the parser uses to pick the record kind
		result = result.replaceAll("<type>BP</type>", "<log-bp></log-bp>");
		// replaceAll takes a regex, but these patterns hold only letters, hyphens and tag
		// brackets, so each matches its own text literally. Each pattern includes </type>, so
		// Fitness does not also match Fitness-Favorites.
		result = result.replaceAll("<type>WT</type>", "<log-wt></log-wt>");
		result = result.replaceAll("<type>Fitness</type>", "<log-fitness></log-fitness>");
		result = result.replaceAll("<type>Fitness-Favorites</type>", "<log-fitness-favorites></log-fitness-favorites>");
		result = result.replaceAll("<type>My-Fitness-Favorite-Exercises</type>", "<log-My-Fitness-Favorite-Exercises></log-My-Fitness-Favorite-Exercises>");
		result = result.replaceAll("<type>Fitness-Favorites-Exercise</type>", "<log-fitness-favorite-exercises></log-fitness-favorite-exercises>");
		result = result.replaceAll("<type>Fitness-Custom-Exercises</type>", "<log-fitness-custom-exercises></log-fitness-custom-exercises>");
		result = result.replaceAll("<type>Default-Tags</type>", "<default-tags></default-tags>");
		result = result.replaceAll("<type>User-Tags</type>", "<user-tags></user-tags>");
		result = result.replaceAll("<type>Selected-User-Tags</type>", "<selected-user-tags></selected-user-tags>");
		result = result.replaceAll("<type>Selected-Default-Tags</type>", "<selected-default-tags></selected-default-tags>");
				
		onServerSync.serverSync_onUpdate(2, "Processing Logs...");
		
		try{
			// Any exception from the parser or the handler methods ends the parse and is reported
			// once through serverSync_onError. This includes a NumberFormatException from a field
			// value.
			SAXParserFactory mySAPFactory = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser fills in
			mySAPFactory.setNamespaceAware(true);
			SAXParser mySAXParser = mySAPFactory.newSAXParser();
			InputSource is = new InputSource(new StringReader(result));
			// Passing this as the handler also makes it the entity resolver, so resolveEntity
			// below applies to this parse.
			mySAXParser.parse(is, this);
		}catch (Exception ex){
			Log.e("Parse-Error", ex.getMessage());
			onServerSync.serverSync_onError("Parser Error" + ex.getMessage());
		}
	}
	
	// External entities in the server response are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		return new InputSource(new StringReader(""));
	}
	
	@Override
	public void HTTPRequest_onFailure(Exception ex) {
		onServerSync.serverSync_onError(ex.getMessage());
	}
	
	/**
	 * A marker element opens a fresh record and sets its flag. A log's fields are captured only if
	 * its <type> marker comes before them; fields earlier in the log arrive with no flag set and
	 * are dropped.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		currentElement = localName;
		
		// The response root clears every kind flag before any log is read, so no record kind
		// carries over from earlier state.
		if (localName.equalsIgnoreCase("sync-data-server-response")){
			isBPTracker = false;
			isWTTracker = false;
			isFitnessTracker = false;
			isFitnessFavorite = false;
			isFitnessMyFavorite = false;
			isFitnessFavoriteExercise = false;
			isFitnessCustomExercise = false;
			isDataTagsUser = false;
			isDataTagsDefault = false;
			isDataSelectedTagsUser = false;
			isDataSelectedTagsDefault = false;
		}
		
		// All eleven lists are created on the first <log>. Whenever totalDownloadedLogs is above
		// zero, every save method therefore finds a non-null list.
		if (localName.equalsIgnoreCase("log")){
			totalDownloadedLogs++;
			if (bpLogs == null)
				bpLogs = new ArrayList<DataLogBPTracker>();
			
			if (wtLogs == null)
				wtLogs = new ArrayList<DataLogWTTracker>();
			
			if (fitnessLogs == null)
				fitnessLogs = new ArrayList<DataLogFitnessTracker>();		
			
			if (fitnessFavoriteLogs == null)
				fitnessFavoriteLogs = new ArrayList<DataFitnessFavorite>();		
			
			if (fitnessMyFavoriteLogs == null)
				fitnessMyFavoriteLogs = new ArrayList<DataFitnessMyFavorite>();		
			
			if (fitnessFavoriteExerciseLogs == null)
				fitnessFavoriteExerciseLogs = new ArrayList<DataFitnessFavoriteExercise>();		
			
			if (fitnessCustomExerciseLogs == null)
				fitnessCustomExerciseLogs = new ArrayList<DataFitnessCustomExercises>();	
			
			if (userTags == null)
				userTags = new ArrayList<DataTagsUser>();
			
			if (defaultTags == null)
				defaultTags = new ArrayList<DataTagsDefault>();
			
			if (selectedUserTags == null)
				selectedUserTags = new ArrayList<DataSelectedUserTag>();
			
			if (selectedDefaultTags == null)
				selectedDefaultTags = new ArrayList<DataSelectedDefaultTags>();
		}
		
		//BP
		
		if (localName.equalsIgnoreCase("log-bp")){
			// The earlier record was already added to its list at </log>, so dropping the
			// reference loses nothing.
			if (dataBPTracker != null)
				dataBPTracker = null;
			dataBPTracker = new DataLogBPTracker();
			isBPTracker = true;
		}
		
		//WT
		if (localName.equalsIgnoreCase("log-wt")){
			if (dataWTTracker != null)
				dataWTTracker = null;
			dataWTTracker = new DataLogWTTracker();
			isWTTracker = true;
		}
		
		//Fitness
		
		if (localName.equalsIgnoreCase("log-fitness")){
			if (dataFitnessTracker != null)
				dataFitnessTracker = null;
			dataFitnessTracker = new DataLogFitnessTracker();
			isFitnessTracker = true;
		}
		
		//Favorites
		
		if (localName.equalsIgnoreCase("log-fitness-favorites")){
			if (dataFitnessFavorite != null)
				dataFitnessFavorite = null;
			dataFitnessFavorite = new DataFitnessFavorite();
			isFitnessFavorite = true;
		}
		
		//Favorites Exercise
		
		if (localName.equalsIgnoreCase("log-My-Fitness-Favorite-Exercises")){
			// Matching ignores case, so the mixed-case name produced by the rewrite still matches.
			if (dataFitnessMyFavorite != null)
				dataFitnessMyFavorite = null;
			dataFitnessMyFavorite = new DataFitnessMyFavorite();
			isFitnessMyFavorite = true;
		}
		
		if (localName.equalsIgnoreCase("log-fitness-favorite-exercises")){
			if (dataFitnessFavoriteExercises != null)
				dataFitnessFavoriteExercises = null;
			dataFitnessFavoriteExercises = new DataFitnessFavoriteExercise();
			isFitnessFavoriteExercise = true;
		}
		
		//Fitness Custom Exercise
		
		if (localName.equalsIgnoreCase("log-fitness-custom-exercises")){
			if (dataFitnessCustomExercises != null)
				dataFitnessCustomExercises = null;
			dataFitnessCustomExercises = new DataFitnessCustomExercises();
			isFitnessCustomExercise = true;
		}
		
		//Tags
		
		if (localName.equalsIgnoreCase("user-tags")){
			if (dataTagsUser != null)
				dataTagsUser = null;
			dataTagsUser = new DataTagsUser();
			isDataTagsUser = true;
		}
		
		if (localName.equalsIgnoreCase("default-tags")){
			if (dataTagsDefault != null)
				dataTagsDefault = null;
			dataTagsDefault = new DataTagsDefault();
			isDataTagsDefault = true;
		}
		
		//Selected
		
		if (localName.equalsIgnoreCase("selected-user-tags")){
			if (dataSelectedUserTags != null)
				dataSelectedUserTags = null;
			dataSelectedUserTags = new DataSelectedUserTag();
			isDataSelectedTagsUser =  true;
		}
		
		if (localName.equalsIgnoreCase("selected-default-tags")){
			if (dataSelectedDefaultTags != null)
				dataSelectedDefaultTags = null;
			dataSelectedDefaultTags = new DataSelectedDefaultTags();
			isDataSelectedTagsDefault = true;
		}
		
		// Each errors element starts a new list, and text collected from an earlier one is
		// discarded.
		if (localName.equalsIgnoreCase("errors")){
			Errors = new ArrayList<String>();
			isError = true;
		}
		
	}
	
	/**
	 * Closes the current field and finishes a record at </log>. At the end of the response root it
	 * either reports errors or saves.
	 */
	public void endElement(String uri, String localName, String name) throws SAXException {
		currentElement = "";
		
		// a record ends with its <log>: it joins the list of its kind, which SaveData stores
		if (localName.equalsIgnoreCase("log")){
			// Each set flag adds its current record. A log whose marker was unknown sets no flag
			// and adds nothing, though it was still counted.
			if (isBPTracker) bpLogs.add(dataBPTracker);
			if (isWTTracker) wtLogs.add(dataWTTracker);
			if (isFitnessTracker) fitnessLogs.add(dataFitnessTracker);
			if (isFitnessFavorite) fitnessFavoriteLogs.add(dataFitnessFavorite);
			if (isFitnessFavoriteExercise) fitnessFavoriteExerciseLogs.add(dataFitnessFavoriteExercises);
			if (isFitnessCustomExercise) fitnessCustomExerciseLogs.add(dataFitnessCustomExercises);
			if (isFitnessMyFavorite) fitnessMyFavoriteLogs.add(dataFitnessMyFavorite);
			if (isDataTagsUser) userTags.add(dataTagsUser);
			if (isDataTagsDefault) defaultTags.add(dataTagsDefault);
			if (isDataSelectedTagsUser) selectedUserTags.add(dataSelectedUserTags);
			if (isDataSelectedTagsDefault) selectedDefaultTags.add(dataSelectedDefaultTags);
			// Clearing every flag keeps text after this log from being written into the finished
			// record.
			isBPTracker = isWTTracker = isFitnessTracker = isFitnessFavorite = isFitnessFavoriteExercise = isFitnessCustomExercise = false;
			isFitnessMyFavorite = isDataTagsUser = isDataTagsDefault = isDataSelectedTagsUser = isDataSelectedTagsDefault = false;
		}
		
		if (localName.equalsIgnoreCase("sync-data-server-response")){
			
			// When errors were collected they are reported instead of saving, and nothing from the
			// reply is written.
			if (isError) {
				
				// User auth Error
				if (Errors.toString().indexOf("Please enter a valid username ")>=0)
				{
					Globals.getInstance().logoutUser();
				}
				
				onServerSync.serverSync_onError("Error occurred while downloading logs.\n" + Errors.toString());	
			} else{
				// If response is anything other than Success and there were no errors, no callback
				// is made.
				if (response.equalsIgnoreCase("Success")){
					
					String end = Globals.getInstance().getUTCFormateDateMilli(new Date());
					
					// The sync times are stored before SaveData runs, using the request time and
					// this end time.
					Globals.getInstance().setLastSync("start-sync-server", serverStartSync);
					Globals.getInstance().setLastSync("last-sync-server", end);
					
					// SaveData finishes before the listener hears of success. The count passed on
					// is the number of <log> elements, including any that were not stored.
					SaveData();
					onServerSync.serverSync_onUpdate(6,"Saving...");
					onServerSync.serverSync_onSuccess(message,totalDownloadedLogs);
				}
			}			
		}	
	}
	
	/**
	 * Receives the text of the current element, possibly in several chunks for one element. Each
	 * field is matched by currentElement inside the block for the active kind.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		String parsedData = new String(ch, start, length);
		
		// The chunk is copied from the array again; it holds the same text as parsedData.
		if (isError)
			Errors.add(new String(ch, start, length));
		
		// Numeric fields use Integer.parseInt, so a non-numeric value throws and ends the parse
		// through the catch in HTTPRequest_onSuccess.
		if (isBPTracker){
			if (currentElement.equalsIgnoreCase("log-uuid"))
				dataBPTracker.uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataBPTracker.user_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("sys"))
				dataBPTracker.systole = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("dia"))
				dataBPTracker.diastole = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("hr"))
				dataBPTracker.hr = Integer.parseInt(parsedData);

			// Notes are appended because the parser may split one element's text across calls. The
			// first chunk replaces null.
			if (currentElement.equalsIgnoreCase("note"))
			{
				if (dataBPTracker.notes == null)
					dataBPTracker.notes = parsedData;
				else
					dataBPTracker.notes += parsedData;
			}

			if (currentElement.equalsIgnoreCase("log-tz"))
				dataBPTracker.time_zone = parsedData;
			
			// Both reading times are parsed with the server date format. The local date format is
			// used only when stored dates are read back during saving.
			if (currentElement.equalsIgnoreCase("log-time"))
				dataBPTracker.reading_on = Globals.getInstance().getDateFromString(parsedData, R.string.date_format_from_server);
			
			if (currentElement.equalsIgnoreCase("log-time-utc"))
				dataBPTracker.reading_on_utc = Globals.getInstance().getDateFromString(parsedData, R.string.date_format_from_server);
									
			// The parsed updated_on is compared with the local modified date in the save methods,
			// then replaced there with the current time.
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataBPTracker.updated_on = Globals.getInstance().getDateFromString(parsedData, R.string.date_format_from_server);

			// A literal Null, in any case, means not deleted and leaves deleted_on unset. Any
			// other text is parsed as the deletion time.
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
				{	
					dataBPTracker.deleted_on = Globals.getInstance().getDateFromString(parsedData, R.string.date_format_from_server);
				}
		}
		
		//WT
		
		if (isWTTracker) {
			// Same fields as BP for identity, notes and times, with body measures in place of
			// blood-pressure values.
			if (currentElement.equalsIgnoreCase("log-uuid"))
				dataWTTracker.uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataWTTracker.user_id = Integer.parseInt(parsedData);

			// Body measures parse as floats, but body-fat and dress-size parse as integers, so a
			// value like 12.5 in those two ends the parse.
			if (currentElement.equalsIgnoreCase("weight"))
				dataWTTracker.weight = Float.parseFloat(parsedData);

			if (currentElement.equalsIgnoreCase("abdomen"))
				dataWTTracker.abdomen = Float.parseFloat(parsedData);

			if (currentElement.equalsIgnoreCase("hip"))
				dataWTTracker.hip = Float.parseFloat(parsedData);

			if (currentElement.equalsIgnoreCase("arms"))
				dataWTTracker.arms = Float.parseFloat(parsedData);
		
			if (currentElement.equalsIgnoreCase("neck"))
				dataWTTracker.neck = Float.parseFloat(parsedData);
		
			if (currentElement.equalsIgnoreCase("calf"))
				dataWTTracker.calf = Float.parseFloat(parsedData);
		
			if (currentElement.equalsIgnoreCase("thigh"))
				dataWTTracker.thigh = Float.parseFloat(parsedData);
		
			if (currentElement.equalsIgnoreCase("chest"))
				dataWTTracker.chest = Float.parseFloat(parsedData);
		
			if (currentElement.equalsIgnoreCase("waist"))
				dataWTTracker.waist = Float.parseFloat(parsedData);
		
			if (currentElement.equalsIgnoreCase("body-fat"))
				dataWTTracker.body_fat = Integer.parseInt(parsedData);
		
			// An empty dress-size text stores -1 instead of calling parseInt on an empty string.
			if (currentElement.equalsIgnoreCase("dress-size"))
			{
				if (parsedData.length()>0)
					dataWTTracker.dress_size = Integer.parseInt(parsedData);
				else
					dataWTTracker.dress_size  = -1;
			}	
		
			if (currentElement.equalsIgnoreCase("note"))
			{	
				if (dataWTTracker.notes == null)
					dataWTTracker.notes = parsedData;
				else
					dataWTTracker.notes += parsedData;
			}

			if (currentElement.equalsIgnoreCase("log-tz"))
				dataWTTracker.time_zone = parsedData;

			if (currentElement.equalsIgnoreCase("log-time"))
				dataWTTracker.reading_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);			

			if (currentElement.equalsIgnoreCase("log-time-utc"))
				dataWTTracker.reading_on_utc = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);	
			
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataWTTracker.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);

			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataWTTracker.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		//Fitness
		
		if (isFitnessTracker) {
			// Fitness logs carry the exercise reference and a free-text values field, stored as
			// received.
			if (currentElement.equalsIgnoreCase("log-uuid"))
				dataFitnessTracker.uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataFitnessTracker.user_id = Integer.parseInt(parsedData);

			// saveFitness may later set this to 0 when exercise_type is Custom;
			// custom-exercise-uuid is kept as parsed.
			if (currentElement.equalsIgnoreCase("exercise-id"))
				dataFitnessTracker.exercise_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("fitness-values"))
				dataFitnessTracker.values = parsedData;

			if (currentElement.equalsIgnoreCase("exercise-type"))
				dataFitnessTracker.exercise_type = parsedData;
					
			if (currentElement.equalsIgnoreCase("custom-exercise-uuid"))
				dataFitnessTracker.custom_exericse_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("note"))
			{	
				if (dataFitnessTracker.notes==null)
					dataFitnessTracker.notes = parsedData;
				else
					dataFitnessTracker.notes += parsedData;
			}

			if (currentElement.equalsIgnoreCase("log-tz"))
				dataFitnessTracker.time_zone = parsedData;

			if (currentElement.equalsIgnoreCase("log-time"))
				dataFitnessTracker.reading_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);

			if (currentElement.equalsIgnoreCase("log-time-utc"))
				dataFitnessTracker.reading_on_utc = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);		
			
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataFitnessTracker.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);

			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataFitnessTracker.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);		
		}
		
		//Favorites
		
		if (isFitnessFavorite)
		{
			// Favorites are keyed by favorite-uuid, which saveFitnessFavorites later uses to look
			// them up.
			if (currentElement.equalsIgnoreCase("favorite-uuid"))
				dataFitnessFavorite.uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataFitnessFavorite.user_id = Integer.parseInt(parsedData);

			// The name is appended chunk by chunk, like notes, onto the value the new record
			// starts with.
			if (currentElement.equalsIgnoreCase("favorite-name"))
				dataFitnessFavorite.favorite_name += parsedData;
		
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataFitnessFavorite.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataFitnessFavorite.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		//Favorites Exercise
		
		if (isFitnessFavoriteExercise){
			// Here favorite-uuid names the parent favorite. The record's own key is the separate
			// uuid element, which saveFitnessFavoriteExercises looks up.
			if (currentElement.equalsIgnoreCase("favorite-uuid"))
				dataFitnessFavoriteExercises.favorite_fitness_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataFitnessFavoriteExercises.user_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("exercise-id"))
				dataFitnessFavoriteExercises.exercise_id = Integer.parseInt(parsedData);

			// sort-order is parsed as an int and kept as received.
			if (currentElement.equalsIgnoreCase("sort-order"))
				dataFitnessFavoriteExercises.sort_order = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("custom-exercise-uuid"))
				dataFitnessFavoriteExercises.custom_exericse_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("exercise-type"))
				dataFitnessFavoriteExercises.type = parsedData;

			// h-name is appended across chunks like favorite-name.
			if (currentElement.equalsIgnoreCase("h-name"))
				dataFitnessFavoriteExercises.h_name += parsedData;
					
			if (currentElement.equalsIgnoreCase("uuid"))
				dataFitnessFavoriteExercises.uuid = parsedData;
		
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataFitnessFavoriteExercises.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);

			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataFitnessFavoriteExercises.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		//Fitness My Favorite
		
		if (isFitnessMyFavorite)
		{
			// This kind has no uuid or account-id. Its records are matched locally by exercise-id
			// and exercise-type, and exercise_id is kept as text.
			if (currentElement.equalsIgnoreCase("exercise-type"))
				dataFitnessMyFavorite.exercise_type = parsedData;

			if (currentElement.equalsIgnoreCase("exercise-id"))
				dataFitnessMyFavorite.exercise_id = parsedData;
		
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataFitnessMyFavorite.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataFitnessMyFavorite.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		//Fitness Custom Exercise
		
		if (isFitnessCustomExercise){
			// For custom exercises the record key comes from custom-exercise-uuid, the value
			// saveFitnessCustomExercises looks up.
			if (currentElement.equalsIgnoreCase("custom-exercise-uuid"))
				dataFitnessCustomExercises.uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataFitnessCustomExercises.user_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("exercise-id"))
				dataFitnessCustomExercises.exercise_id = Integer.parseInt(parsedData);
	
			if (currentElement.equalsIgnoreCase("exercise-name"))
				dataFitnessCustomExercises.exercise_name = parsedData;

			if (currentElement.equalsIgnoreCase("exercise-desc"))
				dataFitnessCustomExercises.exercise_desc = parsedData;

			if (currentElement.equalsIgnoreCase("params"))
				dataFitnessCustomExercises.params = parsedData;
		
			if (currentElement.equalsIgnoreCase("exercise-image"))
			{}
		
			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataFitnessCustomExercises.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataFitnessCustomExercises.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		//Tags
		
		if (isDataTagsUser){
			
			// tag-name is appended across chunks, like the other name fields.
			if (currentElement.equalsIgnoreCase("tag-uuid"))
				dataTagsUser.tag_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataTagsUser.user_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("tag-name"))
				dataTagsUser.tag_name += parsedData;

			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataTagsUser.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataTagsUser.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
			
		}

		// A selected tag links a tag to a log, so both tag-uuid and log-uuid are read. Saving
		// looks the record up by that pair.
		if (isDataSelectedTagsUser){
			
			if (currentElement.equalsIgnoreCase("tag-uuid"))
				dataSelectedUserTags.tag_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataSelectedUserTags.user_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("log-uuid"))
				dataSelectedUserTags.log_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("log-tz"))
				dataSelectedUserTags.time_zone = parsedData;

			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataSelectedUserTags.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataSelectedUserTags.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		if (isDataSelectedTagsDefault){
			
			if (currentElement.equalsIgnoreCase("tag-uuid"))
				dataSelectedDefaultTags.tag_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("account-id"))
				dataSelectedDefaultTags.user_id = Integer.parseInt(parsedData);

			if (currentElement.equalsIgnoreCase("log-uuid"))
				dataSelectedDefaultTags.log_uuid = parsedData;

			if (currentElement.equalsIgnoreCase("log-tz"))
				dataSelectedDefaultTags.time_zone = parsedData;

			if (currentElement.equalsIgnoreCase("updated-on-utc"))
				dataSelectedDefaultTags.updated_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
			
			if (currentElement.equalsIgnoreCase("deleted-on-utc"))
				if (!parsedData.equalsIgnoreCase("Null"))
					dataSelectedDefaultTags.deleted_on = Globals.getInstance().getDateFromString(parsedData,R.string.date_format_from_server);
		}
		
		// response and message are read whatever kind flag is set, so they may appear anywhere in
		// the reply.
		if (currentElement.equalsIgnoreCase("response"))
			response = parsedData;

		if (currentElement.equalsIgnoreCase("message"))
			message = parsedData;
	}
	
	/**
	 * Opens the database, queues every parsed record through the save methods, commits once, and
	 * closes the database in finally so it is released even when a save throws.
	 */
	private void SaveData()
	{
		DB = new Database(myContext,true);
		try {
		onServerSync.serverSync_onUpdate(4, "Saving...");
		
		// With no <log> downloaded the lists are still null, so this check also keeps the save
		// methods from iterating null lists.
		if (totalDownloadedLogs > 0) {
		saveBP();
		saveWT();
		saveFitness();
		saveFitnessFavorites();
		saveFitnessFavoriteExercises();
		saveFitnessMyFavorites();
		saveFitnessCustomExercises();
		saveTagsUser();
		saveTagsDefault();
		saveSelectedUserTags();
		saveSelectedDefaultTags();
		// One commit covers all eleven kinds, after every record has been queued.
		DB.submitChanges();
		}
		} finally {
		DB.dispose();
		}
	}
	
	/**
	 * Merges BP records. The same pattern repeats in every save method below.
	 */
	private void saveBP()
	{
		for (DataLogBPTracker entity : bpLogs) 
		{
			// Looks the record up by uuid. null means the device has no such record; otherwise [0]
			// is its key and [1] its modified date in the local date format.
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.uuid, DB);
			
			// Example: no match gives pk 0 and modified_on null. The && then stops before
			// modified_on is used, and the record takes the insert branch.
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			// Example: stored 10:00 and reply 10:05 give compareTo below zero, so the row is
			// updated and marked dirty. Stored 10:05 and reply 10:00 fall to the other branch.
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					// The found key makes the queued entity refer to the existing row, and only
					// this branch sets dirty.
					entity.log_bp_id = pk;
					entity.dirty = true;
															
					// The owner is set to the signed-in account, whatever account-id the server
					// sent. The text from getAccountId must parse as an int.
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					// updated_on becomes the current time in UTC, replacing the server value once
					// the comparison is done.
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					if (entity.deleted_on != null) {
						// Only whether a deletion exists is kept; its time becomes the current UTC
						// time.
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataLogBPTrackers.add(entity);
				}
				else
				{
					// This branch also takes a record the device holds with an equal or later
					// date. It keeps the found key and is queued without dirty, with created_on
					// set to the same current time.
					entity.log_bp_id = pk;					 
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					DB.dataLogBPTrackers.add(entity);
				}
		}
	}
	
	/**
	 * Same merge as saveBP for weight records, with the key going into log_weight_id.
	 */
	private void saveWT()
	{
		for (DataLogWTTracker entity : wtLogs) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.log_weight_id = pk;
					entity.dirty = true;
									
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					DB.dataLogWTTrackers.add(entity);
				}
				else
				{
					entity.log_weight_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
				
					DB.dataLogWTTrackers.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for fitness logs, with one extra rule for custom exercises.
	 */
	private void saveFitness()
	{
		for (DataLogFitnessTracker entity : fitnessLogs) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.log_fitness_id = pk;
					entity.dirty = true;					 
					
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					// equalsIgnoreCase accepts Custom in any case. Such logs are stored with
					// exercise_id 0 in both branches.
					if (entity.exercise_type.equalsIgnoreCase("Custom")){
						entity.exercise_id = 0;
					}
					
					DB.dataLogFitnessTrackers.add(entity);			
				}
				else
				{
					entity.log_fitness_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}									
					
					if (entity.exercise_type.equalsIgnoreCase("Custom")){
						entity.exercise_id = 0;
					}
					
					DB.dataLogFitnessTrackers.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for favorites, with the key going into favorite_id.
	 */
	private void saveFitnessFavorites()
	{
		for (DataFitnessFavorite entity : fitnessFavoriteLogs) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.favorite_id = pk;
					entity.dirty = true;
					
					
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataFitnessFavorites.add(entity);
				}
				else
				{
					entity.favorite_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataFitnessFavorites.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for favorite exercises, looked up by their own uuid rather than the parent
	 * favorite-uuid.
	 */
	private void saveFitnessFavoriteExercises()
	{
		for (DataFitnessFavoriteExercise entity : fitnessFavoriteExerciseLogs) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.favorite_exercise_id = pk;
					entity.dirty = true;
										
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					DB.dataFitnessFavoriteExercises.add(entity);
				}
				else
				{
					entity.favorite_exercise_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataFitnessFavoriteExercises.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for my-favorite entries, but with no uuid and without setting user_id.
	 */
	private void saveFitnessMyFavorites()
	{
		for (DataFitnessMyFavorite entity : fitnessMyFavoriteLogs) 
		{
			if (entity.exercise_type.length()<1)
				entity.exercise_type = "";
			
			// The lookup uses exercise_id and exercise_type because this kind carries no uuid.
			String[] data = entity.getPrimayKeyModifiedDateOnExerciseId(entity.exercise_id, entity.exercise_type, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.fitness_my_fav_exercise_id = pk;
					entity.dirty = true;

					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
				
					DB.dataFitnessMyFavorites.add(entity);
				}
				else
				{
					entity.fitness_my_fav_exercise_id = pk;
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataFitnessMyFavorites.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for custom exercises.
	 */
	private void saveFitnessCustomExercises()
	{
		for (DataFitnessCustomExercises entity : fitnessCustomExerciseLogs) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					// The local key is stored in exercise_id, replacing the exercise-id value
					// parsed from the reply.
					entity.exercise_id = pk;
					entity.dirty = true;
					
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataFitnessCustomExercises.add(entity);		
				}
				else
				{
					entity.exercise_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataFitnessCustomExercises.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for user tags, looked up by tag_uuid.
	 */
	private void saveTagsUser()
	{
		for (DataTagsUser entity : userTags) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.tag_uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.tag_id = pk;
					entity.dirty = true;

					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
							
					DB.dataTagsUsers.add(entity);		
				}
				else
				{
					entity.tag_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataTagsUsers.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for default tags, looked up by tag_uuid.
	 */
	private void saveTagsDefault()
	{
		for (DataTagsDefault entity : defaultTags) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.tag_uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.tag_id = pk;
					entity.dirty = true;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataTagsDefaults.add(entity);		
				}
				else
				{
					entity.tag_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataTagsDefaults.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for selected user tags, looked up by the tag_uuid and log_uuid pair.
	 */
	private void saveSelectedUserTags()
	{
		for (DataSelectedUserTag entity : selectedUserTags) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.tag_uuid, entity.log_uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.selected_tag_id = pk;
					entity.dirty = true;
										
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataSelectedUserTags.add(entity);
				}
				else
				{
					entity.selected_tag_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}				
					DB.dataSelectedUserTags.add(entity);
				}
		}
	}
	
	/**
	 * Same merge for selected default tags, looked up by the tag_uuid and log_uuid pair.
	 */
	private void saveSelectedDefaultTags()
	{
		for (DataSelectedDefaultTags entity : selectedDefaultTags) 
		{
			String[] data = entity.getPrimayKeyModifiedDateOnUUID(entity.tag_uuid, entity.log_uuid, DB);
			
			Integer pk = data == null ? 0 : Integer.parseInt(data[0]);
			Date modified_on = data == null ? null : Globals.getInstance().getDateFromString(data[1],R.string.date_format);
			
			// a newer record updates the one held; one that the device does not hold is inserted
			if (pk>0 && modified_on.compareTo(entity.updated_on)<0)
				{
					entity.selected_tag_id = pk;
					entity.dirty = true;
	
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);					
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}
					
					DB.dataSelectedDefaultTags.add(entity);
				}
				else
				{
					entity.selected_tag_id = pk;
					entity.user_id = Integer.parseInt(Globals.getInstance().getAccountId());
					entity.updated_on = Globals.getInstance().convertToUTC(new Date(),myContext);
					entity.created_on = entity.updated_on;
					if (entity.deleted_on != null) {
						entity.deleted_on =  Globals.getInstance().convertToUTC(new Date(),myContext);
					}	
				
					DB.dataSelectedDefaultTags.add(entity);
				}
		}
	}
}
