/*
 * Declares what a fitness-log host provides: date-bar visibility control and tracker history data.
 */
package com.cyvoria.fitnessbuddyandroid.ui.log;

import com.cyvoria.fitnessbuddyandroid.data.fitness.DataLogFitnessTracker;

import java.util.ArrayList;

public interface IFitnessLog
{
	void showDateBar();
	void hideDateBar();
	ArrayList<DataLogFitnessTracker> getHistoryData();
	
}
