/*
 * Reads exercises and their lookup lists from the local SQLite database through the Database
 * helper. Exercise rows are copied into DataFitnessSearchExercises objects by toObject, the
 * pipe-separated params column is turned into DataParamDetail lookups, and steps are filled by the
 * inherited parseDescription. The grouped methods walk rows that are already ordered by
 * upper-cased name and cut them into {"key","value"} maps, while getExerciseLibrary adds letter
 * index entries and groups by base name. Overloads taking isPro filter on the pro column, in SQL
 * or, for the muscle lookups, in memory through filterPro. Each method opens and closes its own
 * cursor.
 */
package com.cyvoria.fitnessbuddyandroid.data.fitness;

import android.database.Cursor;

import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFitnessSearchExercises extends DataFitnessExercise {
	
	
	/**
	 * Holds the same value as the superclass primary key; setPrimaryKey keeps the two in step, and
	 * toObject calls it only when the row has an exercise_id column.
	 */
	Integer exercise_id;
	
	/**
	 * Loads one exercise by key with its category, pro flag, equipment and video id; when no row
	 * matches, the fields keep their defaults.
	 */
	public DataFitnessSearchExercises (Database DB,Integer primaryKey)
	{
		String sql="Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img as catImg,e.pro,e.equipment_id,fv.fitness_video_id " +
					"from fitness_exercises e " +
					"join fitness_categories c on c.fitness_category_id=e.primary_category " +
					" left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id " +
					" where e.exercise_id=?";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[] {primaryKey.toString()});
		if(c.getCount()>0)
		{
			 c.moveToFirst();
			 // The left join yields one row per video, so when an exercise has several videos only
			 // the first row returned is read.
			 this.toObject(c,this);
			 if(this.params.length()>0)
			  {
				  	this.param_Details= new ArrayList<DataParamDetail>();
					String[] ps= this.params.split("\\|");
					for (String val:ps )
					{
						// An empty piece, as in "3||7", becomes 0 so parseInt does not throw, and
						// a detail loaded with id 0 is still added; Java's split drops trailing
						// empty pieces, so "3|7|" gives only 3 and 7.
						if(val.equalsIgnoreCase(""))
							val="0";
						Integer detailId=Integer.parseInt(val);
						param_Details.add(new DataParamDetail(DB,detailId));
					}
			  }	
			 this.steps=this.parseDescription(this.exercise_desc, this.exercise_name);
		}
		c.close();
	}
	
	
	/**
	 * Used by the list methods, which create a bare instance and fill it through toObject.
	 */
	public DataFitnessSearchExercises(){
		
	}

	@Override
	public void setPrimaryKey(Integer pk) {
		super.setPrimaryKey(pk);
		this.exercise_id=pk;
	}


	@Override
	public void setUUID(String UUID) {
		super.setUUID(UUID);
	}



	/**
	 * Each entry is {category name, id as text, image file}, in id order, leaving out the category
	 * named Custom and ending with a fixed "Custom Exercises" entry whose id is -1; the list is
	 * created only when the query returns rows.
	 */
	public ArrayList<String[]> getAllCategories(Database DB){
		String sql="select category_name,fitness_category_id,img from fitness_categories where category_name <> 'Custom'  order by fitness_category_id";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<String[]> returnValue=null;
		if(c.getCount()>0)
		returnValue=new ArrayList<String[]>();
		while(c.moveToNext()){
			String category=c.getString(0);
			String category_Id=new StringBuilder().append(c.getInt(1)).toString();//then only convert it to STRING
			String catimg =c.getString(2);
			returnValue.add(new String[]{category,category_Id,catimg});
		}
		
		returnValue.add(new String[]{"Custom Exercises","-1","cat_custom.png"});
		
		c.close();
		return returnValue;
	}
	
	/**
	 * Body parts reach their category by name through fitness_category_body_part; each entry is
	 * {body part name, category name, category id, category image, body part id}, ordered by body
	 * part name, and the list is empty rather than null without rows.
	 */
	public ArrayList<String[]> getAllBodyParts(Database DB){
		String sql = "SELECT fbp.body_part_name,fc.fitness_category_id,fc.category_name,fc.img,fbp.body_part_id FROM fitness_body_part fbp "+
					 " join fitness_category_body_part fcbp on fbp.body_part_category=fcbp.category_body_part_id "+
					 " join fitness_categories fc on fcbp.category_name=fc.category_name order by fbp.body_part_name";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		
		ArrayList<String[]> returnValue = new ArrayList<String[]>();
		
		while (c.moveToNext())
		{
				String bodyPart=c.getString(0);
				String category=c.getString(2);
				String category_Id=new StringBuilder().append(c.getInt(1)).toString();
				// String.valueOf turns a null image into the text "null" instead of a null entry.
				String catimg= new StringBuilder(String.valueOf(c.getString(3))).toString();
				String body_part_id=new StringBuilder().append(c.getInt(4)).toString();

				returnValue.add(new String[]{bodyPart,category,category_Id,catimg,body_part_id});
						
		}
		
		
		c.close();
		return returnValue;
		
	}
	
	/**
	 * Each matching id is loaded through the key constructor, so every exercise costs its own
	 * query plus one per param detail.
	 */
	public ArrayList<DataFitnessExercise> getPrimaryMuscleExercise(Integer primaryMuscleId, Database DB)
	{
		String sql = "Select fitness_exercise_id from fitness_exercise_muscle where primary_muscle_id=?";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[] {primaryMuscleId.toString()});
		ArrayList<DataFitnessExercise> returnValue=new ArrayList<DataFitnessExercise>();

		while (c.moveToNext()) {
			DataFitnessSearchExercises log = new DataFitnessSearchExercises(DB,new Integer(c.getInt(0)));
			returnValue.add(log);
		}
		
		c.close();
		return returnValue;
		
	}
	
	/**
	 * count() always yields one row, so the result is 0 rather than null when no exercise uses the
	 * muscle.
	 */
	public Integer getPrimaryExerciseCount(Integer primaryMuscleId, Database DB)
	{
		String sql = "Select count(fitness_exercise_id) from fitness_exercise_muscle where primary_muscle_id=?";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[] {primaryMuscleId.toString()});
		
		Integer count=0;
		if (c.moveToFirst())
			count=c.getInt(0);
		
		c.close();
		return count;
	}
	
	/**
	 * other_muscle_id holds comma-separated ids, and the id is put straight into the SQL text; the
	 * LIKE only pre-filters, because "%1%" also matches "12" or "21".
	 */
	public ArrayList<DataFitnessExercise> getOtherMuscleExercise(Integer otherMuscleId, Database DB)
	{
		String sql = "Select fitness_exercise_id,other_muscle_id from fitness_exercise_muscle where other_muscle_id like '%"+otherMuscleId.toString()+"%'";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<DataFitnessExercise> returnValue=new ArrayList<DataFitnessExercise>();

		while (c.moveToNext()) {
			String[] x = c.getString(1).split(",");
			List<String> otherMuscles = Arrays.asList(x);
			// Exact membership after splitting: for id 1 the row "4,12" passes the LIKE, splits
			// into ["4","12"] and is skipped. Pieces are not trimmed, so "4, 1" would not match.
			if (otherMuscles.contains(otherMuscleId.toString())) {
				DataFitnessSearchExercises log = new DataFitnessSearchExercises(DB,new Integer(c.getInt(0)));
				returnValue.add(log);
			}
		}
		
		c.close();
		return returnValue;
	}
	
	/**
	 * Each muscle row of the exercise adds up to two strings, the comma-joined body part names for
	 * the primary ids first and then those for the other ids; empty or null columns add nothing.
	 */
	public ArrayList<String> getPrimarySecondaryMuscle (Integer exerciseId, Database DB)
	{
		String sql = "Select primary_muscle_id,other_muscle_id from fitness_exercise_muscle where fitness_exercise_id=?";
		
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[] {exerciseId.toString()});
		
		ArrayList<String> categories=new ArrayList<String>();
		
		while (c.moveToNext()) {
			
			String Pmuscle = c.getString(0);
			String Smuscle = c.getString(1);
			
			if ((Pmuscle != null) && (Pmuscle.length() > 0)) {
				ArrayList<String> PAmuscle = getBodyPartOnMuscleId(Pmuscle, DB);
				categories.add(Globals.getInstance().join(PAmuscle, ","));
			}
			
			if ((Smuscle != null) && (Smuscle.length() > 0)) {
				ArrayList<String> SAmuscle = getBodyPartOnMuscleId(Smuscle, DB);
				categories.add(Globals.getInstance().join(SAmuscle, ","));
			}
		}
		
		c.close();
		return categories;
	}
	
	/**
	 * From "4,12" this builds "... where  body_part_id=4 or  body_part_id=12", with the pieces put
	 * into the SQL text as they are; the query has no order by, so names do not follow the input
	 * order.
	 */
	public ArrayList<String> getBodyPartOnMuscleId (String muscleId, Database DB)
	{
		String[] muscles = muscleId.split(",");

		String query = "Select body_part_name from fitness_body_part where ";

		for (int i = 0; i < muscles.length; i++) {
			if (i > 0) {
				query += " or ";
			}
			query += " body_part_id=" + muscles[i];
		}

		Cursor c = DB.getReadableDatabase().rawQuery(query, null);

		ArrayList<String> categories = new ArrayList<String>();

		while (c.moveToNext()) {
			categories.add(c.getString(0));
		}

		c.close();

		return categories;
	}
	
	/**
	 * Same rows as getAllCategories, but the fixed last entry is "Exercises By Muscle" with id -2.
	 */
	public ArrayList<String[]> getAllCategoriesWithoutCustom(Database DB){
		String sql="select category_name,fitness_category_id,img from fitness_categories where category_name <> 'Custom'  order by fitness_category_id";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<String[]> returnValue=null;
		if(c.getCount()>0)
		returnValue=new ArrayList<String[]>();
		while(c.moveToNext()){
			String category=c.getString(0);
			String category_Id=new StringBuilder().append(c.getInt(1)).toString();//then only convert it to STRING
			String catimg =c.getString(2);
			returnValue.add(new String[]{category,category_Id,catimg});
		}
		
		returnValue.add(new String[]{"Exercises By Muscle","-2","Muscle.png"});
		c.close();
		
		return returnValue;
	}
	
	/**
	 * Returns {"key": first letter, "value": exercises} maps in name order, or null when there are
	 * no rows.
	 */
	public ArrayList<Map<String,Object>> getExerciseGrouppedAlphabetically(Database DB){
		
		// categories 7 and 8 are left out
		String sql="Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img,c.category_name,e.other_categories,e.difficulty," +
				"c.fitness_category_id,c.img as catImg,fv.fitness_video_id "+
				"from fitness_exercises e "+
				"join fitness_categories c  on c.fitness_category_id=e.primary_category "+
				"left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id   " +
				"where c.fitness_category_id not in (7,8)  order by upper(e.exercise_name)";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, null);
		ArrayList<Map<String, Object>> returnValue=null;
		if (c.getCount()>0)
			returnValue=new ArrayList<Map<String,Object>>();
	
		// first letter of the previous exercise_name
		String pKey="" ;
		ArrayList<DataFitnessExercise> sortedCats= new ArrayList<DataFitnessExercise>();
		
		while(c.moveToNext()){
			DataFitnessSearchExercises log=new DataFitnessSearchExercises();
			this.toObject(c, log);
			if(log.params!=null && log.params.length()>0)
			{
				log.param_Details= new ArrayList<DataParamDetail>();
				// Turning '|' into ':' before splitting makes both characters separators, so "3|7"
				// and "3:7" both give the ids 3 and 7.
				String[] ps=log.params.replace('|',':').split(":");
				for (String val:ps )
				{	
					Integer detailId=Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB,detailId));
				}
			}
			log.steps=this.parseDescription(log.exercise_desc, log.exercise_name);
			// The group key keeps its case as written: each row overwrites pKey, so "apple"
			// followed by "Arm" forms one group whose key is "A", taken from the last member.
			String key=log.exercise_name.substring(0, 1);
			
			// Seeding pKey on the first row makes that row join the empty group instead of closing
			// a group with nothing in it.
			if (c.isFirst()) {
				pKey=key;
			}
				
			// same letter (ignoring case) stays in the current group, otherwise the group is closed and a new one starts
			if(key.equalsIgnoreCase(pKey)){
				sortedCats.add(log);
			}else{
				Map<String,Object> data=new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value",sortedCats);
				returnValue.add(data);
				sortedCats= new ArrayList<DataFitnessExercise>();
				sortedCats.add(log);
			}
			pKey=key;
		}
		// The loop closes a group only when the letter changes, so the last open group is added
		// here.
		if (c.getCount()>0) {
			Map<String,Object> data=new HashMap<String, Object>();
			data.put("key", pKey);
			data.put("value",sortedCats);
			returnValue.add(data);
		}
		
		c.close();
		return returnValue;
	}
	
	
	/**
	 * "Uncategorized", in any case, returns every exercise ordered by category name, and any other
	 * value only the category with exactly that name; the result is null when nothing matches.
	 */
	public ArrayList<DataFitnessSearchExercises> getExerciseOnCategory(String category, Database DB){
		String sql;
		String[] args;
		if(category.equalsIgnoreCase("Uncategorized"))
		{
			// The category image is selected as cat_img here and as img in the other query;
			// toObject reads only catImg, so category_image is not set by either query.
			sql="Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img as cat_img,fv.fitness_video_id " +
				"from fitness_exercises e join fitness_categories c on c.fitness_category_id=e.primary_category " +
				"left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id " +"" +
					" order by upper(c.category_name)";
			args=null;
		}
		else
		{
			sql="Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty,c.fitness_category_id,c.img,fv.fitness_video_id " +
				"from fitness_exercises e join fitness_categories c on c.fitness_category_id=e.primary_category " +
				"left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id " +
			 " where c.category_name=?" +
			 "   order by upper(c.category_name)";
			args=new String[] {category};
		}
		
		
		
		Cursor c=DB.getReadableDatabase().rawQuery(sql, args);
		ArrayList<DataFitnessSearchExercises> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataFitnessSearchExercises>();
		while(c.moveToNext()){
			DataFitnessSearchExercises log=new DataFitnessSearchExercises();
			this.toObject(c, log);
			if(log.params!=null && log.params.length()>0)
			{
				log.param_Details= new ArrayList<DataParamDetail>();
				String[] ps= log.params.split("\\|");
				for (String val:ps )
				{	
					Integer detailId=Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB,detailId));
				}
			}
			log.steps=this.parseDescription(log.exercise_desc, log.exercise_name);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	
	public ArrayList<DataFitnessSearchExercises> getExerciseOnCategoryId(Integer categoryId,String categoryName,String categoryImage,Database DB){
		//to get the filter exercise from fitness exercise table

		String sql="Select exercise_id,exercise_name,exercise_desc,params,img as exercise_img,other_categories,difficulty,fv.fitness_video_id  from fitness_exercises " +
				"left join fitness_videos fv on fv.fitness_exercise_id=fitness_exercises.exercise_id " +
				" where (primary_category=? or (','||other_categories||',') like ?) "+
				" order by upper(exercise_name)";// like matches the id inside the comma separated other_categories
		// Commas are added around other_categories so the LIKE matches whole ids only, so id 1
		// does not match "11" or "21".
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[] {categoryId.toString(),"%,"+categoryId+",%"});
		// Null rather than empty when nothing matches.
		ArrayList<DataFitnessSearchExercises> returnValue=null;
		if(c.getCount()>0)
			returnValue=new ArrayList<DataFitnessSearchExercises>();
		while(c.moveToNext())
		{
			DataFitnessSearchExercises log=new DataFitnessSearchExercises();
			this.toObject(c, log);
			// The query does not join the categories table, so the category id, image and name are
			// copied from the arguments onto every result.
			log.category_id=categoryId;
			log.category_image=categoryImage;
			log.primary_category=categoryName;
			
			if(log.params!=null && log.params.length()>0)
			{
				log.param_Details= new ArrayList<DataParamDetail>();
				String[] ps=log.params.split("\\|");
				for (String val:ps )
				{	
					Integer detailId=Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB,detailId));
				}
			}
			log.steps=this.parseDescription(log.exercise_desc, log.exercise_name);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}
	
	/**
	 * Same rows and category fields as getExerciseOnCategoryId, split into first-letter groups in
	 * the same way as getExerciseGrouppedAlphabetically; null when nothing matches.
	 */
	public ArrayList<Map<String,Object>> getExerciseOnCategoryIdGrouppedAlphabetically(Integer categoryId,String categoryName,String categoryImage,Database DB)
	{
		String sql="Select exercise_id,exercise_name,exercise_desc,params,img as exercise_img,other_categories,difficulty,fv.fitness_video_id  from  fitness_exercises " +
				"left join fitness_videos fv on fv.fitness_exercise_id=fitness_exercises.exercise_id " +
				" where (primary_category=? or (','||other_categories||',') like ?) "+
				" order by upper(exercise_name)";
		Cursor c=DB.getReadableDatabase().rawQuery(sql, new String[] {categoryId.toString(),"%,"+categoryId+",%"});
		ArrayList<Map<String, Object>> returnValue=null;
		if (c.getCount()>0)
			returnValue=new ArrayList<Map<String,Object>>();
		
		String pKey="" ;
		ArrayList<DataFitnessExercise> sortedCats= new ArrayList<DataFitnessExercise>();
		while(c.moveToNext()){
			DataFitnessSearchExercises log=new DataFitnessSearchExercises();
			this.toObject(c, log);
			log.category_id=categoryId;
			log.category_image=categoryImage;
			log.primary_category=categoryName;
			if(log.params!=null && log.params.length()>0)
			{
				log.param_Details= new ArrayList<DataParamDetail>();
				String[] ps=log.params.replace('|',':').split(":");
				for (String val:ps )
				{	
					Integer detailId=Integer.parseInt(val);
					log.param_Details.add(new DataParamDetail(DB,detailId));
				}
			}
			log.steps=this.parseDescription(log.exercise_desc, log.exercise_name);
			String key=log.exercise_name.substring(0, 1);
			
			if (c.isFirst()) {				
				pKey = key;
			}
			if(key.equalsIgnoreCase(pKey)){
				sortedCats.add(log);
			}else{
				Map<String,Object> data=new HashMap<String, Object>();
				data.put("key", pKey);
				data.put("value",sortedCats);
				returnValue.add(data);
				sortedCats= new ArrayList<DataFitnessExercise>();
				sortedCats.add(log);
			}
			pKey=key;
		}
		if (c.getCount()>0) {
			Map<String,Object> data=new HashMap<String, Object>();
			data.put("key", pKey);
			data.put("value",sortedCats);
			returnValue.add(data);
		}
		
		c.close();
		return returnValue;
		
	}

	
	/**
	 * Columns are looked up by name, so every query here can share this method. The exercise_id,
	 * category, image, video, pro and equipment columns are optional, but the name, description,
	 * params, other_categories and difficulty columns are read unchecked and must be selected.
	 */
	public void toObject(Cursor c,DataFitnessSearchExercises object) {
	
			
			if(this.cIndex(c, "exercise_id")>-1)
				object.setPrimaryKey(c.getInt(this.cIndex(c, "exercise_id")));
			object.exercise_name=c.getString(this.cIndex(c, "exercise_name"));
			object.exercise_desc=c.getString(this.cIndex(c, "exercise_desc"));
			object.params=c.getString(this.cIndex(c, "params"));
			
			// thumbnail file name is built from the exercise name
			object.img="thumb-"+c.getString(this.cIndex(c, "exercise_name"))+"-a.jpg";
			
			if(this.cIndex(c, "fitness_category_id")>-1)
				object.category_id=c.getInt(this.cIndex(c, "fitness_category_id"));
			if(this.cIndex(c, "category_name")>-1)
				object.primary_category=c.getString(this.cIndex(c, "category_name"));
			object.other_categories=c.getString(this.cIndex(c, "other_categories"));
			// Null other_categories becomes "" so later string handling need not check for null.
			if(object.other_categories==null)
				object.other_categories=""; 				
			
			object.difficulty=c.getString(this.cIndex(c, "difficulty"));
			if(this.cIndex(c, "fitness_category_id")>-1 )
				object.category_id=c.getInt(this.cIndex(c, "fitness_category_id"));
			if(this.cIndex(c, "catImg")>-1 )
				object.category_image=c.getString(this.cIndex(c, "catImg"));
			// With the left join, an exercise without a video has NULL here, which getInt reads as
			// 0.
			if(this.cIndex(c, "fitness_video_id")>-1)
				object.exercise_video_id=c.getInt(this.cIndex(c, "fitness_video_id"));
			// Only the value 1 marks an exercise as pro.
			if(this.cIndex(c, "pro")>-1)
				object.pro=c.getInt(this.cIndex(c, "pro"))==1;
			if(this.cIndex(c, "equipment_id")>-1)
				object.equipment_id=c.getInt(this.cIndex(c, "equipment_id"));
	}

	/**
	 * Columns shared by the queries that take isPro: a user who is not Pro gets only the
	 * exercises whose pro column is 0 (pro<=0), a Pro user all of them (pro<=1).
	 */
	private static final String kProSelect="Select e.exercise_id,e.exercise_name,e.exercise_desc,e.params,e.img as exercise_img,c.category_name,e.other_categories,e.difficulty," +
			"c.fitness_category_id,c.img as catImg,e.pro,e.equipment_id,fv.fitness_video_id " +
			"from fitness_exercises e join fitness_categories c on c.fitness_category_id=e.primary_category " +
			"left join fitness_videos fv on fv.fitness_exercise_id=e.exercise_id where e.pro<=? ";

	/**
	 * Reads every row into an exercise with its param details and steps; the cursor is closed.
	 */
	private ArrayList<DataFitnessSearchExercises> readExercises(Cursor c, Database DB) {
		// Unlike the older methods, the list is empty rather than null without rows, and param
		// details come from the inherited generateParamDetails instead of splitting params inline.
		ArrayList<DataFitnessSearchExercises> returnValue=new ArrayList<DataFitnessSearchExercises>();
		while(c.moveToNext()){
			DataFitnessSearchExercises log=new DataFitnessSearchExercises();
			this.toObject(c, log);
			log.generateParamDetails(DB);
			log.steps=this.parseDescription(log.exercise_desc, log.exercise_name);
			returnValue.add(log);
		}
		c.close();
		return returnValue;
	}

	/**
	 * Binds "1" or "0" to e.pro<=?, so the rows come from one category, ordered by exercise name
	 * and filtered by pro; the list is empty when nothing matches.
	 */
	public ArrayList<DataFitnessSearchExercises> getExerciseOnCategory(String category, Database DB, boolean isPro){
		Cursor c=DB.getReadableDatabase().rawQuery(kProSelect+" and c.category_name=? order by upper(e.exercise_name)", new String[] {isPro?"1":"0",category});
		return readExercises(c, DB);
	}

	/**
	 * Like getExerciseOnCategoryId without isPro, but the list is empty rather than null when
	 * nothing matches.
	 */
	public ArrayList<DataFitnessSearchExercises> getExerciseOnCategoryId(Integer categoryId,String categoryName,String categoryImage,Database DB, boolean isPro){
		Cursor c=DB.getReadableDatabase().rawQuery(kProSelect+" and (e.primary_category=? or (','||e.other_categories||',') like ?) order by upper(e.exercise_name)",
				new String[] {isPro?"1":"0",categoryId.toString(),"%,"+categoryId+",%"});
		ArrayList<DataFitnessSearchExercises> returnValue=readExercises(c, DB);
		// kProSelect joins only the primary category, so an exercise matched through
		// other_categories would carry another category; overwriting the fields makes every result
		// show the requested one.
		for(DataFitnessSearchExercises log:returnValue){
			log.category_id=categoryId;
			log.category_image=categoryImage;
			log.primary_category=categoryName;
		}
		return returnValue;
	}

	/**
	 * Loads every matching exercise and then drops the pro ones for a user who is not Pro; the pro
	 * flag is set because the key constructor selects e.pro.
	 */
	public ArrayList<DataFitnessExercise> getPrimaryMuscleExercise(Integer primaryMuscleId, Database DB, boolean isPro){
		return filterPro(getPrimaryMuscleExercise(primaryMuscleId, DB), isPro);
	}

	public ArrayList<DataFitnessExercise> getOtherMuscleExercise(Integer otherMuscleId, Database DB, boolean isPro){
		return filterPro(getOtherMuscleExercise(otherMuscleId, DB), isPro);
	}

	/**
	 * Keeps the input order in a new list, and only pro exercises are dropped, and only when isPro
	 * is false.
	 */
	private ArrayList<DataFitnessExercise> filterPro(ArrayList<DataFitnessExercise> list, boolean isPro){
		ArrayList<DataFitnessExercise> returnValue=new ArrayList<DataFitnessExercise>();
		for(DataFitnessExercise ex:list)
			if(isPro || !ex.pro)
				returnValue.add(ex);
		return returnValue;
	}

	/**
	 * Every exercise outside categories 7 and 8, in the list layout of the exercise list adapter:
	 * an {"index": letter} entry before the first group of each letter, then groups {"key": name
	 * before "(", "value": exercises, "expanded": "0"}.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String,Object>> getExerciseLibrary(Database DB, boolean isPro){
		// Rows are ordered by upper-cased name, so each letter's exercises arrive together and the
		// index entry is added once per letter.
		Cursor c=DB.getReadableDatabase().rawQuery(kProSelect+" and c.fitness_category_id not in (7,8) order by upper(e.exercise_name)", new String[] {isPro?"1":"0"});
		ArrayList<Map<String,Object>> returnValue=new ArrayList<Map<String,Object>>();
		String pAlpha="";
		Map<String,Object> group=null;
		for(DataFitnessSearchExercises ex:readExercises(c, DB)){
			String alpha=ex.exercise_name.substring(0, 1).toUpperCase();
			// The group key is the name before the first "(", trimmed: "Curl (Dumbbell)" gives
			// "Curl".
			String key=ex.exercise_name.split("\\(")[0].trim();
			// A new letter inserts its index entry and resets the group, so no group spans two
			// letters.
			if(!alpha.equals(pAlpha)){
				Map<String,Object> dataIndex=new HashMap<String, Object>();
				dataIndex.put("index", alpha);
				returnValue.add(dataIndex);
				pAlpha=alpha;
				group=null;
			}
			// Neighbouring exercises whose base names match, ignoring case, share a group: "Curl
			// (Barbell)" then "Curl (Dumbbell)" give one "Curl" group with two exercises.
			if(group==null || !key.equalsIgnoreCase((String)group.get("key"))){
				group=new HashMap<String, Object>();
				group.put("key", key);
				group.put("value", new ArrayList<DataFitnessExercise>());
				group.put("expanded", "0");
				returnValue.add(group);
			}
			((ArrayList<DataFitnessExercise>)group.get("value")).add(ex);
		}
		return returnValue;
	}

	/**
	 * Each entry is {equipment name, equipment id}, in id order.
	 */
	public ArrayList<String[]> getAllEquipments(Database DB){
		// Distinct pairs only, and rows with equipment_id 0 or below are left out.
		Cursor c=DB.getReadableDatabase().rawQuery("select distinct equipment,equipment_id from fitness_exercises where equipment_id>0 order by equipment_id", null);
		ArrayList<String[]> returnValue=new ArrayList<String[]>();
		while(c.moveToNext())
			returnValue.add(new String[]{c.getString(0),String.valueOf(c.getInt(1))});
		c.close();
		return returnValue;
	}
	
}
