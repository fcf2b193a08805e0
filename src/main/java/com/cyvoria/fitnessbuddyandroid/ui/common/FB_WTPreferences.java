/*
 * Weight-tracker preferences. WTSettingsFragment only declares a field of this type; the settings
 * themselves are read and written through UserSettings.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

public class FB_WTPreferences {
}
