package com.cyvoria.fitnessbuddyandroid.sync;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.http.HTTPRequest;
import com.cyvoria.fitnessbuddyandroid.http.IProtocolHTTPRequest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginSyncEngine extends DefaultHandler implements IProtocolHTTPRequest {

	
	/**
	 *	Callback eventlistener 
	 */
	protected IProtocolLogin onLoginListener;
	
	
	/**
	 * Xml Values
	 */
	String currentElement;
	String response;
	String message;
	String userId;
	ArrayList<String> errors;
	
	String userName;
	String password;
	
	private final Activity activity;
	
	public LoginSyncEngine(Activity activity){
		this.activity = activity;
	}
	

	
	/**
	 * Login function will send the server a username and password.  The server then returns information and errors.
	 */
	public void login(String username, String password){
		this.userName = username;
		this.password = password;
		String xml = "" +
				"<login-user-client>" +
					"<username>"+escapeXml(username)+ "</username>" +
					"<password>"+escapeXml(password)+ "</password>" +
					"<device-id>%@</device-id>" +
					"<device-name>%@</device-name>" +
				"</login-user-client>";
		HTTPRequest req = new HTTPRequest();
		req.setHTTPListener(this);
		req.Post(Globals.serverURL(Globals.URL_SYNC_LOGIN), xml);
	}
	
	
	/**
	 * Escapes characters that would change the structure of the request xml.
	 */
	private static String escapeXml(String value){
		if(value == null){
			return null;
		}
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	
	/**
	 * Signs in with Facebook; the session's state comes back through onActivityResult, and a
	 * session that does not open reports the login as failed.
	 */
	public void loginInWithFacebook(){
		Session session = Session.openActiveSession(activity, true, new Session.StatusCallback() {
			public void call(Session session, SessionState state, Exception exception) {
				if (state.isClosed() || exception != null) {
					onLoginListener.login_onError("Not logged in with Facebook.");
				}
			}
		});
		if (session == null) {
			onLoginListener.login_onError("Not logged in with Facebook.");
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Set the listener to be called back from this class.
	 */
	public void setLoginListener(IProtocolLogin _listener){
		onLoginListener=_listener;
	}
	
	@Override
	public void HTTPRequest_onSuccess(String xml) {
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser fills in
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			
			InputSource is = new InputSource(new StringReader(xml));
			
			sp.parse(is, this);
		 } catch (Exception ex) {
	            Log.e("Parse-Error",ex.getMessage());
	            onLoginListener.login_onError("Parser Error"+ ex.getMessage());
	     }
		
		
	}

	@Override
	public void HTTPRequest_onFailure(Exception ex) {
		Log.e("Error",String.valueOf(ex.getMessage()));
		onLoginListener.login_onError(ex.getMessage());
	}
	
	/**
	 * External entities in the response are never loaded.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, 
    		Attributes attributes) throws SAXException {
    	currentElement=localName;
    	
    	if(localName.equalsIgnoreCase("login-user-client-response")){
    		
    	}else if(localName.equalsIgnoreCase("errors")){
    		errors = new ArrayList<String>();
    	}
   
    }
	@Override
	 public void endElement(String uri, String localName, String qName)
         throws SAXException {
		currentElement = "";

		if (localName.equalsIgnoreCase("login-user-client-response")) {
			if(response.equalsIgnoreCase("Success")){
				// the sync engines send these with every request
				Globals.getInstance().setSyncUserName(userName);
				Globals.getInstance().setSyncPassword(password);
				// the API's token for the same account is what AZUser.isLoggedIn and the API calls read
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("grant_type", "password");
				params.put("email", userName);
				params.put("password", password);
				params.put("createAccount", "false");
				AZHCIApi.asyncJsonCall("token", "POST", params, new AZHCIApi.IProtocolAZHCIApi() {
					public void onSuccess(AZHCIApiResponse resp) {
						if (!resp.success) {
							onLoginListener.login_onError(resp.errorDetail);
							return;
						}
						AZUser.setToken(resp.json.optString("access_token"), activity);
						loginSucceeded();
					}
					public void onError(Exception error) {
						onLoginListener.login_onError(error.getMessage());
					}
				}, activity);
			}else{
				
				onLoginListener.login_onError(errors.toString());
			}
			
		
	    }
	}
	
	private void loginSucceeded(){
				int pAccountId = Integer.parseInt(Globals.getInstance().getAccountId());
				int cAccountId = Integer.parseInt(userId);
				//previous account is empty
				if(pAccountId==-1){
					onLoginListener.login_onSuccess(message, userId);
				}else if(pAccountId==cAccountId){
					//previous account is the same as current account
					onLoginListener.login_onSuccess(message, userId);
				}else if(pAccountId!=cAccountId){
					//previous account is not the same
					onLoginListener.login_onClientIdChange(userId);
				}
	}
	
	@Override
    public void characters(char[] ch, int start, int length)throws SAXException{
   	//process tag
		if(currentElement.equalsIgnoreCase("response")){
			response = new String(ch, start, length);
		}
		if(currentElement.equalsIgnoreCase("message")){
			message = new String(ch, start, length);
		}
		if(currentElement.equalsIgnoreCase("user-id")){
			userId = new String(ch, start, length);
		}
		if(currentElement.startsWith("error")){
			errors.add(new String(ch, start, length));
		}
   	
    }
	

}
