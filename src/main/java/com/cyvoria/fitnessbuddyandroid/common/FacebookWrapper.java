/*
 * Shares a Bundle of post parameters to the user's Facebook feed through the Facebook SDK Session
 * API. share posts at once if a session is open; otherwise it installs a login callback that posts
 * on success and runs doLogin. doLogin reuses a token saved in SharedPreferences or opens an
 * interactive login. The shared status callback saves each opened token and resumes a post that
 * was waiting for publish permission. setContext and setOnPostListener must be called first, the
 * host Activity must forward onActivityResult, and one ProgressDialog is shared across all steps.
 */
package com.cyvoria.fitnessbuddyandroid.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.internal.SessionTracker;
import com.facebook.internal.Utility;
import com.cyvoria.fitnessbuddyandroid.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FacebookWrapper {
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	
	/**
	 * Reads the current session through a temporary SessionTracker and keeps it in mCurrentSession
	 * as a side effect. Returns true when that session exists and is not closed.
	 */
	public Boolean isLoggedIn() {
	
		    SessionTracker mSessionTracker = new SessionTracker(context, null);
			Utility.getMetadataApplicationId(context);
			
			mCurrentSession = mSessionTracker.getSession();
			mSessionTracker.stopTracking();
			
			if (mCurrentSession != null && !mCurrentSession.getState().isClosed())
				return true;
			else
				return false;
		  
	}

	Session mCurrentSession;

	private Facebook facebook;

	

	private String appID;

	public IFacbookPostListener getOnPostListener() {
		return onPostListener;
	}

	public void setOnPostListener(IFacbookPostListener onPostListener) {
		this.onPostListener = onPostListener;
	}

	ProgressDialog mProgressDialog;
	IFacbookPostListener onPostListener;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	private Activity context;

	private static final String LOG_TAG = FacebookWrapper.class.getCanonicalName();
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	protected IFacebookLoginCallback onLoginListener;
	private static final String FB_ACCESS_TOKEN = "FBAccessTokenKey";
	private static final String FB_ACCESS_EXPIRY = "FBExpirationDateKey";
	/**
	 * Set by post when publish permission is missing, and cleared by resumePendingPost once the
	 * permission request finishes. pendingPostParams holds the post that waits for it.
	 */
	private boolean pendingPublishReauthorization = false;
	private Bundle pendingPostParams;
	
	Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			// When a permission request fails, the error goes to the post listener through
			// resumePendingPost instead of to the login listener.
			if (pendingPublishReauthorization && exception != null) {
				resumePendingPost(session, exception);
				return;
			}
			try {
			   if(exception != null)
				    onLoginListener.login_onError(exception.getMessage());
				else {
				
				    mCurrentSession = session;
				
					// The token and expiry are saved on every successful state change so that
					// doLogin can reopen the session without prompting.
					SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(FB_ACCESS_TOKEN, mCurrentSession.getAccessToken());
					editor.putLong(FB_ACCESS_EXPIRY, mCurrentSession.getExpirationDate().getTime());
					editor.commit();
				
					// OPENED_TOKEN_UPDATED while a post is pending means the permission request
					// has returned, so the saved post resumes. Other states, such as OPENING,
					// notify no one.
					if (pendingPublishReauthorization && state == SessionState.OPENED_TOKEN_UPDATED)
						resumePendingPost(session, null);
					else if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)
						onLoginListener.login_onSuccess();
				}
			
			} catch (Exception e) {
					onLoginListener.login_onError("Error registering facebook token:" + e.getMessage());
					
			}

		}
	};
	private void resumePendingPost(Session session, Exception exception) {
		pendingPublishReauthorization = false;
		// The post resumes only if every permission in PERMISSIONS is now granted.
		if (exception == null && isSubsetOf(PERMISSIONS, session.getPermissions())) {
			mCurrentSession = session;
			post(pendingPostParams);
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			onPostListener.onPostError(exception != null ? exception.getMessage() : "Publish permission not granted");
		}
	}

	private void doLogin() {
		
		new SessionTracker(context, null).stopTracking();
		Utility.getMetadataApplicationId(context);
			
		mCurrentSession = Session.getActiveSession();
		
		if (mCurrentSession == null) {

			// Reuse a stored token if there is one, otherwise open an active session and prompt the FB login sequence
			SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
			String accessTokenString = prefs.getString(FB_ACCESS_TOKEN, "");
			
			if (accessTokenString.length() > 0) {
				// A missing expiry reads as 0, which gives a Date at the epoch.
				Date accessTokenExpires = new Date(prefs.getLong(FB_ACCESS_EXPIRY, 0));
				AccessToken accessToken=AccessToken.createFromExistingAccessToken(accessTokenString, accessTokenExpires, null, null, null);
					
				ShowProgress("Facebook", "Loggin In...");
				Session.openActiveSessionWithAccessToken(context,accessToken,callback);
			} else {
				// Passing true allows the SDK to show its login UI.
				Session.openActiveSession(context, true, callback);
			}
		} else if(mCurrentSession.isClosed()){
			Session.openActiveSession(context, true, callback);
			
		}
		else
		{
			// With a session already open, login succeeds at once. The dialog shown here is then
			// retitled by post.
			ShowProgress("Facebook", "Loggin In...");
			onLoginListener.login_onSuccess();
		
		}
	}


	/**
	 * Used for obtaining access token and update the mCurrentSession object.
	 * 
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Shows progress while the SDK finishes a login returned from its activity. An active
		// session must exist, or this call throws.
		if(mProgressDialog==null)
		{
			ShowProgress("Facebook", "Loggin In...");
		}
		Session.getActiveSession().onActivityResult(context, requestCode, resultCode, data);
	}

	/**
	 * Entry method for posting data to FB
	 * 
	 * 
	 */
	public void share(final Bundle postParams) {
		
		if(isLoggedIn())
		{
			post(postParams);
		}
		else
		{
			// A new login callback replaces any earlier one on each call. Its error path closes
			// the dialog and reports to the post listener.
			this.onLoginListener = new IFacebookLoginCallback() {
				
				@Override
				public void login_onSuccess() {
					
					post(postParams );	
					
				}
				
				@Override
				public void login_onError(String error) {
					if (mProgressDialog != null) {

						mProgressDialog.cancel();
						mProgressDialog = null;
					}

					onPostListener.onPostError(error);
					
				}
			};
			
			doLogin();
		
		}
			
	
	}

	/**
	 * Sends post params to a facebook request, asking for publish permission first if it is missing
	 * 
	 * 
	 */
	private void post(Bundle postParams) {
		ShowProgress("Facebook", "Posting to Facebook...");
		
		// mCurrentSession must already be set, either by isLoggedIn or by the status callback,
		// before this runs.
		List<String> permissions = mCurrentSession.getPermissions();

		if (!isSubsetOf(PERMISSIONS, permissions)) {
			// The post is retried from the status callback once the permissions are granted.
			pendingPublishReauthorization = true;
			pendingPostParams = postParams;
			
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(context, PERMISSIONS);
			newPermissionsRequest.setCallback(callback);

			mCurrentSession.requestNewPublishPermissions(newPermissionsRequest);
		}else
		{
			// This local Request.Callback hides the field named callback inside the else branch.
			Request.Callback callback= new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					try {

					FacebookRequestError error = response.getError();
					
						if (error != null) {
									
							android.util.Log.e(LOG_TAG, error.getErrorMessage());
							onPostListener.onPostError(error.getErrorMessage());
						
						} else {
									
							// The id field of the response's graph object is passed on as the post
							// ID. A missing field throws and is reported as an error.
							String postId = response.getGraphObject().getInnerJSONObject().getString("id");
						
							onPostListener.onPostSuccess(postId);
								
						}
								
					} catch (Exception e) {
						onPostListener.onPostError(e.toString());
						
					}

					// The dialog is closed after either outcome, after the listener has been
					// called.
					if (mProgressDialog != null) {
						
						mProgressDialog.cancel();
						mProgressDialog = null;
					}
					
				}
			};
			
			
			Request request = new Request(mCurrentSession, "me/feed", postParams,HttpMethod.POST,callback);
			
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}

		
	}

	// Logic to match permissions
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// Returns true for an empty subset.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	// Triggers for Progress dialog
	void ShowProgress(String title, String msg) {
		// An existing dialog is reused with new text. A new one is indeterminate and cannot be
		// cancelled by the user.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(context, title, msg, true, false);
		} else {
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(msg);

		}
	}

	public interface IFacbookPostListener {
		
		void onPostError(String msg);
		
		void onPostSuccess(String msg);
	}

	interface IFacebookLoginCallback {
	
		void login_onError(String msg);
		
		void login_onSuccess();		
	}
		
}
