/*
 * Builds the "More" screen: an expandable menu whose group and row labels come from two parallel
 * arrays, plus two labels that open web pages through the parent. onCreateView inflates the layout
 * and calls refreshData, which installs MoreAdapter, wires the click listeners and expands every
 * group. Row clicks are dispatched by group and row position to workout history, the trackers, an
 * image download flow, a support email, cache deletion or the legal text. The image download is
 * started under request code 101, and handleActivityResult reads its boolean result, which can
 * reopen the retry dialog. Deleting old internal images runs in DeleteImageAsync, which shares
 * mProgressDialog with the click handler that creates it.
 */
package com.cyvoria.fitnessbuddyandroid.UI.fitness.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.UI.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.UI.IActivityCustom;
import com.cyvoria.fitnessbuddyandroid.UI.bp.BPTabActivity;
import com.cyvoria.fitnessbuddyandroid.UI.common.MyFilter;
import com.cyvoria.fitnessbuddyandroid.UI.weight.WeightTabActivity;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.io.File;
import java.util.Date;

/**
 * Implements IActivityCustom so that handleActivityResult can receive the result of the download
 * activity started from this fragment.
 */
public class FitnessMoreFragment extends BaseFragment implements IActivityCustom {
	
	/**
	 * Replaced with a fresh MoreAdapter on every refreshData call. No other code writes it.
	 */
	private MoreAdapter adapter = null;
	ExpandableListView mainMenu = null;	
	/**
	 * Created in the "Clear Image Cache" confirmation just before DeleteImageAsync starts. The
	 * task's progress and completion callbacks dereference it, so it must be assigned before
	 * execute is called.
	 */
	ProgressDialog mProgressDialog = null;
	
