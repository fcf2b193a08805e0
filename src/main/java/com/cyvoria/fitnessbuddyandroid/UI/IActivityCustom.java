/*
 * Contract for passing an activity result on to an implementing object.
 */
package com.cyvoria.fitnessbuddyandroid.UI;

import android.content.Intent;

public interface IActivityCustom {
	public void handleActivityResult (int requestCode, int resultCode, Intent data);
}
