/*
 * Shows the premium plans screen: a web page with purchase content, plus a ViewPager that
 * auto-scrolls through one card per program. onCreateView builds the view once and caches it. When
 * online, getPrograms fetches the program list and queues any banner not yet stored;
 * DownloadExerciseImages fetches the queue before refreshPager installs the adapter and starts a
 * five-second Timer. The progressDialog field is shared by the fetch and the download task: each
 * creates it when null and nulls it on dismissal. The page listener and the timer share
 * focusedPage, pageCount and forward.
 */
package com.cyvoria.fitnessbuddyandroid.ui.plan.programs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.data.programs.DataProgram;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan_Overview_Fragment extends BaseFragment {

	View v1;
	View v2;
	View v3;
	View v4;
	View view;
	
	ArrayList<DataProgram> arrProg;
	ArrayList<String> boysList;
	ArrayList<String> girlsList;
	ViewPager vPager;

	int focusedPage = 0;
	String title;

	ProgressDialog progressDialog;
	Timer timer;
	
	int pageCount = 0;
	boolean forward = true;
	
	AnimationDrawable Anim;
	
	public Plan_Overview_Fragment() {
		 setHasOptionsMenu(true);
	}
	
	public void setValue (String dic)
	{
		this.title = dic;
	}
	
	public String getValue ()
	{
		return this.title;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A cached view is detached from its old parent before it is returned, because a View can
		// have only one parent. This path also skips fetching the programs again.
		if (view != null)
		{
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null)
				parent.removeView(view);
	        setTitle("Premium Plans"); 
			return view;
		}

		view = inflater.inflate(R.layout.fragment_pager_layout, null);
		setTitle("Premium Plans"); 
		
		// Programs are fetched only when a connection is available. Offline, the pager never gets
		// an adapter.
		if(TP_Global.getInstance().checkInternetConnection(getParent()))
			getPrograms();
		
		final WebView webView = (WebView)view.findViewById(R.id.webView);
		// The current date is appended as a query parameter, so each load requests a different
		// URL.
		webView.loadUrl(TP_Global.getInstance().getProgramUrl() + "program-purchase/purchase-large.html?date=" + (new Date()).toString());
		
		boysList = TP_Global.getInstance().readCsv(getParent(), "csv/loop_list_boy.csv");
		girlsList = TP_Global.getInstance().readCsv(getParent(), "csv/loop_list_girl.csv");
		
		 
		vPager = (ViewPager) view.findViewById(R.id.viewpager);
		vPager.setCurrentItem(0);
		
		 vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			    public void onPageScrollStateChanged(int state) {
			    	
			        // Any scroll state change snaps the pager back to the last selected page and
			        // resets pageCount to it, so the timer goes on from the page the user chose.
			        vPager.setCurrentItem(focusedPage);
			        pageCount = focusedPage;
			        
			    }
			 
			    public void onPageScrolled(int position, float p, int pp) {
			    }
			 
			    public void onPageSelected(int position) {
			       
			    	focusedPage = position;
			    	
			    }
			});  		 
		// Watch for the #start anchor in purchase-large.html
			webView.getSettings().setJavaScriptEnabled(true);
			final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface();
			webView.addJavascriptInterface(myJavaScriptInterface, "HTMLOUT");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {        
					super.onPageFinished(view, url);
	
					// When a loaded URL carries the #start anchor, the recommendation screen is
					// opened. A script then reads the value of the page element with id 'version'
					// and hands it to someCallback through the HTMLOUT bridge, which only logs it.
					if (url.contains("#start")) {
						Intent intent = new Intent(getParent(), Plan_Recommendation_Activity.class);
						startActivity(intent);
						
						webView.loadUrl("javascript:(" +
								" function () { " +
	                            "var version = document.getElementById('version').value; " +
	                            "window.HTMLOUT.someCallback(version); " +
	                            "} ) ()");
					}

				}
			});
		return view;
	}
	
		class MyJavaScriptInterface { 
			public void someCallback(String html) {
				TP_Global.getInstance().addToLog(String.format("Plan Tab html(%s) Pressed", html), true);	
	 		} 
	 	} 




	
	void getPrograms() {
		
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(getParent());
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
		AZHCIApi.asyncJsonCallAPI("programs/v1/programs/", "GET", null, new AZHCIApi.IProtocolAZHCIApi() {
	        
	        public void onSuccess(AZHCIApiResponse resp) {
	          if(progressDialog.isShowing()) { progressDialog.dismiss();progressDialog = null; }
	          
	          try {
	        	  Log.e("", resp.json.toString());

	        	  	// Both lists are rebuilt on every response, dropping the programs and queued
	        	  	// downloads of any earlier call.
	        	  	arrProg = new ArrayList<DataProgram>();
	        	  	queue = new ArrayList<ExercisePackage>();

	        	  	
	        	  JSONArray arr = resp.json.getJSONArray("data");
	        	  
	        	  for (int i=0; i<arr.length(); i++)
	        	  {
	        		  JSONObject x = arr.getJSONObject(i);
	        		  DataProgram prog = new DataProgram();
	        		  prog.InitWithJSONObject(x);
	        		  arrProg.add(prog);


	        		  // The file name (program name with underscores, plus "-Banner.png") serves
	        		  // as both the local storage key and the last path segment of the download
	        		  // URL under program-intro-cards/.
	        		  String url = TP_Global.getInstance().getProgramUrl() + "program-intro-cards/"+prog.program_name.replace(" ", "_")+"-Banner.png";
	        		  Bitmap bm = TP_Global.getInstance().getBitmap(prog.program_name.replace(" ", "_")+"-Banner.png", getParent());
	        		  
	        		  if (bm == null)
	        			  addToDownloadQueue(prog.program_name.replace(" ", "_") + "-Banner.png", url);
	        		  
	        	  }
	        	  
	        	  // With downloads pending, the task's onPostExecute refreshes the pager instead.
	        	  // On API 11 and above the task runs on the shared thread pool, below that with
	        	  // plain execute. If there is no connection at this point, only a toast is shown
	        	  // and no adapter is set.
	        	  if (queue.size() > 0) {
	        	
	        		if(TP_Global.getInstance().checkInternetConnection(getParent()))
	        		{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new DownloadExerciseImages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , queue);
						} else {
							new DownloadExerciseImages().execute(queue);
						}
	        		}
	        		else
	        		{
	        			Toast.makeText(getParent(), "An Internet connection is required to download and view images.", Toast.LENGTH_LONG).show();
	        		}
	        	  }
	        	  
	        	  else
	        	  {
		        		refreshPager();
	        	  }
	        	  	
	        	  
	          }
	          catch (Exception e)
	          {
	        	  Log.e("exception == ", e.toString());
	        	  if (getParent() != null) Toast.makeText(getParent(), "Unable to load programs.", Toast.LENGTH_LONG).show();
	          }
	        }
	        
	        public void onError(Exception error) {
	          Log.v("error is : ", error + "<>");
	          if(progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss();progressDialog = null; }
	          if (getParent() != null) Toast.makeText(getParent(), "Unable to load programs.", Toast.LENGTH_LONG).show();
	          
	        }
	        
	      }, getParent());

	}

	/**
	 * Sets a new adapter over arrProg and starts a timer that fires at once and then every 5000
	 * ms. Each tick moves the pager to pageCount on the UI thread, then steps the counter in the
	 * current direction. setCurrentItem gets the value from before the step.
	 */
	void refreshPager()
	{
		programImageAdapter adapter = new programImageAdapter(getChildFragmentManager());

		vPager.setAdapter(adapter);
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

		    @Override
		    public void run() {

		    	// The tick runs on the timer thread, so the direction check and page change are
		    	// posted to the UI thread, and only while getParent returns an activity.
		    	if (getParent() != null) {
					getParent().runOnUiThread(new Runnable() {
	
					    @Override
					    public void run() {
					    	// reverse the auto-scroll direction at either end
					    	if(pageCount<=0) { forward = true;}
					    	// Example with three programs: the values passed go 0, 1, 2. At the
					    	// last page forward turns false and the values count down 1, 0, where
					    	// forward turns true again.
					    	if(pageCount>=arrProg.size()-1) { forward = false;}
					    	
					    	vPager.setCurrentItem(forward?pageCount++:pageCount--, true);

					    }
					});
		    	}
		    }
		}, 0, 5000);
	}
    ArrayList<ExercisePackage> queue;
    void addToDownloadQueue(String fileName, String url) {
    	queue.add(new ExercisePackage(fileName, url));
    }

  private class ExercisePackage {
    public String fileName;
    public String url;

    public ExercisePackage(String fName, String furl) {
      fileName = fName;
      url = furl;
    }
  }

    private class DownloadExerciseImages extends AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> {
    	int total = 0;
    	@Override
    	protected ArrayList<ExercisePackage> doInBackground (ArrayList<ExercisePackage>...params) {

    		// Downloads each queued banner in order on a background thread. A download that
    		// returns null is not saved. Progress is published as a percentage, so the 2nd of 4
    		// items gives 50.
    		ArrayList<ExercisePackage> p = params[0];
    		total = p.size();
    		int i =0;


    		for (ExercisePackage pkg : p){

    			i++;
    			URL url = null;
    			try {
					url = new URL(pkg.url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
    			Bitmap bm = TP_Global.getInstance().downloadFile(url);

    			if( bm != null) {
    				TP_Global.getInstance().saveToInternalSorage(bm, pkg.fileName, getParent());
    			}
    			publishProgress( (int)(i / (float)p.size() * 100f));
    		}	
    		return p;
    	}

    	@Override
    	protected void onPreExecute () {

    		super.onPreExecute();
    		if(progressDialog == null)
    		{
    			progressDialog = new ProgressDialog(getParent());
    			progressDialog.setMessage("Loading...");
    			progressDialog.show();
    		}
    	}

    	@Override
    	protected void onCancelled () {
    		super.onCancelled();

			if(progressDialog.isShowing()) { progressDialog.dismiss();progressDialog = null; }
    	}

    	@Override
    	protected void onProgressUpdate (Integer... progress) {
    	}

    	@Override
    	protected void onPostExecute (ArrayList<ExercisePackage> result) {			
			// Closes the shared dialog, then builds the pager, so the pages can read the banners
			// just saved.
			if(progressDialog.isShowing()) { progressDialog.dismiss();progressDialog = null; }

			refreshPager();
    	}
    }
	

	@Override
	public void onPause() {
		// Cancelling the timer stops the auto-scroll. It starts again only when refreshPager runs
		// again.
		if( timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	@Override 
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) { 
		// The settings icon is added with Menu.NONE as its id. onOptionsItemSelected matches that
		// id to push Program_Settings_Fragment.
		menu.add(Menu.NONE,Menu.NONE,Menu.NONE,"").setIcon(R.drawable.settings_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	
		 
		super.onCreateOptionsMenu(menu,inflater); 
	} 
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
		

			case android.R.id.home: { 
				onBackPressed();
				break; 
			}
			case Menu.NONE: { 
				
				Program_Settings_Fragment frag = new Program_Settings_Fragment();
  			 	getParent().Push(frag, true);
				
				break; 
			}
			

		}
		return super.onOptionsItemSelected(item); 
	}
	
	/**
	 * One Plan_LoadPager_Fragment is made for each program in arrProg, and the page count comes
	 * from the same list, so it must be filled before the adapter is set.
	 */
	private class programImageAdapter extends FragmentPagerAdapter {
		 
	    public programImageAdapter(FragmentManager fm) {
	        super(fm);
	    }
	 
	    @Override
	    public Fragment getItem(int position) {
	    	
	    	Plan_LoadPager_Fragment frag = new Plan_LoadPager_Fragment();
	    	frag.setValue(arrProg.get(position));
	    	frag.setFocusdPage(position);
	        return frag;
	    }
	 
	    @Override
	    public int getCount() {
	        return arrProg.size();
	    }
	}
}
