/*
 * Uploads local changes to tracker logs, tags and fitness favorites as one XML package, then reads
 * the server's XML reply. startSync fixes syncTime, and generatePackage collects the records of
 * each chosen table between the stored last-sync-client time and syncTime. The package is posted
 * through an HTTPRequest whose listener is this object. The reply reaches HTTPRequest_onSuccess,
 * which runs a SAX parse with this object as handler, so startElement, characters and endElement
 * fill the shared reply fields, and the closing sync-data-client-response element ends the sync.
 * setListener must be called before startSync, which reports to the listener at once.
 */
package com.cyvoria.fitnessbuddyandroid.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.bp.DataLogBPTracker;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessFavoriteExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessMyFavorite;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedDefaultTags;
import com.cyvoria.fitnessbuddyandroid.data.tag.DataSelectedUserTag;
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

public class ClientSyncEngine extends DefaultHandler implements IProtocolHTTPRequest {

	/**
	 * Must be set through setListener before startSync, which calls it directly, as do both reply
	 * paths.
	 */
	protected IProtocolClientSync onClientSync;
	/**
	 * Table names to upload, matched case-insensitively against the names in ALL_TABLES. When
	 * null, generatePackage points it at the static ALL_TABLES list itself rather than at a copy.
	 */
	public ArrayList<String> tables; 
	/**
	 * Stays true after generatePackage only when no generator met a record, since each generator
	 * sets it false for every record it writes.
	 */
	public boolean isEmptyPost = true;
	
	/**
	 * Local name of the element most recently opened. endElement sets it to "" so that text after
	 * a closing tag matches none of the checks in characters.
	 */
	String currentElement;
	/**
	 * Trimmed, non-empty text of each element that closes while inErrors is set, in document
	 * order. It is replaced by a new list whenever an errors element opens.
	 */
	ArrayList<String> errors = new ArrayList<String>();
	boolean inErrors;
	/**
	 * Collects the text chunks that characters delivers inside errors, until the next closing tag
	 * flushes them.
	 */
	StringBuilder errorText = new StringBuilder();
	
	/**
	 * Text of the response element. endElement treats "Success", in any letter case, as acceptance
	 * of the upload.
	 */
	String response;
	String message;
	/**
	 * Sum of the numbers in every records-affected element of the reply; for example, the values 3
	 * and 2 give 5.
	 */
	Integer uploadedLogCount = 0;
	Integer downloadedLogCount = 0;
	String userId;
	/**
	 * Read from any element whose local name starts with trackers-updated-on-utc, so the last such
	 * element wins. It is stored as last-sync-client-from-server only after a successful reply.
	 */
	Date lastsyncclientfromserver;
	/**
	 * End of the upload window, set by startSync. On success its millisecond value is stored as
	 * last-sync-client, which generatePackage reads as the start of the next window.
	 */
	Date syncTime;
	
	/**
	 * The nine names generatePackage recognizes. When tables is null, their order here is the
	 * order of the logs in the package.
	 */
	static final ArrayList<String> ALL_TABLES = new ArrayList<String>(Arrays.asList("BP", "WT", "Fitness", "User-Tags", "Selected-Default-Tags",
			"Selected-User-Tags", "Fitness-Favorites", "Fitness-Favorites-Exercise", "Fitness-My-Favorites"));

	/**
	 * Logs the message and reports it after the prefix "Network Error" with no separator, so
	 * "timeout" arrives as "Network Errortimeout". String.valueOf logs a null message as the text
	 * null.
	 */
	@Override
	public void HTTPRequest_onFailure(Exception e) {
		Log.e("Error", String.valueOf(e.getMessage()));
		onClientSync.clientSync_onError("Network Error" + e.getMessage());
	}

	
	private final Context myContext;
	
	public ClientSyncEngine(Context context){
		myContext = context;
	}
	
	// the data classes answer null when no record is in the range
	static ArrayList listOf(ArrayList records){
		// An empty list makes the generator's loop run zero times, so a table without changes adds
		// nothing to the package.
		return records == null ? new ArrayList() : records;
	}
	
	public void setDownloadedLogCount(int count){
		downloadedLogCount = count;
	}
	
