/*
 * Edits the user's weight-tracking settings and profile: target weight, date of birth, height,
 * gender and whether tags are shown. onCreateView loads the UserSettings and UserProfile
 * singletons, fills the views and wires pickers that write straight into the profile; the target
 * weight is read from its text field only at commit time. Saving always runs checkSettings and
 * then Commit, whether it starts from the Done menu item or from the back button. Commit saves
 * both objects locally, may update height in the database, and posts the profile to the users/me
 * endpoint asynchronously.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.common.UserProfile;
import com.cyvoria.fitnessbuddyandroid.common.UserSettings;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApi;
import com.cyvoria.fitnessbuddyandroid.common.api.AZHCIApiResponse;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.wt.DataLogWTTracker;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.global.TP_Global;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;
import com.cyvoria.fitnessbuddyandroid.ui.common.DatePickerDialogue;
import com.cyvoria.fitnessbuddyandroid.ui.common.DecimalDigitsInputFilter;
import com.cyvoria.fitnessbuddyandroid.ui.common.FB_WTPreferences;
import com.cyvoria.fitnessbuddyandroid.ui.common.IDatePicker;

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WTSettingsFragment extends BaseFragment {

	FB_WTPreferences data = null;
	
	
	EditText txtTarget;
	Button btnMale, btnFemale;
	
	RelativeLayout dateLayout, genderLayout, heightLayout;
	
	 UserProfile profile; 
		UserSettings settings;
	
	  /**
	   * Controls three things together: whether the Done item is added, whether Commit writes
	   * height to the database, and whether saving moves on to AddWTEntryFragment. It must be set
	   * before the options menu is built.
	   */
	  boolean showMessage = false;
	
	  
	  /**
	   * Birth dates at or below this value count as unset: the label shows "-", the picker opens
	   * 30 years back, checkSettings rejects the form, and Commit leaves birthday out of the
	   * request.
	   */
	  private static long MIN_DOB =  -2208988800000l ;//01.jan.1900 UTC
	  
		public WTSettingsFragment() {
			// Needed so the host calls onCreateOptionsMenu for this fragment.
			setHasOptionsMenu(true);
		}
	   
	  
	  
	  
		public boolean isShowMessage() {
			return showMessage;
		}




		public void setShowMessage(boolean showMessage) {
			this.showMessage = showMessage;
		}




		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	    {
			
	        super.onCreateView(inflater, container, savedInstanceState);

	        // Both singletons are reloaded before any view is filled, because every field below
	        // reads its initial value from them.
	        settings = UserSettings.getInstance();
			settings.load(this.getParent());

	        
			profile= UserProfile.getInstance();
			profile.load(this.getParent());
			
			 final View rootViewRoot   = inflater.inflate(R.layout.fragment_wt_settings_view, null);

			 if(!TP_Global.fromMainActivity)
			    showBack();
			  
			 
		        
			  btnFemale = (Button)rootViewRoot.findViewById(R.id.btnfemale);
			  btnMale = (Button)rootViewRoot.findViewById(R.id.btnmale);

			 
			
			  
			
		       dateLayout = (RelativeLayout)rootViewRoot.findViewById(R.id.layout);
		       genderLayout = (RelativeLayout)rootViewRoot.findViewById(R.id.layout1);
		       heightLayout = (RelativeLayout)rootViewRoot.findViewById(R.id.layout2); 
		       
		       
		       TextView targetWeight = (TextView)rootViewRoot.findViewById(R.id.txtTargetWeight);
		       targetWeight.setText("Target Weight (kgs):");
				 
				if( Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs") )
				{
					targetWeight.setText("Target Weight (lbs):");
				}
				 

				
			final TextView dobView = (TextView)rootViewRoot.findViewById(R.id.txtDate);
			
				if(  profile.getDob() > MIN_DOB )
					{
						Date dob = new Date(profile.getDob());
						dobView .setText( Globals.getInstance().getFormatedDateString(dob,"MM.dd.yyyy") );
					}else
						dobView.setText("-");
			    
						final TextView heightView = (TextView)rootViewRoot.findViewById(R.id.txtHeight);
						
						String value = profile.getHeight();
			      
						// For a stored value such as 5.10 the text becomes 5'10"/N cm, where N is
						// feet_cms rounded to whole centimetres. %.0f prints no decimal point, so
						// the replace only changes the feet separator. An empty height leaves the
						// layout's own text.
						if(value.length()>0)
						{
							String hh = String.format("%s\"/%.0f cm", value,  Globals.getInstance().feet_cms(value) ).replace(".", "'");
							heightView.setText(  hh  );
							
						} 
						
			       txtTarget = (EditText)rootViewRoot.findViewById(R.id.editTargetWeight);
			       
				DecimalDigitsInputFilter maxLengthFilter = new DecimalDigitsInputFilter(3, 2);
			    txtTarget.setFilters(new InputFilter[]{maxLengthFilter});
			    txtTarget.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				 
			 
				 // A target of zero or less is treated as unset and leaves the field empty. The
				 // stored value is in the display unit, as entered.
				 if( settings.getTargetWT() > 0.0f ) 
			      {
			    	  	NumberFormat ns = NumberFormat.getInstance();
					    ns.setMaximumFractionDigits(1);  
			    	  
			    		txtTarget.setText(  ns.format(settings.getTargetWT() ) );
			      }
				 
				
				 final ToggleButton tags  =  (ToggleButton)rootViewRoot.findViewById(R.id.toggleTags);
				 
				 // The toggle means "hide tags", so checked maps to showTags false. It is attached
				 // before the initial setChecked below, so setting the starting state can also run
				 // it, which only writes back the same value.
				 tags.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					 @Override
					 public void onCheckedChanged(CompoundButton buttonView,
							 boolean isChecked) {
						 
						 // the toggle is "hide tags", so store the inverse
						 settings.setShowTagsWT( !isChecked); 

					 }});
				 
				 
				 if(settings.isShowTagsWT() )
					 tags.setChecked(false);
				 else
					 tags.setChecked(true);
				
			
		       genderLayout.setOnClickListener(new View.OnClickListener() 
			     {
					 
					 @Override
					 public void onClick(View v)  
					 {
						 FB_WTGenderPickerDialogue newFragment = new FB_WTGenderPickerDialogue(); 
						  newFragment.setMyInfoListner(new IMyInfo(){
							  
							 @Override 
							 public void MyInfo_onSet(String val) {
								
								// Goes through performClick so the button images and
								// profile.setGender are set in one place; any value other than
								// "male" selects female.
								if(  val.equalsIgnoreCase("male")  )
									 btnMale.performClick();
								  else
									 btnFemale.performClick();
								
							}

							@Override
							public void MyInfo_onCancel() {
								
							}
							  
						  });
						  
						  getParent().showDialog(newFragment); 
						 
					 }
			     }
			     );
		      
		      heightLayout.setOnClickListener(new View.OnClickListener() 
		      {
					 
					 @Override
					 public void onClick(View v)  
					 { 
						  FB_WTHeightPickerDialogue newFrag = new FB_WTHeightPickerDialogue();
						  newFrag.setMyInfoListner(new IMyInfo(){

							@Override
							public void MyInfo_onSet(String val) {
							    // The height is written to the profile at once but is persisted
							    // only when Commit runs.
							    profile.setHeight(val);
							    
							    String value = profile.getHeight(); 
								
								String hh = String.format("%s\"/%.0f cm", value,  Globals.getInstance().feet_cms(value) ).replace(".", "'");
								heightView.setText(  hh  );
								
							}

							@Override
							public void MyInfo_onCancel() {
								 
							}});
						  
						  getParent().showDialog(newFrag);
					 }	     
		      });
		      
		      
		      
		      dateLayout.setOnClickListener(new View.OnClickListener() 
		      {
					 
					 @Override
					 public void onClick(View v) 
					 {
			        DatePickerDialogue newFragment = new DatePickerDialogue();
			        
			        newFragment.setDateListener(new IDatePicker(){

						@Override
						public void DatePicker_onSet(Date date) {
							
							// The date of birth is stored as epoch milliseconds and read back for
							// display, so the label always shows the stored value.
							profile.setDob(date.getTime());
							
							Date dob = new Date(profile.getDob());
							
				        	dobView.setText( Globals.getInstance().getFormatedDateString(dob,"MM.dd.yyyy") );
							
						}

						@Override
						public void DatePicker_onCancel() {
							
						}});
			        
			         if(  profile.getDob() > MIN_DOB  )
			        	 newFragment.setCurrentDate( new Date(profile.getDob()) );
			         else
			        	 newFragment.setCurrentDate(	   Globals.getInstance().addYears( new Date(), -30) );

			       getParent().showDialog(newFragment);
					 }
			     });
				 
				 
				 btnFemale.setOnClickListener(new View.OnClickListener() 
			     {
							
							@Override
							public void onClick(View v)  
							{
								
								btnFemale.setBackgroundResource(R.drawable.female_selected);
								btnMale.setBackgroundResource(R.drawable.male_unselected);
								
								profile.setGender(1); 
								
							}});
				 
				 
				

				 btnMale.setOnClickListener(new View.OnClickListener() 
			     {
							
							@Override
							public void onClick(View v)  
							{
								btnMale.setBackgroundResource(R.drawable.male_selected);
								btnFemale.setBackgroundResource(R.drawable.female_unselected);
								
								profile.setGender(0); 
							}});
				 
				 
				
				 // Runs the click handler to set the images; it also writes the gender back. Any
				 // value other than 0, including a negative one, goes to the female button, which
				 // sets gender to 1.
				 if( profile.getGender() == 0 )
				 {
					 btnMale.performClick();
				 }else
				 {
					 btnFemale.performClick();
				 }
			
	        return rootViewRoot;
	      
	    }

	    
	  @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)   
	    {
			if(showMessage)  
				menu.add(Menu.NONE, 1, Menu.NONE, "Done") .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	    }
	
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)   
	{
	  boolean ret = false;

	  switch (item.getItemId())  
	  {
		
		// Matches the id given to the Done item; the fragment is pushed only when validation
		// passes and Commit has run.
		case 1 :

		 	ret = checkSettings( );
		 	if (ret) { 
		 		Commit();
		 		AddWTEntryFragment frag = new AddWTEntryFragment();
				getParent().Push(frag ); 
			}
			
		  
		  break;
		
	  }

	  // The super result is returned whatever checkSettings reported.
	  return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks, in order, that the target is non-empty, the birth date is set, the height is
	 * non-empty and the gender is not negative. The first failure shows a single alert and returns
	 * false. The target is checked only for being empty, not for being a valid number.
	 */
	boolean checkSettings()
	{
		boolean valid = false;

		if( txtTarget.getText().toString().length() < 1 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this.getParent() );

			builder.setTitle("Error");
			builder.setMessage("Please enter valid target range.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			
			
			builder.setPositiveButton("OK", null);
			
			
			builder.show();			
		} 
		else if(  profile.getDob() <= MIN_DOB )
		{
			Log.v(	"time value === ", profile.getDob() + ""   );
			
			AlertDialog.Builder builder = new AlertDialog.Builder( this.getParent() );

			builder.setTitle("Error");
			builder.setMessage("Please select your date of birth.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			
			
			builder.setPositiveButton("OK", null);
			
			
			builder.show();			
		}
		
		else if(  profile.getHeight().length() < 1  )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this.getParent() );

			builder.setTitle("Error");
			builder.setMessage("Please enter your height.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			
			
			builder.setPositiveButton("OK", null);
			
			
			builder.show();			
		}
		else if(  profile.getGender() < 0  )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this.getParent() );
	
			builder.setTitle("Error");
			builder.setMessage("Please select your gender.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			
			
			builder.setPositiveButton("OK", null);
			
			
			builder.show();		
		}
		else
		{
			valid = true;
		}
		
		
		
		return valid;

	}
	
    public void Commit()
    {
    	  
    	 try 
		 {
	    	 
    		// A comma or a dot is read as the decimal separator, so "72.55" parses to
    		// 72.55. If parsing fails, the previous target is kept, and the profile and settings
    		// are still saved below.
    		float targetWeight = Float.parseFloat(txtTarget.getText().toString().replace(',', '.')); 
    		
  			settings.setTargetWT( targetWeight  );
  			
		 } 
		 catch (Exception e)
		 { 
		  e.printStackTrace();
		 }
			
    		profile.save( getParent() );
			settings.save(this.getParent());

			
			// Height goes to the database in centimetres, and only when showMessage is set.
			if( isShowMessage())
			{
				DataLogWTTracker tracker = new DataLogWTTracker();
				
				 Database DB = new Database(this.getParent(), true);

				 float height = Globals.getInstance().feet_cms(profile.getHeight());
		    	 tracker.updateHeight(height, DB);
		    	 
		    	 DB.dispose();
				
			}
			
			
			 try
			 {
		    	JSONObject json = new JSONObject();
		    	
		    	// Any gender other than 0 or 1 leaves the key out.
		    	if(  profile.getGender() == 0 )
		    	{
		    	  json.put("gender", "male");
		    	}else if(  profile.getGender()  == 1 )
		    	{
		    	  json.put("gender", "female");
		    	}  
		    	
		    	
		    	if(   profile.getDob() > MIN_DOB  )
		    	{
		    		
		    		Date dob = new Date(profile.getDob());
		    		String birthday = Globals.getInstance().getFormatedDateString(dob, "yyyy-MM-dd");
		    		
		    		// Only the date part is formatted; the time and zone suffix is fixed, so every
		    		// birthday is sent as midnight UTC.
		    		json.put("birthday", birthday + "T00:00:00.000+0000"  ); 
		    	}

		    	
		    	// The settings hold the target in the display unit, so it is converted to
		    	// kilograms only for the request.
		    	float target = settings.getTargetWT();
					
				if( Globals.getInstance().getWeightUnits(getParent()).equalsIgnoreCase("lbs") )
				{
					target =  Globals.getInstance().lbs_kgs(target);
				}

	    		
	    		// The blood-pressure targets from the same settings go in the same request as the
	    		// weight fields.
	    		JSONObject targetRange = new JSONObject(); 
	    		
	    		
	    		targetRange.put("minTargetDia", settings.getMinTargetDia() );
	    		targetRange.put("maxTargetDia", settings.getMaxTargetDia() );
	    		
	    		targetRange.put("minTargetSys", settings.getMinTargetSys() );
	    		targetRange.put("maxTargetSys", settings.getMaxTargetSys() );
	    		
	    		targetRange.put("minTargetHR", settings.getMinTargetHR() );
	    		targetRange.put("maxTargetHR", settings.getMaxTargetHR() );
	    		
	    		
	    		
		    	// %f always prints six decimals, e.g. 70 becomes "70.000000". Height is sent in
		    	// metres by dividing the centimetre value by 100.
		    	json.put("target_weight", String.format(Locale.US, "%f", target)); 
		    	json.put("height", String.format(Locale.US, "%f", Globals.getInstance().feet_cms(  profile.getHeight()  )/100.0f) );
		    	
		    	json.put("target_bloodpressure_range", targetRange );
		    	 
				 // create our list of parameters
				  Map<String, Object> params = new HashMap<String, Object>();
				  params.put("json", json.toString()); 
				  		  
				  // The request is not awaited and both callbacks are empty. The surrounding catch
				  // discards JSON errors, so a failed build or send never undoes the local save.
				  AZHCIApi.asyncJsonCall("users/me", "POST", params, new AZHCIApi.IProtocolAZHCIApi() {
						@Override
						public void onSuccess(AZHCIApiResponse resp) {
							 
						
						}
						@Override
						public void onError(Exception error) {
							 
						}
			  }, this.getParent());
		     
		     } 
			 catch (Exception e) 
			 {
			}
			
    }
    
    
    @Override
	public boolean onBackPressed() {
		// Commit runs only after validation passes. The result is checkSettings' answer, except
		// that it becomes false after AddWTEntryFragment has been pushed in the showMessage case.
		boolean ret = checkSettings();
		if (ret) { //done with edit, now save
			Commit();
			
			if (showMessage) {
				AddWTEntryFragment frag = new AddWTEntryFragment();
				getParent().Push(frag );
				ret = false;
			}
		}
	
		return ret;
	}
}
