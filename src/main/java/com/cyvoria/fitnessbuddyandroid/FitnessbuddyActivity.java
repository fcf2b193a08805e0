/*
 * Shows one text view with a fixed test message and receives login callbacks. Only a successful
 * login and a login error produce output, each written to the debug log.
 */
package com.cyvoria.fitnessbuddyandroid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.sync.IProtocolLogin;

public class FitnessbuddyActivity extends Activity implements View.OnClickListener,IProtocolLogin{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code instead of from a layout, so findViewById has nothing to find
        // here.
        TextView x = new TextView(this);
        x.setText("This is a test");
        setContentView(x);
    }

	@Override
	public void onClick(View v) 
	{
		
	}

	@Override
	public void login_onSuccess(String message, String userID) {
		// The server message is logged under the tag success, and userID is not read.
		Log.d("success",message);
	}

	@Override
	public void login_forum_onSuccess(String userID) {
		
	}

	@Override
	public void login_onError(String errorMsg) {
		Log.d("Activiey",errorMsg);
	}

	@Override
	public void login_onClientIdChange(String newUserId) {
		
	}

	@Override
	public void login_forum_onError(String error) {
		
	}
}
