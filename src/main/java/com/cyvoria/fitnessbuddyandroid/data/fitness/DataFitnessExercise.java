/*
 * Holds one exercise's fields and turns two stored strings into lists. The "|"-separated ids in
 * params become DataParamDetail objects built from the database. A description marked up with ">"
 * and "<" becomes numbered steps, each with an image file name. insert and update return 0 and
 * false without touching the database, while setPrimaryKey and setUUID write ex_id and uuid.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import com.cyvoria.fitnessbuddyandroid.data.BaseDataEntity;
import com.cyvoria.fitnessbuddyandroid.data.Database;

import java.util.ArrayList;

public class DataFitnessExercise extends BaseDataEntity {
	public boolean selected = false;
	public Integer exercise_video_id = -1;
	public boolean isWorkoutExercise= false;
	public Integer ex_id= -1;
	public String exercise_name="";
	public  String params="";
	public String img="";
	public String exercise_desc="";
	public ArrayList<DataParamDetail> param_Details= new ArrayList<DataParamDetail>();
	
	public Integer category_id= -1;
	public String category_image="";
	public String primary_category="";
	public String other_categories="";
	public String difficulty="";
	public ArrayList<DataExerciseStep> steps;
	public String uuid="";
	public boolean pro = false;
	public Integer equipment_id = 0;

	public DataFitnessExercise() {
		super();
		this.selected= false;
		this.steps= new ArrayList<DataExerciseStep>();
		this.uuid="";
		this.exercise_video_id = -1;
	}
	@Override
	public int insert(Database DB) {
		return 0;
	}
	@Override
	public boolean update(Database DB) {
		return false;
	}
	@Override
	public void setPrimaryKey(Integer pk) {
		this.ex_id= pk;
	}
	@Override
	public void setUUID(String UUID) {
		this.uuid=UUID;
	}
	
	/**
	 * Rebuilds param_Details from the "|"-separated detail ids in params.
	 */
	public void generateParamDetails(Database DB){
		// The list is replaced before the empty check, so a null or empty params leaves an empty
		// list rather than the previous details.
		param_Details= new ArrayList<DataParamDetail>();
		if(params==null || params.length()<1)
			return;
		// split takes a regex, so "|" must be escaped. An empty piece, as in "3||5", is parsed as
		// id 0, and a non-numeric piece throws NumberFormatException.
		for (String val:params.split("\\|"))
			param_Details.add(new DataParamDetail(DB,Integer.parseInt(val.length()>0?val:"0")));
	}

	/**
	 * Returns null for an empty description. Text before the first ">" is dropped, and each later
	 * piece is cut at its first "<". For example, "x>Stand<br>Lift" with name "squat" gives step 1
	 * "Stand" with "squat-a.jpg" and step 2 "Lift" with "squat-b.jpg". Without any ">", the whole
	 * text becomes one step.
	 */
	public ArrayList<DataExerciseStep> parseDescription(String description, String exerciseName){
		ArrayList<DataExerciseStep> returnVal;
		if(description.length()<1){
			returnVal= null;	
		}
		else{
			String[] desc= description.split("\\>") ;
			returnVal= new ArrayList<DataExerciseStep>();
			if(desc.length>1){
				// The counter starts at 97 ('a') and rises by one per step, so a 27th step gets
				// '{' rather than a letter.
				int ascii=97;  // a
				for(int i=1; i < desc.length;i++){
					String d= desc[i];
					DataExerciseStep step= new DataExerciseStep();
					step.step = i;
					if(d.indexOf("<")!=-1)
						d= d.split("\\<")[0]; 
					
					step.description= d;
					step.image_name= exerciseName +"-" + ASCIIToChar(ascii) + ".jpg";
					ascii++;
					returnVal.add(step);
				}	
			}
			else{
				DataExerciseStep step= new DataExerciseStep();
				step.step = 1;
				step.description= description;
				step.image_name= exerciseName +"-a.jpg"; 
				returnVal.add(step);
			}
		}
		
		return returnVal;
	}

	/**
	 * Casts the code point straight to a char, so 97 gives 'a'.
	 */
	public char ASCIIToChar(int ascii){
		return (char)ascii;
		 
	}
}
