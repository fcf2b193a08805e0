/*
 * Lets the user pick a date and, unless STYLE_DATE is set, a time of day, in a dialog built from
 * the date_time_picker layout, and reports the result to an IDatePicker listener. returnVal starts
 * as a copy of currentDate, and DateChooser updates it as the date changes. The Set button writes
 * the picker's hour and minute into returnVal before reporting it, while Cancel reports a cancel.
 * The date, style and listener must be set before the view is created, since onCreateView reads
 * them once.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cyvoria.fitnessbuddyandroid.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialogue extends DialogFragment {

	// With STYLE_DATE only the date picker shows; the time of currentDate is kept.
	public static final int STYLE_DATE = 1;
	int pickerStyle = 0;

	public void setStyle(int style) {
		this.pickerStyle = style;
	}

	protected IDatePicker datePickerListner;
	Calendar returnVal;
	Date currentDate = null;
	int dateIndex = 0;

	DatePicker datepicker = null;
	TimePicker timepicker = null;

	public void setDatePickerListner(IDatePicker datePickerListner) {
		this.datePickerListner = datePickerListner;
	}

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		getDialog().setTitle("Please select ");

		// returnVal and newDate are separate Calendars: newDate only seeds the pickers, while
		// returnVal collects the user's choice.
		returnVal = Calendar.getInstance();
		returnVal.setTime(currentDate);

		Calendar newDate = Calendar.getInstance();
		newDate.setTime(currentDate);

		View view = inflater.inflate(R.layout.date_time_picker, null);

		datepicker = (DatePicker) view.findViewById(R.id.datePicker1);
		timepicker = (TimePicker) view.findViewById(R.id.timePicker1);

		datepicker.init(newDate.get(Calendar.YEAR),
				newDate.get(Calendar.MONTH), newDate
						.get(Calendar.DAY_OF_MONTH),
				new DateChooser());

		timepicker.setCurrentHour(newDate.get(Calendar.HOUR_OF_DAY));
		timepicker.setCurrentMinute(newDate.get(Calendar.MINUTE));
		if (pickerStyle == STYLE_DATE) {
			timepicker.setVisibility(View.GONE);
		}


		Button Set = (Button) view.findViewById(R.id.buttonSet);
		Button Cancel = (Button) view.findViewById(R.id.buttonCancel);

		Set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hour and minute are read from the picker at click time, since DateChooser
				// captures them only when the date changes; seconds and milliseconds stay those of
				// currentDate.
				returnVal.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour());
				returnVal.set(Calendar.MINUTE,timepicker.getCurrentMinute());

				datePickerListner.DatePicker_onSet(returnVal.getTime());
				dismiss();
			}// onCick
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerListner.DatePicker_onCancel();
				dismiss();
			}
		});

		return view;

	}

	class DateChooser implements DatePicker.OnDateChangedListener {

		public void onDateChanged(DatePicker view, int newYear,
				int newMonthOfTheYear, int newDayOfMonth) {
			returnVal.set(Calendar.MONTH, newMonthOfTheYear);
			returnVal.set(Calendar.DAY_OF_MONTH, newDayOfMonth);

			returnVal.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour());
			returnVal.set(Calendar.MINUTE, timepicker.getCurrentMinute());
			returnVal.set(Calendar.YEAR, newYear);
		}
	}

	

}
