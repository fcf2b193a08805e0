/*
 * Runs a two-stage sync and reports its outcome. The server sync engine runs first; only when it
 * succeeds does the client sync engine start, given the server's downloaded log count. Progress is
 * announced with local broadcasts: "SyncStarted" at the start, then "SyncComplete" or "SyncError"
 * carrying the message under "data". The isSyncing flag stops runs from overlapping and is cleared
 * by every terminal callback. When alerts are requested, dialogs are shown on the activity the
 * application records as current.
 */
package com.cyvoria.fitnessbuddyandroid.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cyvoria.fitnessbuddyandroid.FitnessBuddyApplication;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

public class SyncManager {

	/**
	 * Created lazily on the first getInstance call and then reused for every later caller.
	 */
	private static SyncManager sharedInstance = null;

	/**
	 * Set when a run begins and cleared only by a terminal callback or by reset; while it is true,
	 * startSync ignores new requests.
	 */
	public Boolean isSyncing = false;
	Boolean showAlerts = false;

	private SyncManager() 
	{
		
	}

	public static SyncManager getInstance()
	{
		if (sharedInstance == null){
			sharedInstance = new SyncManager();
		}
		return sharedInstance;
	}
	
	public void startAutoSync(Context context){
		
		// Auto sync starts only when the user's auto-sync setting and login state are both true,
		// and it never shows alert dialogs.
		if ((AZUser.autoSync(context)) && (AZUser.isLoggedIn(context)))
		{
			startSync(false,context);
		}
	}
	
	/**
	 * Clears the busy flag without touching any engine that is already running, so callbacks from
	 * that run may still arrive after a new run starts.
	 */
	public void reset()
	{
		isSyncing = false;
	}
	
	/**
	 * Context of the latest run, using the application context when one exists; the callbacks and
	 * getCurrentActivity read it.
	 */
	Context context;
	/**
	 * Copied from the showAlert argument of the latest run and read by the callbacks to decide
	 * whether to show a dialog.
	 */
	public Boolean showSyncAlerts = false;
    public void startSync(Boolean showAlert,Context _context) {

		// Requests that arrive while a run is in progress are dropped without being queued.
		if (!isSyncing) {
			context = _context;
			if (_context.getApplicationContext()!=null){
				context = _context.getApplicationContext();
			}
		
			if (showAlert) {

			}
			showSyncAlerts = showAlert;
			// The flag is set before any engine work starts, so a call made from inside a listener
			// sees the run as busy.
			isSyncing = true;
			Intent intent = new Intent("SyncStarted");
			intent.putExtra("data", "Sync started");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			ServerSyncEngine sync = new ServerSyncEngine(
					_context.getApplicationContext());
			
			sync.setListener(new IProtocolServerSync() {

				@Override
				public void serverSync_onUpdate(Integer progress, String status) {

				}

				@Override
				public void serverSync_onSuccess(String message,int TotalLogs) {
					// The client stage starts only after the server stage succeeds, and it
					// receives the server's TotalLogs as its downloaded log count.
					ClientSyncEngine sync = new ClientSyncEngine(context);
					sync.setDownloadedLogCount(TotalLogs);
					sync.setListener(new IProtocolClientSync() {

						@Override
						public void clientSync_onUpdate(Integer progress,
								String status) {

						}

						@Override
						public void clientSync_onSuccess(String message) {
							// The flag is cleared before the broadcast, so a receiver can start
							// another sync immediately.
							isSyncing = false;
							if (showSyncAlerts) {
								// When no BaseFragmentActivity is resumed this is null, so the
								// dialog is skipped but the broadcast below is still sent.
								if (getCurrentActivity() != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
									
									builder.setTitle("Success");
									builder.setMessage(message);
									builder.setIcon(android.R.drawable.ic_dialog_info);
									
									builder.setPositiveButton("Ok",null)
										.show();
								}
							}

							Toast.makeText(context, "Sync Completed", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("SyncComplete");
							intent.putExtra("data", message);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}

						@Override
						public void clientSync_onError(String error) {
							isSyncing = false;
							if (showSyncAlerts && getCurrentActivity() != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
								
								builder.setTitle("Error");
								builder.setMessage(error);
								builder.setIcon(android.R.drawable.ic_dialog_alert);
								
								builder.setPositiveButton("Ok",null)
									.show();
								
								
							}

							Toast.makeText(context, "Sync Error", Toast.LENGTH_SHORT).show();
							
							Intent intent = new Intent("SyncError");
							intent.putExtra("data", error);
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
					});
					sync.startSync();
				}

				@Override
				public void serverSync_onError(String error) {
					// A server failure ends the run here, and the client stage never starts.
					isSyncing = false;

					if (showSyncAlerts && getCurrentActivity() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
						
						builder.setTitle("Error");
						builder.setMessage(error);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						
						builder.setPositiveButton("Ok",null)
							.show();
						
					}

					Toast.makeText(context, "Sync Error", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent("SyncError");
					intent.putExtra("data", error);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			});
			sync.StartSync();
		}

	}

    /**
     * Returns the activity that BaseFragmentActivity records on resume and clears on pause or
     * destroy; the cast requires the application object to be FitnessBuddyApplication.
     */
    BaseFragmentActivity getCurrentActivity() {
    	   FitnessBuddyApplication globalApp = (FitnessBuddyApplication)context.getApplicationContext();
    	   return globalApp.getCurrentActivity();
    }
}
