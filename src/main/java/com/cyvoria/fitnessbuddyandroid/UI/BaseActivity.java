/*
 * Empty base activity that only inherits SherlockActivity behavior.
 */
package com.cyvoria.fitnessbuddyandroid.ui;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity{

}
