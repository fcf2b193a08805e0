/*
 * On-screen keyboard for duration fields, shown in the host activity's KeyboardView (viewid) with
 * the keys of layoutid. A registered field gets it instead of the system keyboard while it has
 * focus; digits shift in from the right and the text always reads hh:mm:ss.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Built once per host activity; the keyboard view and listener are wired in the constructor and
 * only shown or hidden afterwards.
 */
public class CustomKeyboard {

	private KeyboardView mKeyboardView;
	private Activity mHostActivity;

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Keys act on whatever EditText holds window focus, so one keyboard serves every
			// registered field; other views are ignored.
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			if (!(focusCurrent instanceof EditText)) return;
			EditText edittext = (EditText) focusCurrent;
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				hideCustomKeyboard();
				return;
			}
			// Colons are stripped so the six digits can be reshuffled and the text rebuilt from
			// scratch.
			String digits = edittext.getText().toString().replaceAll("[^0-9]", "");
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Delete drops the last digit; on an empty field it leaves it empty and the text
				// becomes 00:00:00.
				if (digits.length() > 0) digits = digits.substring(0, digits.length() - 1);
			} else {
				// The key's code is appended as a character, so digit keys must carry their
				// character codes in the layout.
				digits = digits + (char) primaryCode;
			}
			// Left-padding to six, then keeping the last six, shifts digits in from the right:
			// "00:12:34" plus 5 gives 0012345, whose last six are 012345, shown as "01:23:45"; a
			// seventh digit pushes the oldest one out.
			digits = "000000" + digits;
			digits = digits.substring(digits.length() - 6);
			edittext.setText(digits.substring(0, 2) + ":" + digits.substring(2, 4) + ":" + digits.substring(4));
			// Caret stays at the end so the field reads as typed from the right.
			edittext.setSelection(edittext.getText().length());
		}

		@Override public void onPress(int primaryCode) {}
		@Override public void onRelease(int primaryCode) {}
		@Override public void onText(CharSequence text) {}
		@Override public void swipeLeft() {}
		@Override public void swipeRight() {}
		@Override public void swipeDown() {}
		@Override public void swipeUp() {}
	};

	/**
	 * viewid must name a KeyboardView already in the host's content view; the keyboard starts
	 * hidden.
	 */
	public CustomKeyboard(Activity host, int viewid, int layoutid) {
		mHostActivity = host;
		mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		hideCustomKeyboard();
	}

	/**
	 * Also dismisses any system soft keyboard open on v's window, so the two never show together.
	 */
	void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	public void registerEditText(EditText edittext) {
		// The keyboard writes the hh:mm:ss text itself, so the field's number filters are dropped.
		edittext.setFilters(new InputFilter[0]);
		// Focus no longer opens the system keyboard; the focus listener opens this one instead.
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
			}
		});
		// A tap on a field that already has focus fires no focus change, so the click reopens the
		// keyboard after Done hid it.
		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}
}
