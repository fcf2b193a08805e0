/*
 * Holds one numbered exercise step with its text and image name.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import java.io.Serializable;

public class DataExerciseStep implements Serializable{
	public Integer step;
	public String description;
	public String image_name;
}