	/**
	 * Deletes the records of the account that synced on this device before, and its sync times.
	 */
	public void ClearClientRecords(){
		// Empties each listed table in turn, since delete with a null where clause removes every
		// row. The database is disposed once, after the last table.
		Database DB = new Database(myContext);
		for (String table : new String[] {"log_bp_tracker", "log_weight_tracker", "log_fitness_tracker", "log_bodymetrics_tracker", "fitness_workout_logs",
				"tags_user", "selected_default_tags", "selected_user_tags", "fitness_favorites", "fitness_favorite_exercises", "fitness_my_fav_exercises", "fitness_custom_exercises"})
		{
			DB.getWritableDatabase().delete(table, null, null);
		}
		DB.dispose();
		// Both stored times go back to "0", so the next generatePackage parses fromDate as the
		// epoch and the window takes in every local record up to syncTime.
		Globals.getInstance().setLastSync("last-sync-client", "0");
		Globals.getInstance().setLastSync("last-sync-client-from-server", "0");
	}
	
	/**
	 * Builds the whole upload XML. startSync must have set syncTime first, because syncTime is the
	 * window's end; the one Database stays open across all table queries until dispose.
	 */
	public String generatePackage(){
		Database DB = new Database(myContext);
		StringBuilder returnXml = new StringBuilder();
		
		// what changed since the last sync that reached the server
		Date fromDate = new Date(Long.parseLong(Globals.getInstance().getLastSync("last-sync-client")));
		// fromDate comes from the stored millisecond string, so last-sync-client must hold a
		// number that Long.parseLong accepts; "0" gives the epoch.
		Date toDate = syncTime;
		if (tables == null)
			tables = ALL_TABLES;
		
		
		returnXml.append("<sync-data-client>");
		// htmlEncode escapes characters such as & and < in the credentials so that they cannot
		// break the XML. String.valueOf turns a null name or password into the text null.
		returnXml.append("<username>" + TextUtils.htmlEncode(String.valueOf(Globals.getInstance().getSyncUserName())) + "</username><password>" + TextUtils.htmlEncode(String.valueOf(Globals.getInstance().getSyncPassword())) + "</password><logs>");
		// Each name selects one data class and one generator, and every query gets the same
		// fromDate, toDate and DB. An unknown name adds nothing, and a name listed twice appends
		// its records twice.
		for (String tableName: tables)
		{
			if (tableName.equalsIgnoreCase("BP")){
				returnXml.append(generateXMLForBPLogs(listOf(new DataLogBPTracker().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("WT")){
				returnXml.append(generateXMLForWTLogs(listOf(new DataLogWTTracker().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("Fitness")){
				returnXml.append(generateXMLForFitnessLogs(listOf(new DataLogFitnessTracker().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("User-Tags")){
				returnXml.append(generateXMLForTagsUser(listOf(new DataTagsUser().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("Selected-Default-Tags")){
				returnXml.append(generateXMLForSelectedDefaultTags(listOf(new DataSelectedDefaultTags().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("Selected-User-Tags")){
				returnXml.append(generateXMLForSelectedCustomTags(listOf(new DataSelectedUserTag().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("Fitness-Favorites")){
				returnXml.append(generateXMLForFitnessFavorites(listOf(new DataFitnessFavorite().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("Fitness-Favorites-Exercise")){
				returnXml.append(generateXMLForFitnessFavoriteExercises(listOf(new DataFitnessFavoriteExercise().getDataWithDateRange(fromDate, toDate, DB))));
			}
			else if(tableName.equalsIgnoreCase("Fitness-My-Favorites")){
				returnXml.append(generateXMLForFitnessMyFavorites(listOf(new DataFitnessMyFavorite().getDataWithDateRange(fromDate, toDate, DB))));
			}			
			
		}		
		// The closing tags are appended even when no log was written, so an empty sync still sends
		// an empty logs element inside the root.
		returnXml.append("</logs>");
		returnXml.append("</sync-data-client>");
		DB.dispose();
		return returnXml.toString();		
	}
	
	public void setListener(IProtocolClientSync clientSyncEventListener){
		this.onClientSync = clientSyncEventListener;
	}
		
	/**
	 * Order matters here. syncTime is fixed before generatePackage reads it, the progress update
	 * goes out once the package is built, and the reply comes back to this object because it is
	 * the HTTPRequest's listener.
	 */
	public void startSync()
	{
		// the records are stamped with convertToUTC, to the second: the window takes this second on that clock
		syncTime = new Date(Globals.getInstance().convertToUTC(new Date(), myContext).getTime() + 999);
		String post = generatePackage();
		onClientSync.clientSync_onUpdate(8, "Preparing Client Data...");
		// A new HTTPRequest is made for each sync; its HTTPRequest_onSuccess or
		// HTTPRequest_onFailure call on this object carries the outcome.
		HTTPRequest httpRequest = new HTTPRequest();
		httpRequest.setHTTPListener(this);
		httpRequest.Post(Globals.serverURL(Globals.URL_SYNC_CLIENT), post);
	}
	
	/**
	 * endElement calls the listener from inside parse. So an exception thrown by the listener, or
	 * a NumberFormatException from characters, also lands in this catch and is reported with the
	 * prefix "Parser Error".
	 */
	@Override
	public void HTTPRequest_onSuccess(String response) {
		//on Success, parse the Server's Response

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser fills in
			factory.setNamespaceAware(true);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new InputSource(new StringReader(response)), this);
		} catch (Exception ex) {
			Log.e("Parse-Error",ex.getMessage());	
			onClientSync.clientSync_onError("Parser Error" + ex.getMessage());
		}		
	}
	
	/**
	 * Records the element name for characters. An errors element starts a fresh list and buffer,
	 * so a second errors element replaces the texts of the first.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
		       String qName, Attributes atts) throws SAXException {

		currentElement = localName;		
		if (localName.equalsIgnoreCase("sync-data-client-response")){		
		}
		else if(localName.equalsIgnoreCase("errors")){
			errors = new ArrayList<String>();
			errorText.setLength(0);
			inErrors = true;
		}
	}
	
	/**
	 * Inside errors, each closing tag flushes the buffered text. For example, an errors element
	 * holding e elements with A and B stores A at the first e close and B at the second. At the
	 * errors close only whitespace is left, which is dropped, and inErrors clears, leaving the
	 * list [A, B].
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = "";
		if (inErrors){
			String text = errorText.toString().trim();
			if (text.length() > 0)
				errors.add(text);
			errorText.setLength(0);
			inErrors = !localName.equalsIgnoreCase("errors");
		}
		
		// Only the closing root element ends the sync. "Success" stores syncTime's milliseconds
		// and, if one was read, the server time formatted with date_format_from_server, then
		// reports message. Any other text reports the errors in list form, such as [A, B], or []
		// when none came. If no response text was ever read, response is null and the comparison
		// throws into the catch of HTTPRequest_onSuccess.
		if (localName.equalsIgnoreCase("sync-data-client-response")){
			if(response.equalsIgnoreCase("Success")){		
				Globals.getInstance().setLastSync("last-sync-client", String.valueOf(syncTime.getTime()));
				if (lastsyncclientfromserver != null)
					Globals.getInstance().setLastSync("last-sync-client-from-server", Globals.getInstance().getFormatedDateString(lastsyncclientfromserver, R.string.date_format_from_server));
				onClientSync.clientSync_onSuccess(message);			
			}
			else{
				onClientSync.clientSync_onError(errors.toString());								
			}			
		} 
	}
	

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		
		if (currentElement.equalsIgnoreCase("response")){
			response = new String(ch, start, length);
		}
		if (currentElement.equalsIgnoreCase("message")){
			message = new String(ch, start, length);
		}
		if (currentElement.equalsIgnoreCase("records-affected")){
			// Integer.parseInt accepts only a plain integer, with no surrounding whitespace; any
			// other text throws, which ends the parse as a parser error.
			Integer records = Integer.parseInt(new String(ch, start, length));
			uploadedLogCount += records;			
		}
		// startsWith accepts any element name that begins with this text.
		if (currentElement.startsWith("trackers-updated-on-utc")){
			lastsyncclientfromserver = Globals.getInstance().getDateFromString(new String(ch, start, length), R.string.date_format_from_server);
		}
		// Text is appended across calls because a parser may split one text node over several
		// characters calls.
		if (inErrors){
			errorText.append(ch, start, length);
		}
		
	}
	
	/**
	 * Writes one log element per record, in list order. Every generator here follows the same
	 * layout: a type, the fields, dates in date_format_from_server, and a deleted-on-utc element
	 * that is left empty when the record is not deleted. Only the note text goes through
	 * xmlSimpleEscape; the other values are appended as their string form.
	 */
	private String generateXMLForFitnessLogs(ArrayList<DataLogFitnessTracker> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataLogFitnessTracker log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");			
			xml.append("<type>Fitness</type>");			
			xml.append("<log-uuid>" + log.uuid + "</log-uuid>");
			xml.append("<log-tz>" + log.time_zone + "</log-tz>"); 
			// exercise-id is left out when exercise_type is Custom in any letter case, while
			// custom-exercise-uuid is written either way.
			if (!log.exercise_type.equalsIgnoreCase("Custom"))
			{
				xml.append("<exercise-id>" + log.exercise_id + "</exercise-id>"); 
			}						
			xml.append("<fitness-values>" + log.values + "</fitness-values>"); 
			xml.append("<custom-exercise-uuid>" + log.custom_exericse_uuid + "</custom-exercise-uuid>"); 						
			xml.append("<exercise-type>" + log.exercise_type + "</exercise-type>"); 
			xml.append("<note>" + Globals.getInstance().xmlSimpleEscape(log.notes) + "</note>"); 
			xml.append("<log-time>" + Globals.getInstance().getFormatedDateString(log.reading_on, R.string.date_format_from_server) + "</log-time>");
			xml.append("<log-time-utc>" + Globals.getInstance().getFormatedDateString(log.reading_on_utc, R.string.date_format_from_server)+"</log-time-utc>");
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * Favorite groups: the uuid, the escaped name, and the update and deletion times.
	 */
	private String generateXMLForFitnessFavorites(ArrayList<DataFitnessFavorite> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataFitnessFavorite log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");
			
			xml.append("<type>Fitness-Favorites</type>");			
			xml.append("<favorite-uuid>" + log.uuid + "</favorite-uuid>");
			xml.append("<favorite-name>" + Globals.getInstance().xmlSimpleEscape(log.favorite_name) + "</favorite-name>");
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 			
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * The type written here is My-Fitness-Favorite-Exercises, not Fitness-My-Favorites, which is
	 * the table key that selects this generator.
	 */
	private String generateXMLForFitnessMyFavorites(ArrayList<DataFitnessMyFavorite> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataFitnessMyFavorite log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");			
			xml.append("<type>My-Fitness-Favorite-Exercises</type>");			
			xml.append("<exercise-type>" + log.exercise_type + "</exercise-type>");
			xml.append("<exercise-id>" + log.exercise_id + "</exercise-id>");			
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>");
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * Exercises inside a favorite group, linked by favorite_fitness_uuid and written with their
	 * sort_order.
	 */
	private String generateXMLForFitnessFavoriteExercises(ArrayList<DataFitnessFavoriteExercise> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataFitnessFavoriteExercise log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");			
			xml.append("<type>Fitness-Favorites-Exercise</type>");			
			xml.append("<favorite-uuid>" + log.favorite_fitness_uuid + "</favorite-uuid>");
			xml.append("<exercise-id>" + log.exercise_id + "</exercise-id>");			
			xml.append("<sort-order>" + log.sort_order + "</sort-order>");
			// This element is named custom-exericse-uuid, while generateXMLForFitnessLogs writes
			// custom-exercise-uuid; each is sent exactly as spelled.
			xml.append("<custom-exericse-uuid>" + log.custom_exericse_uuid + "</custom-exericse-uuid>");						
			xml.append("<exercise-type>" + log.type + "</exercise-type>");
			xml.append("<h-name>" + Globals.getInstance().xmlSimpleEscape(log.h_name) + "</h-name>");
			
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>");
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * User tags: the uuid and the escaped tag name.
	 */
	private String generateXMLForTagsUser(ArrayList<DataTagsUser> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataTagsUser log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");
			
			xml.append("<type>User-Tags</type>");			
			xml.append("<tag-uuid>" + log.tag_uuid + "</tag-uuid>");
			xml.append("<tag-name>" + Globals.getInstance().xmlSimpleEscape(log.tag_name) + "</tag-name>");
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 			
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * Tags chosen on a log, tied to it by tag_uuid and log_uuid.
	 */
	private String generateXMLForSelectedDefaultTags(ArrayList<DataSelectedDefaultTags> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataSelectedDefaultTags log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");
			
			xml.append("<type>Selected-Default-Tags</type>");			
			xml.append("<tag-uuid>" + log.tag_uuid + "</tag-uuid>");
			xml.append("<log-uuid>" + log.log_uuid + "</log-uuid>");
			xml.append("<log-tz>" + log.time_zone + "</log-tz>");
			
			// Reads healthTrakers through the record's defaultTag, so defaultTag must be non-null
			// for every record in the list.
			xml.append("<health-tracker>" + log.defaultTag.healthTrakers + "</health-tracker>");			
						
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * Same layout as the selected default tags, without the health-tracker element.
	 */
	private String generateXMLForSelectedCustomTags(ArrayList<DataSelectedUserTag> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataSelectedUserTag log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");
			
			xml.append("<type>Selected-User-Tags</type>");			
			xml.append("<tag-uuid>" + log.tag_uuid + "</tag-uuid>");
			xml.append("<log-uuid>" + log.log_uuid + "</log-uuid>");
			xml.append("<log-tz>" + log.time_zone + "</log-tz>");
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 			
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * Blood pressure readings: systole, diastole and hr are appended unescaped, the note is
	 * escaped, and reading times are written both local and UTC.
	 */
	private String generateXMLForBPLogs(ArrayList<DataLogBPTracker> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataLogBPTracker log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");
			
			xml.append("<type>BP</type>");			
			xml.append("<log-uuid>" + log.uuid + "</log-uuid>");
			xml.append("<log-tz>" + log.time_zone + "</log-tz>"); 
			xml.append("<sys>" + log.systole + "</sys>");			
			xml.append("<dia>" + log.diastole + "</dia>"); 
			
			xml.append("<hr>" + log.hr + "</hr>");			
			xml.append("<note>" + Globals.getInstance().xmlSimpleEscape(log.notes) + "</note>"); 
			xml.append("<log-time>" + Globals.getInstance().getFormatedDateString(log.reading_on, R.string.date_format_from_server) + "</log-time>");
			xml.append("<log-time-utc>" + Globals.getInstance().getFormatedDateString(log.reading_on_utc, R.string.date_format_from_server) + "</log-time-utc>");
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
			xml.append("</log>");
		}
				
		return xml.toString();
	}
	
	/**
	 * Weight and body measurements, each appended as is.
	 */
	private String generateXMLForWTLogs(ArrayList<DataLogWTTracker> data)
	{
		StringBuilder xml = new StringBuilder();
		for (DataLogWTTracker log: data)
		{			
			isEmptyPost = false;
			xml.append("<log>");
			
			xml.append("<type>WT</type>");			
			xml.append("<log-uuid>" + log.uuid + "</log-uuid>");
			xml.append("<log-tz>" + log.time_zone + "</log-tz>"); 
			xml.append("<weight>" + log.weight + "</weight>");			
			xml.append("<abdomen>" + log.abdomen + "</abdomen>"); 
			
			xml.append("<hip>" + log.hip + "</hip>");
			xml.append("<arms>" + log.arms + "</arms>");			
			xml.append("<neck>" + log.neck + "</neck>"); 
			xml.append("<calf>" + log.calf + "</calf>");			
			xml.append("<thigh>" + log.thigh + "</thigh>"); 
			
			xml.append("<chest>" + log.chest + "</chest>");			
			xml.append("<waist>" + log.waist + "</waist>"); 
			
			xml.append("<body-fat>" + log.body_fat + "</body-fat>");  			
			
			// A negative dress_size is sent as an empty element: -1 gives an empty dress-size
			// element, while 0 gives one holding 0.
			if (log.dress_size >= 0) { 
				xml.append("<dress-size>" + log.dress_size + "</dress-size>");
			}
			else
			{
				xml.append("<dress-size></dress-size>");
			}
			
			xml.append("<note>" + Globals.getInstance().xmlSimpleEscape(log.notes) + "</note>"); 
			xml.append("<log-time>" + Globals.getInstance().getFormatedDateString(log.reading_on, R.string.date_format_from_server) + "</log-time>");
			xml.append("<log-time-utc>" + Globals.getInstance().getFormatedDateString(log.reading_on_utc, R.string.date_format_from_server)+"</log-time-utc>");
			xml.append("<updated-on-utc>" + Globals.getInstance().getFormatedDateString(log.updated_on,R.string.date_format_from_server) + "</updated-on-utc>"); 
			
			if (log.deleted_on != null)
			{
				xml.append("<deleted-on-utc>" + Globals.getInstance().getFormatedDateString(log.deleted_on, R.string.date_format_from_server) + "</deleted-on-utc>");
			}
			else
			{
				xml.append("<deleted-on-utc></deleted-on-utc>");
			}
						
			xml.append("</log>");
		}
				
		return xml.toString();
	}
}
