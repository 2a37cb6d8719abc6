/*
 * Builds one preset workout from JSON: its name, its type ID and two parameter lists, with each
 * entry parsed by PresetWorkoutParam. CardioProgram creates these with its equipment model and
 * category ID, which the three-argument constructor stores after parsing.
 */
package com.lf.api.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetWorkout {
	public String workoutName	;
	 public int workoutId;
	/**
	 * Holds the category ID when the workout is built through CardioProgram.
	 */
	public int goalType	;
	 public ArrayList<PresetWorkoutParam> params;
	public ArrayList<PresetWorkoutParam> userParams;	 
	public int equipmentModel=0;
	 public PresetWorkout(){
		 
	 }
	 /**
	  * initByJson does not touch equipmentModel or goalType, so the arguments are what these
	  * fields end up holding.
	  */
	 public PresetWorkout(JSONObject job,int eqModel,int goalType){
			initByJson(job);
			equipmentModel=eqModel;
			this.goalType=goalType;
		}
	 
		 /**
		  * The type key feeds workoutId. A missing name or type prints a stack trace and leaves
		  * that field unchanged.
		  */
		 public void initByJson(JSONObject job){
				try {

					workoutName = job.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {

					workoutId= job.getInt("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A single object is wrapped into a one-element array. params stays null when the
				// key is missing, and entries parsed before a failure are kept.
				if(job.has("parameters")){
					params=new ArrayList<PresetWorkoutParam>();
			 		try {
			 			JSONArray jar;
			 			if(job.get("parameters").getClass().equals(JSONArray.class)){
							jar=job.getJSONArray("parameters");
			 			}else{
							jar=new JSONArray();
			 				jar.put(job.getJSONObject("parameters"));
			 			}

				 		int size=jar.length();
				 		for (int ctr=0;ctr<size;ctr++){
				 			params.add(new PresetWorkoutParam(jar.getJSONObject(ctr)));
				 		}
			 		} catch (JSONException e) {
						e.printStackTrace();
			 		}

				}
				// User_Parameters gets the same handling, filling userParams separately from
				// params.
				if(job.has("User_Parameters")){
					userParams=new ArrayList<PresetWorkoutParam>();
					 
			 		try {
			 			JSONArray jar;
			 			if(job.get("User_Parameters").getClass().equals(JSONArray.class)){
							jar=job.getJSONArray("User_Parameters");
			 			}else{
							jar=new JSONArray();
			 				jar.put(job.getJSONObject("User_Parameters"));
			 			}

				 		int size=jar.length();
				 		for (int ctr=0;ctr<size;ctr++){
				 			userParams.add(new PresetWorkoutParam(jar.getJSONObject(ctr)));
				 		}
			 		} catch (JSONException e) {
						e.printStackTrace();
			 		}

				}
		}
}
