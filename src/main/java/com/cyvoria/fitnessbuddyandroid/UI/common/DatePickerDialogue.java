/*
 * Shows the platform date picker as a dialog fragment, seeded from currentDate, and hands the
 * chosen day to an IDatePicker listener as a Date. Set currentDate and the listener before the
 * dialog is shown: onCreateDialog reads the date once, and the listener is called only when the
 * user confirms a date.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogue extends DialogFragment {
 
	private Date currentDate = new Date();
	private IDatePicker dateListener = null;
	
	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}
	
	
	private DatePickerDialog.OnDateSetListener datePickerListener= new  DatePickerDialog.OnDateSetListener() {
		 		
		@Override
		public void onDateSet(DatePicker view, int year,
				int month, int dayOfMonth) {
			Calendar newDate = Calendar.getInstance();
			// Only year, month (0-11) and day are set, so the Date keeps the time of day at which
			// the user confirmed, not the time of currentDate.
			newDate.set(year, month, dayOfMonth);
			dateListener.DatePicker_onSet(newDate.getTime());
		}
	};

	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use currentDate as the default date in the picker
		Calendar newDate = Calendar.getInstance();
		newDate.setTime(currentDate);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), datePickerListener,
				newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH),newDate.get(Calendar.DAY_OF_MONTH));
	}

	public IDatePicker getDateListener() {
		return dateListener;
	}

	public void setDateListener(IDatePicker dateListener) {
		this.dateListener = dateListener;
	}

}
