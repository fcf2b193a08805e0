/*
 * Callback for the date picker dialogs: receives the chosen Date or a cancel.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import java.util.Date;

public interface IDatePicker {
	void DatePicker_onSet(Date date);
	void DatePicker_onCancel();
}
