/*
 * Builds one workout category from a JSON object: its name, its ID, and a list of PresetWorkout
 * entries. Each entry is given the equipment model and this category's ID.
 */
package com.lf.api.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardioProgram {
	public int categoryId	;
	 public String categoryName;
	 public ArrayList<PresetWorkout> workouts;
	 
	 public CardioProgram(){
		 
	 }
	 public CardioProgram(JSONObject job,int eqModel){
			initByJson(job,eqModel);
		}
	 
		 /**
		  * A missing Workout_Name is ignored silently; a missing Workout_ID only prints a stack
		  * trace and leaves categoryId as it was.
		  */
		 public void initByJson(JSONObject job,int eqModel){
				try {

					categoryName = job.getString("Workout_Name");
				} catch (JSONException e) {
				}
				try {

					categoryId= job.getInt("Workout_ID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// workouts stays null when the key is absent. A single object is wrapped into a
				// one-element array so that both shapes share the loop, and entries parsed before
				// a failure are kept.
				if(job.has("workOuts")){
					workouts=new ArrayList<PresetWorkout>();
			 		try {
			 			JSONArray jar;
			 			if(job.get("workOuts").getClass().equals(JSONArray.class)){
							jar=job.getJSONArray("workOuts");
			 			}else{
							jar=new JSONArray();
			 				jar.put(job.getJSONObject("workOuts"));
			 			}

				 		int size=jar.length();
				 		for (int ctr=0;ctr<size;ctr++){
				 			// categoryId is passed as the preset's goalType, so it must be parsed
				 			// before this loop.
				 			workouts.add(new PresetWorkout(jar.getJSONObject(ctr),eqModel,categoryId));
				 		}
			 		} catch (JSONException e) {
						e.printStackTrace();
			 		}

				}
		}
}
