/*
 * Shows the details of one exercise, which must be set through setExercise before the view is
 * created. On first creation it inflates the layout and looks up the primary and secondary muscles
 * in the database. It then fills in the name, muscles, difficulty and numbered steps. Later calls
 * return the same cached view.
 */
package com.cyvoria.fitnessbuddyandroid.ui.exercise;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvoria.fitnessbuddyandroid.R;
import com.cyvoria.fitnessbuddyandroid.data.Database;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataExerciseStep;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessExercise;
import com.cyvoria.fitnessbuddyandroid.data.fitness.DataFitnessSearchExercises;
import com.cyvoria.fitnessbuddyandroid.global.Globals;
import com.cyvoria.fitnessbuddyandroid.ui.BaseFragment;

import java.util.ArrayList;

public class FitnessExerciseSummaryFragment extends BaseFragment{
	Integer exercise_id;
	DataFitnessExercise exercise;
	public DataFitnessExercise getExercise(){
		return exercise;
	}
	
	public void setExercise(DataFitnessExercise ex){
		exercise = ex;
	}
	View mainView=null;
	
	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View retval;
		// The cached view is detached from its old parent, since Android will not add a view that
		// already has one.
		if(mainView!=null){
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if(parent!=null){
				parent.removeView(mainView);
			}
			retval = mainView;
		}
		else{
			mainView = inflater.inflate(R.layout.activity_fitness_exercise_summary, null);
			
			
			Database DB = new Database(getParent());
			DataFitnessSearchExercises search = new DataFitnessSearchExercises();
			// The first entry is shown as the primary muscle and the second as the secondary.
			ArrayList<String> muscles = search.getPrimarySecondaryMuscle(getExercise().ex_id, DB);
			DB.dispose();
		
			TextView txt_Name = (TextView) mainView.findViewById(R.id.txt_name);
			txt_Name.setTypeface(Globals.getInstance().getFont(getParent()));
			// Puts the parenthesised variant on its own line, so "Curl (Barbell)" shows "Curl"
			// above "(Barbell)".
			txt_Name.setText(getExercise().exercise_name.replace("(", "\n("));
			
			TextView txt_Primary = (TextView) mainView.findViewById(R.id.txt_primary_muscle);
			txt_Primary.setTypeface(Globals.getInstance().getFont(getParent()));
			TextView txt_Secondary = (TextView) mainView.findViewById(R.id.txt_secondary);
			txt_Secondary.setTypeface(Globals.getInstance().getFont(getParent()));
			// Custom exercises (category_id -1) show N/A for both muscles, whatever the lookup
			// returned.
			if(getExercise().category_id ==-1){
				txt_Primary.setText("N/A");
			}
			else{
				if (muscles.size() > 0)
				{
					txt_Primary.setText(muscles.get(0));
				}else
				{
					txt_Primary.setText("N/A");
				}
			}
			if(getExercise().category_id ==-1){
				txt_Secondary.setText("N/A");
			}
			else{
				if (muscles.size() > 1)
				{
					txt_Secondary.setText(muscles.get(1));
				}else
				{
					txt_Secondary.setText("N/A");
				}
			}
			
			// Difficulty codes "1", "2" and "3" map to Easy, Medium and Hard. Any other value
			// stays N/A.
			String diff="N/A";
			if (this.getExercise().difficulty.equalsIgnoreCase("1")){
				diff = "Easy";
			}
			else if (this.getExercise().difficulty.equalsIgnoreCase("2")){
				diff = "Medium";
			}
			else if (this.getExercise().difficulty.equalsIgnoreCase("3")){
				diff = "Hard";
			}
			TextView txt_diff = (TextView) mainView.findViewById(R.id.txt_difficulty);
			txt_diff.setTypeface(Globals.getInstance().getFont(getParent()));
			txt_diff.setText("Difficulty: "+diff);
			TextView detailView = (TextView) mainView.findViewById(R.id.txt_description);
			detailView.setTypeface(Globals.getInstance().getFont(getParent()));
			
			// Custom exercises show their free text. Others number their steps from 1 with a blank
			// line between, so two steps give "Step 1: a" then "Step 2: b".
			if(getExercise().category_id ==-1){
				detailView.setText(getExercise().exercise_desc);
			}
			else{
				String steps="";
				
				for(int i=0;i<getExercise().steps.size();i++){
					DataExerciseStep step=getExercise().steps.get(i);
					if(i>0){
						steps += String.format("\n\nStep %d: ",i+1)+step.description;
					}
					else{
						steps=String.format("Step %d: ",i+1)+step.description;
					}
				}
				detailView.setText(steps);
			}
			this.setTitle("Exercise Details");
			this.showBack();

			retval = mainView;
		}
		return retval;
	}
	
	@Override
	public boolean onBackPressed() {
		// Pops this fragment off the parent's stack and returns false.
		this.getParent().Pop();
		return false;
	}
}
