/*
 * Builds the settings screen as an expandable list whose fixed group and child labels come from
 * two parallel arrays, and turns taps on its rows into actions: manual sync, logout, rating and
 * sharing the app, a support email, a Google Fit connect prompt, clearing the video cache, the
 * legal text, social pages and receipt validation. The adapter decides row counts from live state:
 * the login state sets how many account rows appear, and a pending-receipt flag sets whether the
 * last group appears. onResume and logout refresh the adapter so those counts follow state
 * changes. Two local broadcast receivers hide the progress dialog that manual sync or onResume
 * opens once a sync completes or fails. Receipt validation runs updateReceiptToServer, then an
 * asynchronous server call, then purchaseComplete on success, or a login screen whose result comes
 * back through onActivityResult.
 */
package com.cyvoria.fitnessbuddyandroid.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.FitnessBuddyApplication;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.ConnectionDetector;
import com.cyvoria.fitnessbuddyandroid.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.common.api.AZUser;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.GoogleFitIntegration;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.sync.SyncManager;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragmentActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps one inflated view for its whole life, so the adapter, list listeners and
 * broadcast receivers are created once in onCreateView and the receivers are removed once in
 * onDestroy. All dialogs and intents are built on the parent activity returned by getParent.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * The MenuAdapter
     */
    private MoreAdapter adapter = null;
    /**
     * The expandable list control.
     */
    ExpandableListView mainMenu = null;


    /**
     * Inflated on the first onCreateView call and returned again on later calls, which is what
     * keeps the adapter, listeners and receivers from being set up twice.
     */
    View mainView;

    /**
     * Raised by onActivityResult when a returned intent carries a false or missing result extra;
     * both buttons of the retry prompt in downloadFailed lower it again.
     */
    boolean downloadimage = false;
    ProgressDialog mProgressDialog = null;
    /**
     * Held so that onDestroy can unregister exactly the instances registered in onCreateView; each
     * is set to null after unregistering, so a repeated onDestroy skips it.
     */
    private BroadcastReceiver syncCompleteReceiver = null;
    private BroadcastReceiver syncErrorReceiver = null;

    /**
     * Branches on the result code, not the request code. A result code of 1002 re-runs
     * updateReceiptToServer, which checks the login state again and then either uploads or prompts
     * again. Any other result with a non-null intent reads the boolean result extra, defaulting to
     * false, so an intent that has no such extra also raises downloadimage. A null intent changes
     * nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == 1002) {
            updateReceiptToServer();
        } else {
            if (data != null) {
                final boolean value = data.getBooleanExtra("result", false);
                if (!value) {
                    if (!downloadimage) {
                        downloadimage = true;
                    }


                }
            }
        }


    }

    /**
     * Asks whether to retry a failed image download. YES relaunches FitnessDownloadImagesActivity
     * for a result with request code 101, so its outcome comes back through onActivityResult. Both
     * buttons clear downloadimage.
     */
    void downloadFailed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle("Download");
        // Not cancelable, so the dialog can only be closed with one of its two buttons, and both
        // of them reset downloadimage.
        builder.setCancelable(false);
        builder.setMessage(
                "There was an issue with the download. Please ensure that you have a stable WiFi/3G connection. Would you like to try again?");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent downloadIntent = new Intent(getParent(), FitnessDownloadImagesActivity.class);
                startActivityForResult(downloadIntent, 101);
                downloadimage = false;
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                downloadimage = false;
            }
        });
        builder.show();

    }

    /**
     * On the first call it inflates the layout, sets the title, registers the two sync receivers
     * and builds the adapter via refreshData. On later calls it returns the cached view after
     * detaching it from its old parent, because Android refuses to add a view that still has a
     * parent to another container.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (mainView != null) {
            final ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
            return mainView;
        } else {
            mainView = inflater.inflate(R.layout.activity_fitnessmore, null);
            mainMenu = (ExpandableListView) mainView.findViewById(R.id.listview_fitnessmore);
            mainMenu.setVerticalFadingEdgeEnabled(false);
            setTitle("Settings");
            // Registered once, together with the view. The receiver hides the current activity's
            // progress dialog when the SyncComplete broadcast arrives. The cast relies on the
            // local broadcast manager delivering with the application context. The activity is
            // looked up when the broadcast arrives, so the dialog is hidden on whichever activity
            // is current at that moment.
            LocalBroadcastManager.getInstance(getParent()).registerReceiver(syncCompleteReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    FitnessBuddyApplication app = (FitnessBuddyApplication) context;
                    if (app != null) {
                        BaseFragmentActivity act = app.getCurrentActivity();
                        if (act != null) {
                            act.hideProgress();
                        }
                    }
                }

            }, new IntentFilter("SyncComplete"));

            // Does the same for the SyncError broadcast, so a failed sync also closes the progress
            // dialog instead of leaving it open.
            LocalBroadcastManager.getInstance(getParent()).registerReceiver(syncErrorReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    FitnessBuddyApplication app = (FitnessBuddyApplication) context;
                    if (app != null) {
                        BaseFragmentActivity act = app.getCurrentActivity();
                        if (act != null) {
                            act.hideProgress();
                        }
                    }
                }

            }, new IntentFilter("SyncError"));


            // The adapter is only ever created here, so onResume relies on onCreateView having run
            // first.
            refreshData();
            return mainView;
        }
    }

    /**
     * The list is refreshed here because row counts read state that can change while the screen is
     * hidden: group 0 shrinks to the login cell when nobody is logged in, and the last group
     * appears only while a receipt is pending. If a sync is still running and its alerts are on,
     * the progress dialog is shown again, and the sync receivers hide it when the sync ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        if (SyncManager.getInstance().isSyncing && SyncManager.getInstance().showSyncAlerts) {
            getParent().showProgress("Syncing", "Syncing data please wait...", false);
        }
    }

    /**
     * Creates the settings adapter, attaches it to the menu and wires up the click handlers.
     */
    private void refreshData() {
        adapter = new MoreAdapter();
        mainMenu.setVerticalFadingEdgeEnabled(false);
        mainMenu.setAdapter(adapter);
        // Text filtering obtains its Filter from MoreAdapter.getFilter.
        mainMenu.setTextFilterEnabled(true);
        // Returning true consumes the tap, so tapping the header of an expanded group never
        // collapses it. A collapsed group returns false and the list expands it as usual. Together
        // with the expand loop at the end of refreshData, this keeps every group open.
        mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                return parent.isGroupExpanded(groupPosition);
            }
        });
        // Dispatches on group and child positions, which must stay in step with the groups and
        // children arrays: reordering a label changes which action its row triggers. Child 1 of
        // group 0, auto sync, has no case here because its checkbox listener in getChildView
        // handles it. Every path returns false, leaving default click handling to the list.
        mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition,
                                        final long rowId) {
                if (groupPosition == 0) {

                    if (childPosition == 0) {


                        // Without a connection the method shows an alert and returns before any
                        // progress dialog is opened, so nothing waits on a sync broadcast.
                        if (!ConnectionDetector.isConnectingToInternet(getParent())) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                            builder.setTitle("No Connection");
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setMessage("Please check your internet connection.");
                            builder.setPositiveButton("Ok", null);
                            builder.show();
                            return false;

                        }

                        // The progress dialog is opened before the sync starts; the receivers for
                        // the SyncComplete and SyncError broadcasts are what hide it again.
                        getParent().showProgress("Syncing", "Syncing data please wait...", false);
                        SyncManager.getInstance().startSync(true, getParent());


                    } else if (childPosition == 2) {
                        // The logout row asks for confirmation first. Confirming logs out and
                        // notifies the adapter, so getChildrenCount and getChildView immediately
                        // redraw group 0 as the single login cell.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                        builder.setTitle("Log Out Confirmation");

                        builder.setIcon(android.R.drawable.ic_dialog_info);

                        builder.setMessage("Are you sure you want to log out of your Azumio account?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                AZUser.logout(getParent());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
                // Group 1 holds only the History row, so any tap in the group pushes a new history
                // fragment onto the parent activity.
                if (groupPosition == 1) {

                    FitnessHistoryFragment frag = new FitnessHistoryFragment();
                    getParent().Push(frag, true);


                } else if (groupPosition == 2) {
                    if (childPosition == 0) {
                        // Opens the store listing for this package. If no app handles market URIs,
                        // the ActivityNotFoundException is caught and the tap has no visible
                        // effect.
                        final Uri uri = Uri.parse("market://details?id=" + getParent().getPackageName());
                        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            getParent().startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (childPosition == 1) {
                        // Offers SMS as the positive button and email as the neutral button. Both
                        // build the message from the two store URL string resources and go through
                        // a chooser, so the user picks the app that sends it.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                        builder.setTitle("Invite Friend");

                        builder.setIcon(android.R.drawable.ic_dialog_info);

                        builder.setMessage("Tell a friend about Fitness Buddy via");
                        builder.setPositiveButton("SMS Text", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                // An ACTION_VIEW on a bare sms URI with an sms_body extra opens a
                                // messaging app with the text filled in and no recipient.
                                final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setData(Uri.parse("sms:"));
                                sendIntent.putExtra("sms_body",
                                        "I found this great weight-training gym app for beginners and experts alike!\n\nCheck out Fitness Buddy: \n iTunes " + getParent().getString(R.string.itunes_url) + "\n Google Play " + getParent().getString(R.string.play_url));
                                startActivity(Intent.createChooser(sendIntent, "SMS"));
                            }
                        });
                        builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // The body is HTML turned into styled text by Html.fromHtml, so
                                // the two store links arrive as link spans, and the text/html type
                                // limits the chooser to apps that accept that type.
                                emailIntent.setType("text/html");
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Fitness Buddy app.");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                                        "<p> I found this great weight-training gym app for beginners and experts alike!</p>" + "Check out Fitness Buddy" + " <br/>" + "<a href='" + getParent().getString(R.string.itunes_url) + "'>iTunes</a>" + " <br/> " + "<a href='" + getParent().getString(R.string.play_url) + "'>Google Play</a>"));
                                startActivity(Intent.createChooser(emailIntent, "support"));
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else if (childPosition == 2) {
                        // The version name is read from the installed package. If the package
                        // lookup throws NameNotFoundException, the BUNDLE_VERSION string resource
                        // is used instead, so the subject and body always carry a version.
                        String versionName;
                        try {
                            versionName = getParent().getPackageManager().getPackageInfo(getParent().getPackageName(), 0).versionName;
                        } catch (final PackageManager.NameNotFoundException e) {
                            versionName = getString(R.string.BUNDLE_VERSION);
                        }

                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/html");
                        // Set the destination. Must be in String array
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@appsite.example"});
                        // Set the subject line for the email
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fitness Buddy v" + versionName + " Android Support: " + Globals.getInstance().getFormatedDateString(new Date(),
                                "MM/dd/yyyy"));


                        // The body starts with blank lines so the user can type above the device
                        // details. For example, versionName V on a device reporting SDK_INT 23
                        // gives lines reading Fitness Buddy vV, System Name set to Build.BRAND,
                        // System Version: 23 and Model set to Build.MODEL; the int SDK level is
                        // printed through %s.
                        final String emailBody = String.format("\n\n\n\nFitness Buddy v%s\n System Name: %s \n System Version: %s\n Model: %s", versionName, Build.BRAND,
                                Build.VERSION.SDK_INT, Build.MODEL);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        // Send it off to the Activity-Chooser
                        startActivity(Intent.createChooser(emailIntent, "support"));
                    } else if (childPosition == 3) {


                        // The Google Fit row only acts while the GoogleFitEnabled preference is
                        // false, which is also the value when it was never stored. Once the
                        // preference is true, tapping the row does nothing here.
                        final String MY_PREFS_NAME = getParent().getString(R.string.PREFS_NAME);
                        final SharedPreferences prefs = getParent().getSharedPreferences(MY_PREFS_NAME, 0);
                        final boolean googleFitEnabled = prefs.getBoolean("GoogleFitEnabled", false);

                        if (!googleFitEnabled) {


                            // Shows a title-less custom dialog. Its connect button starts
                            // authorization through GoogleFitIntegration with the parent activity
                            // and then dismisses the dialog; the skip text only dismisses it.
                            final Dialog connectDialog = new Dialog(getParent());

                            if (!connectDialog.isShowing()) {
                                connectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                connectDialog.setContentView(R.layout.custom_dialog);

                                final Button dialogButton = (Button) connectDialog.findViewById(R.id.connectbtn);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View arg0) {
                                        GoogleFitIntegration.instance().authorize(getParent());
                                        connectDialog.dismiss();
                                    }
                                });
                                final TextView skip = (TextView) connectDialog.findViewById(R.id.skip);
                                skip.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        connectDialog.dismiss();
                                    }
                                });
                                connectDialog.show();

                            }
                        }
                    }
                } else if (groupPosition == 3) {
                    // Confirming deletes the folder named by the fitness_video_path resource under
                    // the external storage root, together with everything inside it. If the folder
                    // does not exist, confirming does nothing.
                    if (childPosition == 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                        builder.setTitle("Confirm Delete");
                        builder.setMessage("Do you wish to clear your video cache from the app.");
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {

                                final File root = Environment.getExternalStorageDirectory();
                                String dirPath = root.getAbsolutePath() + File.separator + getString(R.string.fitness_video_path);
                                final File projDir = new File(dirPath);
                                if (projDir.exists()) {
                                    DeleteRecursive(projDir);
                                }
                            }
                        });
                        builder.setNegativeButton("NO", null);
                        builder.show();
                    }
                } else if (groupPosition == 6) {
                    if (childPosition == 0) {
                        updateReceiptToServer();
                    }
                } else if (groupPosition == 8) {
                    if (Globals.getInstance().getFitnessImagesVersion(getParent()) < Float.parseFloat(getString(R.string.IMG_VERSION))) {

                        Boolean canContinue = true;

                        if (!Environment.getExternalStorageDirectory().canWrite()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                            builder.setTitle("Download");
                            builder.setMessage("An SD card or external storage is required to download images.");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setPositiveButton("OK", null);
                            builder.show();
                            canContinue = false;

                        }
                        if (canContinue) {

                            final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                            final double bytesAvailable = (double) stat.getAvailableBlocks() * stat.getBlockSize();
                            final double mbytesAvailable = bytesAvailable / (1024 * 1024);

                            if (mbytesAvailable < 50) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                                builder.setTitle("Download");
                                builder.setMessage("Not enough space available in external storage.");
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setPositiveButton("OK", null);
                                builder.show();
                                canContinue = false;
                            }

                        }
                        if (canContinue) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                            builder.setTitle("Download");
                            builder.setMessage(
                                    "Fitness Buddy contains over 4000+ HD images and animations. Would you like to download them all now? We recommend you have a stable Wi-Fi/3G connection before you begin.");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    final Intent downloadIntent = new Intent(getParent(), FitnessDownloadImagesActivity.class);
                                    startActivityForResult(downloadIntent, 101);
                                }
                            });
                            builder.setNegativeButton("NO", null);
                            builder.show();

                        }
                    } else {
                        Boolean canContinue = false;
                        final File root = Environment.getExternalStorageDirectory();
                        String dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_root_path);
                        final File projDir = new File(dirPath);
                        if (projDir.exists()) {
                            canContinue = true;
                        }
                        if (canContinue) {
                            dirPath = root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_images_path);
                            final File imagesDir = new File(dirPath);
                            if (imagesDir.exists()) {
                                canContinue = true;
                            } else {
                                canContinue = false;
                            }
                        }
                        if (canContinue) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                            builder.setTitle("Fitness Buddy");
                            builder.setMessage("Your images are already up to date.");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        } else {
                            canContinue = true;
                            if (!root.canWrite()) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                                builder.setTitle("Download");
                                builder.setMessage("An SD card or external storage is required to view images.");
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setPositiveButton("OK", null);
                                builder.show();
                                canContinue = false;

                            }
                            if (canContinue) {

                                final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                                final double bytesAvailable = (double) stat.getAvailableBlocks() * stat.getBlockSize();
                                final double mbytesAvailable = bytesAvailable / (1024 * 1024);

                                if (mbytesAvailable < 50) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                                    builder.setTitle("Download");
                                    builder.setMessage("Not enough space available in external storage.");
                                    builder.setIcon(android.R.drawable.ic_dialog_info);
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                    canContinue = false;
                                }

                            }
                            if (canContinue) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                                builder.setTitle("Download");
                                builder.setMessage(
                                        "Fitness Buddy contains over 4000+ HD images and animations. Would you like to download them all now? We recommend you have a stable Wi-Fi/3G connection before you begin.");
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        final Intent downloadIntent = new Intent(getParent(), FitnessDownloadImagesActivity.class);
                                        startActivityForResult(downloadIntent, 101);
                                    }
                                });
                                builder.setNegativeButton("NO", null);
                                builder.show();

                            }
                        }
                    }
                } else if (groupPosition == 4) {
                    // Any row in group 4 shows the full text from legalString in a dialog with a
                    // single OK button.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                    builder.setTitle("Legal");
                    builder.setMessage(legalString());
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                } else if (groupPosition == 5) {
                    // The two Follow Us rows open their page addresses with ACTION_VIEW, and the
                    // system picks a browser or a matching app.
                    if (childPosition == 0) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.facebook.com/examplepage"));
                        startActivity(intent);
                    } else if (childPosition == 1) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.twitter.com/examplehandle"));
                        startActivity(intent);
                    }
                }
                return false;
            }
        });
        // Every group is expanded at build time, and the group click listener keeps them from
        // collapsing after that.
        for (int i = 0; i < groups.length; i++) {
            mainMenu.expandGroup(i);
        }

    }

    /**
     * Returns the fixed terms-of-use text shown by the Legal dialog, with blank lines between
     * numbered sections; it has no placeholders and reads no state.
     */
    String legalString() {
        return "Terms of Use\n" + "\n" + "This Terms of Use Agreement sets forth the standards of use of the Fitness Buddy Android Applications. By using the Fitness Buddy application, you (the \"Member\") agree to these terms and conditions. If you do not agree to the terms and conditions of this agreement, you should immediately cease all usage of the application. We reserve the right, at any time, to modify, alter, or update the terms and conditions of this agreement without prior notice. Modifications will take effect immediately once they are posted on the www.appsite.example website. Your continued use of the Service after amendments are posted constitutes an acknowledgement and acceptance of the Agreement and its modifications. Except as provided in this paragraph, this Agreement may not be amended.\n" + "\n" + "1. Description of Service\n" + "\n" + "Fitness Buddy provides Member with exercise information and Android manual data input for health and fitness tracking.\n" + "\n" + "2. Disclaimer of Warranties\n" + "\n" + "Fitness Buddy provides the application on an \"as is\" basis. To the fullest extent permitted by applicable law, Fitness Buddy makes no representations or warranties of any kind, express or implied, regarding the use or the results of this application in terms of its correctness, accuracy, reliability, or otherwise. Fitness Buddy shall have no liability for any interruptions in the use of its application. Fitness Buddy disclaims all warranties with regard to the information provided, including the implied warranties of merchantability and fitness for a particular purpose, and non-infringement. Some jurisdictions do not allow the exclusion of implied warranties, therefore the above-referenced exclusion is inapplicable.\n" + "\n" + "3. Limitation of Liability\n" + "\n" + "Fitness Buddy SHALL NOT BE LIABLE FOR ANY DAMAGES WHATSOEVER, AND IN PARTICULAR Fitness Buddy SHALL NOT BE LIABLE FOR ANY SPECIAL, INDIRECT, CONSEQUENTIAL, OR INCIDENTAL DAMAGES, OR DAMAGES FOR LOST PROFITS, LOSS OF REVENUE, OR LOSS OF USE, ARISING OUT OF OR RELATED TO THIS APPLICATION OR THE INFORMATION CONTAINED IN IT, WHETHER SUCH DAMAGES ARISE IN CONTRACT, NEGLIGENCE, TORT, UNDER STATUTE, IN EQUITY, AT LAW, OR OTHERWISE, EVEN IF Fitness Buddy HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW FOR THE LIMITATION OR EXCLUSION OF LIABILITY FOR INCIDENTAL OR CONSEQUENTIAL DAMAGES, THEREFORE SOME OF THE ABOVE LIMITATIONS IS INAPPLICABLE.\n" + "\n" + "Furthermore, the Content is not intended to be a substitute for the services of trained professionals in any field, including, but not limited to, medical matters. Always seek the advice of your physician with any questions you may have regarding your physical or mental health and wellness. If you think you may have a medical emergency, call your doctor immediately. We make no representations or warranties concerning any treatment, action, application or usage of dietary supplements, medication, preparation or other product or service by any person following the information offered or provided within or through the application. Reliance on any information appearing on the application is strictly at your own risk. Neither we, our affiliates nor any of the officers, directors, owners, employees, agents, representatives and assigns of each will be liable for any direct, indirect, consequential, special, exemplary or other losses or damages that may result including, but not limited to, economic loss, injury, illness or death. Application may contain the opinions and views of other users. Application is intended for educational and entertainment purposes only. Such content is not intended to, and does not, constitute legal, professional, medical or healthcare advice or diagnosis, and may not be used for such purposes. Always seek the advice of your physician or other qualified health provider with any questions you may have regarding a medical or wellness condition. You should not act or refrain from acting on the basis of any content included in, or accessible through, the application without seeking the appropriate medical or other professional advice on the particular facts and circumstances at issue from a doctor or other trained health care professional licensed in the recipient's state, country or other appropriate licensing jurisdiction.\n" + "\n" + "4. Indemnification\n" + "\n" + "Member agrees to indemnify and hold Fitness Buddy, its parents, subsidiaries, affiliates, officers and employees, harmless from any claim or demand, including reasonable attorneys' fees and costs, made by any third party due to or arising out of Member's use of the Service, the violation of this Agreement, or infringement by Member, or other user of the Service using Member's computer, of any intellectual property or any other right of any person or entity.\n" + "\n" + "5. Modifications and Interruption to Service\n" + "\n" + "Fitness Buddy reserves the right to modify or discontinue the application with or without notice to the Member. Fitness Buddy shall not be liable to Member or any third party should Fitness Buddy exercise its right to modify or discontinue the application.\n" + "\n" + "6. Governing Jurisdiction of the Courts of California\n" + "\n" + "Our application is operated and provided from the State of California. As such, we are subject to the laws of the State California, and such laws will govern this Terms of Use, without giving effect to any choice of law rules. We make no representation that our application or other services are appropriate, legal or available for use in other locations. Accordingly, if you choose to access our application you agree to do so subject to the internal laws of the State of California.\n" + "\n" + "7. Compliance with Laws\n" + "\n" + "Member assumes all knowledge of applicable law and is responsible for compliance with any such laws. Member may not use the application in any way that violates applicable state, federal, or international laws, regulations or other government requirements. Member further agrees not to transmit any material that encourages conduct that could constitute a criminal offense, give rise to civil liability or otherwise violate any applicable local, state, national, or international law or regulation.\n" + "\n" + "8. Copyright Information\n" + "\n" + "All content included or available on this application, including application design, text, graphics, interfaces, and the selection and arrangements thereof is Copyright \u00a9 2010 - 2011 appsite.example, with all rights reserved, or is the property of Fitness Buddy and/or third parties protected by intellectual property rights. Any use of materials on the application, including reproduction for purposes other than those noted above, modification, distribution, or replication, any form of data extraction or data mining, or other commercial exploitation of any kind, without prior written permission of an authorized officer of Fitness Buddy is strictly prohibited. Members agree that they will not copy our content contained therein without prior written permission of an authorized officer of Fitness Buddy.\n" + "\n" + "9. Rights of Use\n" + "\n" + "This site may only be used for it intended purposes. Any violation of the above Terms or acts we feel are damaging to our application can result is your membership being terminated without refund.\n" + "\n" + "10. Sale of Company\n" + "\n" + "We reserve the right to sell the company at any time.\n" + "\n" + "11. Other Terms\n" + "\n" + "If any provision of this Terms of Use Agreement shall be unlawful, void or unenforceable for any reason, the other provisions (and any partially-enforceable provision) shall not be affected thereby and shall remain valid and enforceable to the maximum possible extent. You agree that this Terms of Use Agreement and any other agreements referenced herein may be assigned by Fitness Buddy, in our sole discretion, to a third party in the event of a merger or acquisition.\n" + "\n" + "This Terms of Use Agreement shall apply in addition to, and shall not be superseded by, any other written agreement between us in relation to your participation as a Member.\n" + "\n";
    }

    /**
     * Deletes a directory tree depth first: files are deleted directly, subdirectories are handled
     * by a recursive call, and the directory itself is deleted last because File.delete only
     * removes empty directories. A path that is not a directory is left as it is. Delete results
     * are not checked, so an entry that cannot be removed also keeps each directory above it in
     * place.
     */
    void DeleteRecursive(final File dir) {
        if (dir.isDirectory()) {
            final String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                final File temp = new File(dir, children[i]);

                if (temp.isDirectory()) {
                    DeleteRecursive(temp);
                } else {
                    temp.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Removes the two sync receivers so they stop reacting once the fragment is destroyed.
     * onCreateView registers them only once, so a single removal here balances the registration.
     */
    @Override
    public void onDestroy() {
        if (syncCompleteReceiver != null) {
            LocalBroadcastManager.getInstance(getParent()).unregisterReceiver(syncCompleteReceiver);
            syncCompleteReceiver = null;
        }
        if (syncErrorReceiver != null) {
            LocalBroadcastManager.getInstance(getParent()).unregisterReceiver(syncErrorReceiver);
            syncErrorReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * The Class MoreItemWrapper.
     */
    class MoreItemWrapper {

        /**
         * The title
         */
        private TextView title = null;

        /**
         * The icon
         */
        private ImageView icon = null;

        /**
         * The desc.
         */
        private TextView desc = null;

        /**
         * The row.
         */
        private View row = null;

        /**
         * Instantiates a new menu item wrapper.
         *
         * @param itemRow the item row
         */
        public MoreItemWrapper(final View itemRow) {
            // Only the row is stored; the title, icon and description are found lazily by their
            // getters the first time they are asked for.
            row = itemRow;
        }

        /**
         * Sets the title text of the row.
         *
         * @param visitsItem the title text
         */
        public void populateFrom(final String visitsItem) {
            // The title getter applies the app font on first use, so callers never style the title
            // themselves.
            getTitle().setText(visitsItem);

        }

        /**
         * Gets the title.
         *
         * @return the title
         */
        TextView getTitle() {
            // Finds the title view and applies the app font once per wrapper. Later calls return
            // the cached view without looking it up or restyling it again.
            if (title == null) {
                title = (TextView) row.findViewById(R.id.cell_gradient_simple_title);
                title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            }

            return title;
        }

        /**
         * Gets the icon.
         *
         * @return the icon
         */
        ImageView getIcon() {
            // Cached the same way as the title, but no font or other styling is applied.
            if (icon == null) {
                icon = (ImageView) row.findViewById(R.id.cell_gradient_simple_icon);
            }

            return icon;
        }

        /**
         * Gets the description.
         *
         * @return the description
         */
        TextView getDesc() {
            // Follows the same pattern as the title: a single lookup, then the app font is applied
            // once.
            if (desc == null) {
                desc = (TextView) row.findViewById(R.id.cell_gradient_simple_desc);
                desc.setTypeface(Globals.getInstance().getFont(desc.getContext()));
            }

            return desc;
        }
    }

    /**
     * The group strings.
     */
    private String[] groups = {"Account Settings", "History", "Questions/Comments/Feedback?", "Clear Cache", "Legal", "Follow Us", "Restore Purchases"};

    /**
     * The children strings.
     */
    private String[][] children = {
            {"Manually Synchronize", "Auto Sync", "Logout"},
            {"History"},
            {"Rate This App", "Invite a Friend", "Email Support", "Connect to Google Fit"},
            {"Clear Video Cache"},
            {"License Agreement"},
            {"Follow Us on Facebook", "Follow Us on Twitter"},
            {"Validate Receipt"},
    };

    /**
     * Adapter for the settings menu.
     */
    class MoreAdapter extends BaseExpandableListAdapter implements Filterable {

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChild(int, int)
         */
        public Object getChild(final int groupPosition, final int childPosition) {
            // Reads the label straight from the children table without checking the login state,
            // so group 0 position 0 returns Manually Synchronize even while that row is drawn as
            // the login cell.
            return children[groupPosition][childPosition];
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChildId(int, int)
         */
        public long getChildId(final int groupPosition, final int childPosition) {
            // Child ids are plain positions within their group, so two groups can share an id;
            // hasStableIds reports them as stable.
            return childPosition;
        }

        /**
         * Group 0 has one row, the login cell drawn by getChildView, while no user is logged in,
         * and all three account rows once one is. Every other group returns the full length of its
         * label array; for example, group 2 gives 4 rows.
         */
        @Override
        public int getChildrenCount(final int groupPosition) {

            if (groupPosition == 0) {

                if (AZUser.isLoggedIn(getParent())) {
                    return children[groupPosition].length;
                } else {
                    return 1;
                }
            } else {

                return children[groupPosition].length;
            }

        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroup(int)
         */
        public Object getGroup(final int groupPosition) {
            // The group label is taken from the groups array by position; getGroupView prints it
            // with toString.
            return groups[groupPosition];
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroupCount()
         */
        public int getGroupCount() {
            // The last group (Restore Purchases) is only shown while a receipt is pending
            if (TP_Global.getInstance().pendingReceipt(getParent())) {
                // All seven groups are shown, so the Validate Receipt row in group 6 can be
                // tapped.
                return groups.length;
            } else {
                // Six groups, positions 0 to 5, are shown. Restore Purchases therefore has to stay
                // the last entry of both groups and children for this count to drop the right
                // group.
                return groups.length - 1;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroupId(int)
         */
        public long getGroupId(final int groupPosition) {
            // Group ids are positions, matching the position checks in the click handler.
            return groupPosition;
        }

        /**
         * Gets the generic view.
         *
         * @return a plain text view for a menu row
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Globals.getInstance().convertToPixels(44, getParent()));

            // Builds a new text row on every call: full width, height from
            // Globals.convertToPixels(44), the app font, 16 sp text, vertically centred and
            // left-aligned with no padding.
            final TextView textView = new TextView(getParent());
            textView.setLayoutParams(lp);
            textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
            textView.setTextSize(16.0f);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            textView.setPadding(0, 0, 0, 0);
            return textView;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.BaseExpandableListAdapter#getGroupView(int,
         * boolean, android.view.View, android.view.ViewGroup)
         */
        public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
            // Reuses convertView when the list offers one and inflates the header layout only
            // otherwise. The font and label are set on every call because a recycled header may
            // still show another group's title.
            View row = convertView;

            if (null == row) {
                final LayoutInflater inflater = getParent().getLayoutInflater();
                row = inflater.inflate(R.layout.group_header_simple, null);
            }

            final TextView title = (TextView) row.findViewById(R.id.group_header_simple_title);
            title.setTypeface(Globals.getInstance().getFont(title.getContext()));
            title.setText(getGroup(groupPosition).toString());
            return row;

        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.BaseExpandableListAdapter#isChildSelectable(int,
         * int)
         */
        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            // Returning true keeps every child row enabled, so a tap on any of them reaches the
            // OnChildClickListener set in refreshData.
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.BaseExpandableListAdapter#hasStableIds()
         */
        @Override
        public boolean hasStableIds() {
            // Declares the position-based ids from getGroupId and getChildId stable.
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {

            // A row is inflated fresh on every call and convertView is never reused. This way a
            // login cell and a menu row can never swap layouts, and a checkbox listener from one
            // row is never carried over to another.
            View row;

            // While no user is logged in, the only child of group 0 is the login cell. Its two
            // image buttons start LoginActivity and NewAccountActivity directly through their own
            // click listeners.
            if (groupPosition == 0 && !AZUser.isLoggedIn(getParent())) {
                final LayoutInflater inflater = getParent().getLayoutInflater();

                //inflate cell
                row = inflater.inflate(R.layout.cell_account_login, null);

                //Set logIn Button
                final ImageButton login = (ImageButton) row.findViewById(R.id.logIn);
                login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getParent(), LoginActivity.class);
                        startActivity(intent);
                    }
                });

                //Set newAccount Button
                final ImageButton newAccount = (ImageButton) row.findViewById(R.id.newAccount);
                newAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getParent(), NewAccountActivity.class);
                        startActivity(intent);
                    }
                });
            } else {

                final LayoutInflater inflater = getParent().getLayoutInflater();
                row = inflater.inflate(R.layout.cell_gradient_simple_4, null);

                // The checkbox is hidden by default and made visible only on the auto-sync row
                // below.
                final CheckBox chk = (CheckBox) row.findViewById(R.id.cell_gradient_simple_checkbox);
                chk.setVisibility(View.GONE);
                final MoreItemWrapper wrapper = new MoreItemWrapper(row);
                row.setTag(wrapper);

                // The logout row shows the stored user name followed by (Log Out); for example, a
                // user named user1 reads user1 (Log Out).
                if (groupPosition == 0 && childPosition == 2) {
                    wrapper.populateFrom(AZUser.getUserName(getParent()) + " (Log Out)");
                } else if (groupPosition == 0 && childPosition == 1) {
                    final CheckBox chkView = (CheckBox) row.findViewById(R.id.cell_gradient_simple_checkbox);
                    chkView.setVisibility(View.VISIBLE);
                    // The stored auto-sync state is applied before the listener is attached, so
                    // setting the initial value does not call setAutoSync. Only a toggle by the
                    // user writes the preference back.
                    chkView.setChecked(AZUser.autoSync(getParent()));

                    chkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                            AZUser.setAutoSync(isChecked, getParent());
                        }
                    });
                    wrapper.populateFrom(children[groupPosition][childPosition]);
                } else {
                    wrapper.populateFrom(children[groupPosition][childPosition]);
                }

                // The Google Fit row shows the fit icon and moves its title right by 50 dp
                // converted to pixels, for example 100 px at a display density of 2.0, with 10 px
                // of bottom padding. Every other row hides the icon with GONE so it takes no
                // space.
                if (groupPosition == 2 && childPosition == 3) {
                    wrapper.getIcon().setVisibility(View.VISIBLE);
                    final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getParent().getResources().getDisplayMetrics());
                    wrapper.getTitle().setPadding(px, 0, 0, 10);
                    wrapper.getIcon().setBackground(getResources().getDrawable(R.drawable.fit_icon));
                } else {
                    wrapper.getIcon().setVisibility(View.GONE);
                }
            }
            return row;

        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Filterable#getFilter()
         */
        @Override
        public Filter getFilter() {
            // Returns a new MyFilter on every call; the text filtering enabled in refreshData
            // obtains its filter here.
            return new MyFilter();
        }
    }

    /**
     * Uploads the stored purchase receipt if a user is logged in; otherwise it asks the user to
     * sign in first. The server call is asynchronous: the progress dialog stays up until onSuccess
     * or onError hides it. Only onSuccess clears the pending-receipt flag, which removes the
     * Restore Purchases group the next time the adapter refreshes.
     */
    void updateReceiptToServer() {

        if (AZUser.isLoggedIn(getParent())) {
            TP_Global.getInstance().addToLog("Purchase Authorized User", false);
            getParent().showProgress();

            if (TP_Global.getInstance().getSubscriptionPeroid(getParent()).equalsIgnoreCase(getString(R.string.MONTHY_SUBSCRIPTION_ID))) {
            } else if (TP_Global.getInstance().getSubscriptionPeroid(getParent()).equalsIgnoreCase(getString(R.string.YEARLY_SUBSCRIPTION_ID))) {
            }
            // One year in seconds, 365 × 86,400 = 31,536,000, sent as the subscription duration.
            long duration = 31536000;// one year in seconds
            try {

                // The body holds the product type, the product id taken from the stored
                // subscription period, the duration, the start time in milliseconds since the
                // epoch and the receipt object. It is serialized to a string and sent under the
                // single form key json.
                final JSONObject dic = new JSONObject();
                dic.put("type", "com.fitnessbuddy.premium");
                dic.put("productId", TP_Global.getInstance().getSubscriptionPeroid(getParent()));
                dic.put("duration", duration);
                dic.put("starttime", new Date().getTime());
                // The stored receipt string is parsed back into a JSON object so that it is nested
                // in the body rather than quoted. If the string is not valid JSON, the
                // JSONException goes to the catch below and no request is sent.
                final JSONObject receipt = new JSONObject(TP_Global.getInstance().getPurchaseReceipt(getParent()));
                dic.put("receipt", receipt);
                final Map<String, Object> params = new HashMap<String, Object>();
                params.put("json", dic.toString());
                // Posts to the /v2/assets path. The callbacks reach the parent activity to hide
                // the progress dialog and to show dialogs.
                AZHCIApi.asyncJsonCallAPI("/v2/assets", "POST", params, new AZHCIApi.IProtocolAZHCIApi() {

                    @Override
                    public void onSuccess(final AZHCIApiResponse resp) {
                        getParent().hideProgress();
                        // The pending flag is cleared before purchaseComplete runs, so an
                        // exception inside purchaseComplete still leaves the receipt marked as
                        // delivered.
                        TP_Global.getInstance().setPendingReceipt(false, getParent());
                        purchaseComplete();
                    }

                    @Override
                    public void onError(final Exception error) {
                        // The pending flag stays set on error, so the Restore Purchases group
                        // remains and the user can retry from Validate Receipt.
                        getParent().hideProgress();
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
                        // set title
                        alertDialogBuilder.setTitle("Error").setMessage("Error validating purchase with Azumio Server.").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }, getParent());
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            getParent().hideProgress();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
            // set title
            alertDialogBuilder.setTitle("Create Account").setMessage("Please create an account with us so we can store this purchase and start your program.").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            // The login screen is started for a result with request code 1002 and
                            // a fromSettings extra set to 1. onActivityResult re-runs the upload
                            // when the returned result code is 1002.
                            Intent intent = new Intent(getParent(), LoginActivity.class);
                            intent.putExtra("fromSettings", "1");
                            startActivityForResult(intent, 1002);
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Records a validated purchase on the device: it sets subscribed in the shared preferences,
     * turns on free play mode, and removes the program entry from the stored user settings before
     * saving them back. Any exception stops the remaining steps, including the thank-you dialog,
     * and is only printed.
     */
    void purchaseComplete() {
        try {
            final SharedPreferences prefs = getParent().getSharedPreferences(getString(R.string.PREFS_NAME), 0);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("subscribed", true);
            // commit writes synchronously, so the subscribed flag is saved before the remaining
            // steps and the dialog run.
            editor.commit();

            TP_Global.getInstance().setFreePlayMode(getParent(), true);
            final JSONObject dicSettings = TP_Global.getInstance().getTPUserSettings(getParent());
            // Only the program key is removed; the other entries in the stored user settings are
            // written back unchanged.
            dicSettings.remove("program");
            TP_Global.getInstance().setTPUserSettings(dicSettings, getParent());

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
            alertDialogBuilder.setTitle("Thank You!").setMessage("Your purchase was successfully validated on our server.").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


}
