/*
 * Describes one equipment model built from JSON, holding its name, its model ID and its categories
 * of CardioProgram, which in turn build PresetWorkout entries. The system fields such as serialNo
 * and the version strings start empty and are not touched by initByJson.
 */
package com.lf.api.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Equipment implements Serializable{
	//system parameters
	
	public int manufactureID=0 ;
	public String serialNo="";
	public int deviceType=0;
	public  String softwareVersion="";
	public  String buildVersion="";
	public  String osVersion="";
	public  String mibVersion="";
	public  String motorControllerVersion="";
	public String deviceName;
	public int modelId	;
	public ArrayList<CardioProgram> categories; 
	public Equipment(){
		
	}
	 public Equipment(JSONObject job){
		initByJson(job);
	}
	/**
	 * Reports only the manufacturer, serial, device type and software version, one per line.
	 */
	public String toString(){
		String str="manufactureId:"+manufactureID+"\n";
		str+="serialNo:"+serialNo+"\n";
		str+="deviceType:"+deviceType+"\n";
		str+="softwareVersion:"+softwareVersion+"\n";
		return str;
	}
		 /**
		  * Parsing is best effort: each field's failure is caught, so a partly valid object still
		  * yields an Equipment with its other fields set.
		  */
		 public void initByJson(JSONObject job){
				try {

					deviceName = job.getString("Equipment_Name");
				} catch (JSONException e) {
				}
				try {

					modelId= job.getInt("Model_ID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A Workouts value that is a single object is wrapped in an array; categories
				// stays null if the key is absent.
				if(job.has("Workouts")){
					categories=new ArrayList<CardioProgram>();
			 		try {
			 			JSONArray jar;
			 			if(job.get("Workouts").getClass().equals(JSONArray.class)){
							jar=job.getJSONArray("Workouts");
			 			}else{
							jar=new JSONArray();
			 				jar.put(job.getJSONObject("Workouts"));
			 			}

				 		int size=jar.length();
				 		for (int ctr=0;ctr<size;ctr++){
				 			// modelId is read before this loop because every category, and each of
				 			// its presets, records it as the equipment model.
				 			categories.add(new CardioProgram(jar.getJSONObject(ctr),modelId));
				 		}
			 		} catch (JSONException e) {
						e.printStackTrace();
			 		}

				}
		}
}
