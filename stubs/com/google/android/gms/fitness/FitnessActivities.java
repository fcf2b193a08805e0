/* Stand-in for Google Fit's FitnessActivities, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.fitness;

public final class FitnessActivities {
	public static final String CIRCUIT_TRAINING = "circuit_training";
}
