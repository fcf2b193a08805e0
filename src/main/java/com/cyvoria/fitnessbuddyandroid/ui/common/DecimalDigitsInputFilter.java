/*
 * Input filter for number fields: the text after an edit may hold at most digitsBeforeZero digits
 * before the decimal separator ('.' or ',') and digitsAfterZero after it; an edit that breaks this
 * is rejected. "-1", the log screen's own marker for a field left empty, is let through.
 */
package com.cyvoria.fitnessbuddyandroid.ui.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

	Pattern mPattern;

	public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
		mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}([.,][0-9]{0," + digitsAfterZero + "})?");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (!mPattern.matcher(result).matches() && !result.equals("-1")) {
			return dest.subSequence(dstart, dend);
		}
		return null;
	}
}