	/* Group Adapter information*/
	private String[] groups = { "My Workout History", "Other Trackers", "Download Images", "Questions/Comments/Feedback?", "Clear Cache", "Legal" };
	/**
	 * Parallel to groups: children[i] holds the rows shown under groups[i]. The child click
	 * handler dispatches on these positions, so reordering either array changes which action a row
	 * runs.
	 */
	private String[][] children = {
			{"History"},
			{"Weight & Body Metrics"},
			{"Download All Images Now"},
			{"Email Support"},
			{"Clear Video Cache", "Clear Image Cache From v1.0"},
			{"License Agreement"}
	};
	
	
	/**
	 * requestCode and resultCode are not checked. Any delivered Intent whose "result" extra is not
	 * true shows the retry dialog.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		final Intent intent = data;
		// A missing "result" extra reads as false, so a result without it counts as a failed
		// download.
		boolean value = intent.getBooleanExtra("result", false);
		if(value == false){
			downloadFailed();
		}
	}
	
	/**
	 * Shows the retry prompt after a failed download. "YES" starts FitnessDownloadImagesActivity
	 * again, and "NO" only closes the dialog.
	 */
	void downloadFailed(){
		AlertDialog.Builder adb=new AlertDialog.Builder(this.getParent());
		adb.setTitle("Download");
		adb.setMessage("There was an issue with the download. Please ensure that you have a stable WiFi/3G connection. Would you like to try again?");
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				Intent intent = new Intent(FitnessMoreFragment.this.getParent(), FitnessDownloadImagesActivity.class);
				// Reuses request code 101, so each new failure returns to handleActivityResult and
				// can prompt again. The user can keep retrying until a download succeeds or they
				// answer "NO".
				startActivityForResult(intent, 101);
            } 
		});
		adb.setNegativeButton("NO", null);
		adb.show();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The base view from BaseFragment must be a LinearLayout that contains a child with id
		// content, or the cast and lookup below fail.
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		
        // The screen layout is inflated without a parent and then added into the base's content
        // area, so the base chrome stays around it.
        View view = inflater.inflate(R.layout.activity_fitnessmore, null);
        LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
        content.addView(view);
	    
	    mainMenu = (ExpandableListView)view.findViewById(R.id.listview_fitnessmore);
	    
	    mainMenu.setVerticalFadingEdgeEnabled(false);
	    setTitle("More");
	    // Must run after mainMenu is assigned, because refreshData configures that list directly.
	    refreshData();  
	    
	    TextView lbl_facebook = (TextView)view.findViewById(R.id.lbl_facebook);
	    lbl_facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent fbIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.facebook.com/exampleapp"));
				// The ACTION_VIEW intent is started through the parent, which resolves it to
				// whatever app handles web links.
				getParent().startActivity(fbIntent);
			}
		});

	    TextView lbl_twiter = (TextView)view.findViewById(R.id.lbl_twitter);
	    lbl_twiter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent fbIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.twitter.com/exampleapp"));
				getParent().startActivity(fbIntent);
			}
		});

	    return base;
	}
		
	/**
	 * Rebuilds the adapter and listeners for mainMenu and then expands every group, so all rows
	 * are visible at once.
	 */
	private void refreshData()
	{
	   adapter = new MoreAdapter();
	   mainMenu.setVerticalFadingEdgeEnabled(false);
	   mainMenu.setAdapter(adapter);
	   mainMenu.setTextFilterEnabled(true);
	   
	   mainMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
	   {
		   // Consumes clicks on expanded groups so they stay open
		   public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		   {
			   return parent.isGroupExpanded(groupPosition);
		   }
	   });
	   
	   // Each branch keys on groupPosition as an index into groups, and rows within a group key on
	   // childPosition as an index into children.
	   mainMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				// This test is a separate if, not part of the else-if chain below, but the
				// positions are distinct, so only one branch acts on a given click.
				if (groupPosition == 0)
				{
		            FitnessHistoryFragment frag = new FitnessHistoryFragment();
					getParent().Push(frag, true);
				}
				if (groupPosition == 1)
				{
					// The position tested here selects the tracker activity for the tapped row of
					// group 1, as listed in children.
					if (childPosition == 0)
					{
						Intent intent = new Intent(getParent(), WeightTabActivity.class);
						startActivity(intent);
					}
					else if (childPosition == 1)
					{
						Intent intent = new Intent(getParent(), BPTabActivity.class);
						startActivity(intent);
					}
				}
				if (groupPosition == 2)
				{
					// Compares the stored images version with the IMG_VERSION string resource
					// parsed as a float. If the stored value is lower, the download flow runs.
					// Otherwise the code checks whether the image folders already exist.
					if(Globals.getInstance().getFitnessImagesVersion(getParent()) < Float.parseFloat(getString(R.string.IMG_VERSION)))
					{	
						Boolean flag= true;
						File root = Environment.getExternalStorageDirectory();
						// The first gate: external storage must be writable. When it is not, flag
						// turns false and the later checks and prompt are skipped.
						if (!root.canWrite()) {
							AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
							adb.setTitle("Download");
							adb.setMessage("An SD card or external storage is required to download images.");
							adb.setIcon(android.R.drawable.ic_dialog_info);
							adb.setPositiveButton("OK", null);
							adb.show();
							 flag= false;
					    }
						if(flag == true){
							StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
							// Both factors are cast to double before multiplying, so large storage
							// cannot overflow an int product. For example, 12,800 available blocks
							// × 4,096 bytes = 52,428,800 bytes, which is exactly 50 MB after the
							// division below.
							double sdAvailSize = (double)stat.getAvailableBlocks()
							            * (double)stat.getBlockSize();
							
							//One binary megabyte equals 1,048,576 bytes.
							double _size = sdAvailSize/ 1048576d;
							 // Needs at least 50 MB free. In the example above, 50 MB is not less
							 // than 50, so the check passes and the download prompt appears.
							 if(_size < 50){
									AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
									adb.setTitle("Download");
									adb.setMessage("Not enough space available in external storage.");
									adb.setIcon(android.R.drawable.ic_dialog_info);
									adb.setPositiveButton("OK", null);
									adb.show();
									 flag= false;
							 }
						}
						// Reached only when storage is writable and has room. Confirming starts
						// FitnessDownloadImagesActivity under request code 101, whose result is
						// read by handleActivityResult.
						if(flag == true){
							AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
				            adb.setTitle("Download");
				            adb.setMessage("Fitness Buddy contains over 4000+ HD images and animations. Would you like to download them all now? We recommend you have a stable Wi-Fi/3G connection before you begin.");
				            adb.setIcon(android.R.drawable.ic_dialog_info);
				            adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) { 
				                	Intent intent = new Intent(FitnessMoreFragment.this.getParent(), FitnessDownloadImagesActivity.class);
				                	startActivityForResult(intent, 101);
				                } 
				            });
				            adb.setNegativeButton("NO", null);
				            adb.show();
						}
					} 
					else // new image download not required.
					{	
						// With no newer version required, flag ends up true only when both the
						// root folder (fitness_root_path) and the images folder
						// (fitness_images_path) exist on external storage.
						Boolean flag = false;
						File root=Environment.getExternalStorageDirectory();
						String dirpath= root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_root_path);
						File projDir = new File(dirpath);

						if (projDir.exists()) {
							flag = true;
						}
						dirpath= root.getAbsolutePath() + File.separator + getResources().getString(R.string.fitness_images_path);
						projDir = new File(dirpath);
						// The images folder counts only if the root folder was found. A missing
						// root leaves flag false whatever the images folder's state.
						if(flag){
							if (projDir.exists()) {
								flag = true;
							}else{
								flag = false;
							}	
						}
						// Both folders are present, so only an "up to date" notice is shown and
						// nothing is downloaded.
						if(flag){
							AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
							adb.setTitle("Fitness Buddy");
							adb.setMessage("Your images are already up to date.");
							adb.setIcon(android.R.drawable.ic_dialog_info);
							adb.setPositiveButton("OK", null);
							adb.show();
						}else{
							// A folder is missing, so the same writable-storage and 50 MB checks
							// run as in the newer-version branch, followed by the same download
							// prompt.
							flag= true;
							if (!root.canWrite()) {
								AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
								adb.setTitle("Download");
								adb.setMessage("An SD card or external storage is required to view images.");
								adb.setIcon(android.R.drawable.ic_dialog_info);
								adb.setPositiveButton("OK", null);
								adb.show();
								 flag= false;
						    }
							if(flag == true){
								StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
								double sdAvailSize = (double)stat.getAvailableBlocks()
								            * (double)stat.getBlockSize();
								
								//One binary megabyte equals 1,048,576 bytes.
								double _size = sdAvailSize/ 1048576d;
								 if(_size < 50){
										AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
										adb.setTitle("Download");
										adb.setMessage("Not enough space available in external storage.");
										adb.setIcon(android.R.drawable.ic_dialog_info);
										adb.setPositiveButton("OK", null);
										adb.show();
										 flag= false;
								 }
							}
							if(flag == true){
								AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
					            adb.setTitle("Download");
					            adb.setMessage("Fitness Buddy contains over 4000+ HD images and animations. Would you like to download them all now? We recommend you have a stable Wi-Fi/3G connection before you begin.");
					            adb.setIcon(android.R.drawable.ic_dialog_info);
					            adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) { 
					                	Intent intent = new Intent(FitnessMoreFragment.this.getParent(), FitnessDownloadImagesActivity.class);
					                	startActivityForResult(intent, 101);
					                } 
					            });
					            adb.setNegativeButton("NO", null);
					            adb.show();
							}
						}	
					}
				}
				else if (groupPosition == 3)
				{
					// The version sent in the email body comes from the installed package's
					// versionName. If the package lookup throws NameNotFoundException, the
					// BUNDLE_VERSION string resource is used instead.
					PackageInfo pInfo = null;
					String version = null;
					
					try {
						pInfo = FitnessMoreFragment.this.getParent().getPackageManager().getPackageInfo(FitnessMoreFragment.this.getParent().getPackageName(), 0);
						version = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						version = getString(R.string.BUNDLE_VERSION);
					}
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
					emailIntent.setType("text/html");  
					String to[] = {"support@example-app.example"};
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);

					Date date=new Date();
					// The subject carries today's date in MM/dd/yyyy form, formatted by Globals,
					// after the "FB Android Support: " prefix.
					String _date =  Globals.getInstance().getFormatedDateString(date, "MM/dd/yyyy");
					
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FB Android Support: " + _date);  
					emailIntent.putExtra(Intent.EXTRA_TEXT, "FB v" + version);  
					// Wrapping the intent in a chooser lets the user pick which installed app
					// sends the message.
					FitnessMoreFragment.this.startActivity(Intent.createChooser(emailIntent, "Export"));  
				}
				else if (groupPosition == 4)
				{
					if (childPosition == 0)
					{
						AlertDialog.Builder adb = new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
						adb.setTitle("Confirm Delete");
						adb.setMessage("Do you wish to clear your video cache from the app.");
					    adb.setIcon(android.R.drawable.ic_dialog_info);
					    adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
									File root = Environment.getExternalStorageDirectory();
									// The video cache folder sits under the external storage root
									// at the path from the fitness_video_path resource. It is
									// deleted synchronously inside the dialog's click handler, and
									// only if it exists.
									String dirpath= root.getAbsolutePath() + File.separator + getString(R.string.fitness_video_path);
									File projDir = new File(dirpath);
									if (projDir.exists()) {
										DeleteRecursive(projDir);
									}
					        }
					    });
					    adb.setNegativeButton("NO", null);
					    adb.show();
					}
					else
					{
						AlertDialog.Builder adb = new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
						adb.setTitle("Confirm Delete");
						adb.setMessage("Images have been relocated to the SD card or external storage to provide greater flexibility and save internal storage space. Click Yes here to delete old images previously saved within the internal storage space from v1.0");
					    adb.setIcon(android.R.drawable.ic_dialog_info);
					    adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	// The progress dialog is stored in the shared field before the
					        	// task starts, and it cannot be cancelled. It closes only when
					        	// DeleteImageAsync reaches onPostExecute.
					        	mProgressDialog = new ProgressDialog(getParent());
								mProgressDialog.setMessage("Deleting Images...");
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								// doInBackground does not read the "delete" argument. The folder
								// it clears is fixed inside the task.
								new DeleteImageAsync().execute("delete");
					        }
					    });
					    adb.setNegativeButton("NO", null);
					    adb.show();
					}
				}
				else if (groupPosition == 5)
				{
					AlertDialog.Builder adb=new AlertDialog.Builder(FitnessMoreFragment.this.getParent());
				    adb.setTitle("Legal");
				    adb.setMessage(legalString());
				    adb.setIcon(android.R.drawable.ic_dialog_info);
				    adb.setPositiveButton("OK", null);
				    adb.show();
				}
				// Returning false leaves the click unconsumed, so the list still applies its
				// default handling after the branch above runs.
				return false; 
			}
		});
	   
	   // Expands every group when the menu is built. Together with the group click listener, this
	   // keeps the whole menu open.
	   for (int i=0; i < groups.length; i++)
	   {
		   mainMenu.expandGroup(i);
	   }
	}
	
	
	/**
	 * Deletes the fitness_images folder from the app's internal files directory off the UI thread
	 * and reports progress to mProgressDialog.
	 */
	class DeleteImageAsync extends AsyncTask<String,Integer, String>
	{
		private volatile boolean running = true;
		
		@Override
        protected void onCancelled(){
            running=false;
		}			
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... urls) {
			try 
			{
				// This targets internal storage through getFilesDir, not the external storage used
				// by the download and video cache code.
				String tPath = getParent().getFilesDir().getAbsolutePath() +  File.separator + "fitness_images";
				File dir = new File( tPath );
				if (dir .isDirectory()) {
					String[] children = dir .list();

					for (int i=0; i<children.length ; i++)
					{
						File temp = new File(dir, children[i]);
						if (temp.isDirectory()){
							// Subfolders are removed through DeleteRecursive and do not publish
							// progress. Only files that delete successfully advance the bar.
							DeleteRecursive(temp);
						}else{
							boolean b = temp.delete();
							if (b)
							{
								// The percent comes from the loop index, not a count of deleted
								// files. With 200 entries, index 2 gives (2 / 200) × 100 = 1, and
								// the last index, 199, gives 99, so the bar never reaches 100
								// here.
								publishProgress((int) ((i / (float) children.length) * 100));
							}
						}
					}
					// The folder itself is removed last, after its entries, since a directory
					// delete succeeds only when the directory is empty.
					dir.delete();
				}
			}catch(Exception e){
				// Any exception is logged. Execution then still reaches onPostExecute, which
				// dismisses the dialog on the UI thread.
				Log.e("error", String.valueOf(e.getMessage()), e);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress){
			// Runs on the UI thread with the percent published in doInBackground and relies on
			// mProgressDialog having been set before execute.
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String unused){
			// Runs on the UI thread after doInBackground returns, including after a caught
			// exception, so the non-cancellable dialog is always closed.
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Deletes a directory tree depth-first: files are deleted directly and subfolders recursively,
	 * and delete results are ignored. A plain file passed as dir is left untouched because of the
	 * isDirectory check.
	 */
	void DeleteRecursive(File dir)
	{
	  	if (dir .isDirectory()) {
			String[] children = dir .list();
			for (int i=0; i<children.length ; i++)
			{
			   File temp = new File(dir, children[i]);
	    	   if (temp.isDirectory()){
	    		   DeleteRecursive(temp);
	    	   }else{
				   temp.delete();
			   }
		    }
	    	// The directory is deleted after its children, because a non-empty directory cannot be
	    	// removed.
	    	dir.delete();
	  	}
	}

	/**
	 * Serves the fixed groups and children arrays to mainMenu. Group rows use group_header_simple,
	 * and child rows use cell_gradient_simple_1 with a MoreItemWrapper holder.
	 */
	class MoreAdapter extends BaseExpandableListAdapter implements Filterable
	{
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which is consistent with hasStableIds returning true because
			// the arrays never change at runtime.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public TextView getGenericView(){
			// Builds a full-width TextView whose height is 44 converted by Globals.convertToPixels
			// for the parent context, with the app font, 16-unit text and the label color.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (Globals.getInstance().convertToPixels(44, getParent())));
			TextView textView = new TextView(getParent());
			textView.setLayoutParams(lp);
			textView.setTypeface(Globals.getInstance().getFont(textView.getContext()));
			textView.setTextSize(16);
			textView.setTextColor(getResources().getColor(R.color.label));
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(0, 0, 0, 0);
			
			return textView;
		}
		
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View row = convertView;
			
			// A recycled convertView is reused as is. Only a null convertView leads to a new
			// inflated header.
			if (row == null)
			{
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.group_header_simple, null);
			}

			TextView textGroup = (TextView) row.findViewById(R.id.group_header_simple_title);
			// The font and title are applied on every call, so a recycled header always shows the
			// current group's label.
			textGroup.setTypeface(Globals.getInstance().getFont(textGroup.getContext()));
			String title = getGroup(groupPosition).toString();
			textGroup.setText(title);
			return row;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			MoreItemWrapper wrapper = null;
			
			// The first inflation creates a MoreItemWrapper and stores it as the row's tag.
			// Recycled rows get it back from the tag, so the title view lookup is not repeated.
			if (row == null)
			{
				LayoutInflater inflater = getParent().getLayoutInflater();
				row = inflater.inflate(R.layout.cell_gradient_simple_1, null);
				wrapper = new MoreItemWrapper(row);
				row.setTag(wrapper);
			}else{
				wrapper = (MoreItemWrapper)row.getTag();
			}
			
			wrapper.populateFrom(children[groupPosition][childPosition]);
			// Every child row gets the same middle-cell gradient background, whatever its position
			// in the group.
			row.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
			
			return row;
		}

		public Filter getFilter() {
			// Returns a new MyFilter on each call. The list enables text filtering in refreshData.
			return new MyFilter();
		}
	}
	
	/**
	 * Row holder for child cells: it keeps the row view and looks up its title TextView lazily.
	 */
	class MoreItemWrapper 
	{
		private TextView title = null;
		private View row = null;

		public MoreItemWrapper(View itemRow){
			row = itemRow;
		}

		public void populateFrom(String text)
		{
			getTitle().setText(text);
		}

		TextView getTitle()
		{
			// The first call finds the title view and sets the app font. Later calls return the
			// cached view, so the font is applied only once per row.
			if (title == null)
			{
				title = (TextView)row.findViewById(R.id.cell_gradient_simple_title);
				title.setTypeface(Globals.getInstance().getFont(title.getContext()));
			}
			return title;
		}

	}
	
	/**
	 * Returns the fixed Terms of Use text shown in the "Legal" dialog when the user taps the row
	 * in group 5.
	 */
	String legalString() {
		 return "Terms of Use\n\n" 
			+ "This Terms of Use Agreement sets forth the standards of use of the Fitness Buddy Android Applications. By using the Fitness Buddy application, " 
			+ "you (the \"Member\") agree to these terms and conditions. If you do not agree to the terms and conditions of this agreement, you should immediately cease " 
			+ "all usage of the application. We reserve the right, at any time, to modify, alter, or update the terms and conditions of this agreement without prior notice. " 
			+ "Modifications will take effect immediately once they are posted on the www.example-app.example website. " 
			+ "Your continued use of the Service after amendments are posted constitutes an acknowledgement and acceptance of the Agreement and its modifications. " 
			+ "Except as provided in this paragraph, this Agreement may not be amended.\n\n" 
			+ "1. Description of Service\n\n" 
			+ "Fitness Buddy provides Member with exercise information and Android manual data input for health and fitness tracking.\n\n" 
			+ "2. Disclaimer of Warranties\n\n" 
			+ "Fitness Buddy provides the application on an \"as is\" basis. To the fullest extent permitted by applicable law, Fitness Buddy makes no representations or warranties of any kind, " 
			+ "express or implied, regarding the use or the results of this application in terms of its correctness, accuracy, reliability, or otherwise. Fitness Buddy shall have no liability for any interruptions " 
			+ "in the use of its application. Fitness Buddy disclaims all warranties with regard to the information provided, including the implied warranties of merchantability and fitness for a particular purpose, " 
			+ "and non-infringement. Some jurisdictions do not allow the exclusion of implied warranties, therefore the above-referenced exclusion is inapplicable.\n\n" 
			+ "3. Limitation of Liability\n\n"
			+ "Fitness Buddy SHALL NOT BE LIABLE FOR ANY DAMAGES WHATSOEVER, AND IN PARTICULAR FITNESS BUDDY SHALL NOT BE LIABLE FOR ANY SPECIAL, INDIRECT, " 
			+ "CONSEQUENTIAL, OR INCIDENTAL DAMAGES, OR DAMAGES FOR LOST PROFITS, LOSS OF REVENUE, OR LOSS OF USE, ARISING OUT OF OR RELATED TO THIS APPLICATION " 
			+ "OR THE INFORMATION CONTAINED IN IT, WHETHER SUCH DAMAGES ARISE IN CONTRACT, NEGLIGENCE, TORT, UNDER STATUTE, IN EQUITY, AT LAW, OR OTHERWISE, " 
			+ "EVEN IF FITNESS BUDDY HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. SOME JURISDICTIONS DO NOT ALLOW FOR THE LIMITATION OR EXCLUSION OF LIABILITY FOR INCIDENTAL OR CONSEQUENTIAL DAMAGES, " 
			+ "THEREFORE SOME OF THE ABOVE LIMITATIONS IS INAPPLICABLE.\n\n"
			+ "Furthermore, the Content is not intended to be a substitute for the services of trained professionals in any field, including, but not limited to, medical matters. " 
			+ "Always seek the advice of your physician with any questions you may have regarding your physical or mental health and wellness. If you think you may have a medical emergency, call your doctor immediately. " 
			+ "We make no representations or warranties concerning any treatment, action, application or usage of dietary supplements, medication, preparation or other product or service by any person following the " 
			+ "information offered or provided within or through the application. Reliance on any information appearing on the application is strictly at your own risk. Neither we, our affiliates nor any of the officers, directors, " 
			+ "owners, employees, agents, representatives and assigns of each will be liable for any direct, indirect, consequential, special, exemplary or other losses or damages that may result including, but not limited to, " 
			+ "economic loss, injury, illness or death. Application may contain the opinions and views of other users. Application is intended for educational and entertainment purposes only. Such content is not intended to, " 
			+ "and does not, constitute legal, professional, medical or healthcare advice or diagnosis, and may not be used for such purposes. Always seek the advice of your physician or other qualified health provider " 
			+ "with any questions you may have regarding a medical or wellness condition. You should not act or refrain from acting on the basis of any content included in, or accessible through, the application without seeking the appropriate " 
			+ "medical or other professional advice on the particular facts and circumstances at issue from a doctor or other trained health care professional licensed in the recipient's state, country or other appropriate licensing jurisdiction.\n\n"
			+ "4. Indemnification\n\n" 
			+ "Member agrees to indemnify and hold Fitness Buddy, its parents, subsidiaries, affiliates, officers and employees, harmless from any claim or demand, " 
			+ "including reasonable attorneys' fees and costs, made by any third party due to or arising out of Member's use of the Service, the violation of this Agreement, " 
			+ "or infringement by Member, or other user of the Service using Member's computer, of any intellectual property or any other right of any person or entity.\n\n" 
			
			+ "5. Modifications and Interruption to Service\n\n" 
			+ "Fitness Buddy reserves the right to modify or discontinue the application with or without notice to the Member. Fitness Buddy shall not be liable to Member or " 
			+ "any third party should Fitness Buddy exercise its right to modify or discontinue the application.\n\n" 
			
			+ "6. Governing Jurisdiction of the Courts of California\n\n" 
			+ "Our application is operated and provided from the State of California. As such, we are subject to the laws of the State California, and such laws will govern this Terms of Use, " 
			+ "without giving effect to any choice of law rules. We make no representation that our application or other services are appropriate, legal or available for use in other locations. " 
			+ "Accordingly, if you choose to access our application you agree to do so subject to the internal laws of the State of California.\n\n"
			
			+ "7. Compliance with Laws\n\n" 
			+ "Member assumes all knowledge of applicable law and is responsible for compliance with any such laws. Member may not use the application in any way that violates applicable " 
			+ "state, federal, or international laws, regulations or other government requirements. Member further agrees not to transmit any material that encourages conduct that could " 
			+ "constitute a criminal offense, give rise to civil liability or otherwise violate any applicable local, state, national, or international law or regulation.\n\n" 
			
			+ "8. Copyright Information\n\n" 
			+ "All content included or available on this application, including application design, text, graphics, interfaces, and the selection and arrangements thereof is Copyright \u00a9 2010 - 2011 " 
			+ "example-app.example, with all rights reserved, or is the property of Fitness Buddy and/or third parties protected by intellectual property rights. Any use of materials on the application, " 
			+ "including reproduction for purposes other than those noted above, modification, distribution, or replication, any form of data extraction or data mining, or other commercial exploitation of " 
			+ "any kind, without prior written permission of an authorized officer of Fitness Buddy is strictly prohibited. Members agree that they will not copy our content contained therein without prior written " 
			+ "permission of an authorized officer of Fitness Buddy.\n\n" 
			
			+ "9. Rights of Use\n\n" 
			+ "This site may only be used for it intended purposes. Any violation of the above Terms or acts we feel are damaging to our application can result is your membership being terminated without refund.\n\n"
			
			+ "10. Sale of Company\n\n" 
			+ "We reserve the right to sell the company at any time.\n\n" 
			
			+ "11. Other Terms\n\n" 
			+ "If any provision of this Terms of Use Agreement shall be unlawful, void or unenforceable for any reason, the other provisions (and any partially-enforceable provision) shall not be " 
			+ "affected thereby and shall remain valid and enforceable to the maximum possible extent. You agree that this Terms of Use Agreement and any other agreements referenced herein may be assigned " 
			+ "by Fitness Buddy, in our sole discretion, to a third party in the event of a merger or acquisition.\n\n" 

			+ "This Terms of Use Agreement shall apply in addition to, and shall not be superseded by, any other written agreement between us in relation to your participation as a Member.\n\n";
	}
}
