/*
 * Activity whose whole content is a VideoView with a MediaController attached, with playback
 * starting as soon as the activity is created. Any exception while reading the extra or setting up
 * the view is caught, and the activity stays open with whatever was already set.
 */
package com.cyvoria.fitnessbuddyandroid.UI.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try
		{
			// plays the video file passed in the "videofilename" extra
			Intent i = this.getIntent();
			String filename = i.getExtras().getString("videofilename");
			VideoView vv = new VideoView(this);		
			setContentView(vv);
			vv.setVideoPath(filename);		
			MediaController m = new MediaController(this);
			vv.setMediaController(m);
			vv.requestFocus();
			vv.start();
		}
		catch(Exception ex)
		{
			
		}
	}
}
