package com.cyvoria.fitnessbuddyandroid.ui.bp;

/**
 * Systolic, diastolic and heart-rate values of one reading, or their totals and averages over the
 * readings of a tag (BPDetailFragment).
 */
public class BP {
	public int sys = 0;
	public int dia = 0;
	public int hr = 0;
}
