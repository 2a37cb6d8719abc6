/*
 * Holds fifteen workout totals as doubles: calories, distance, duration, weight lifted and workout
 * days, each for the current week, month and year. A new instance starts with every total at 0.0.
 * initByJsonObject fills the totals from a JSON object whose keys match the field names without
 * the leading underscore; it runs from the JSONObject constructor or from a later call. The
 * getters and setters read and write the fields directly, with no conversion or range checks.
 * toString prints every total on its own line for logging.
 */
package com.lf.api.models;

import org.json.JSONObject;

public class Progress {
	/**
	 * On a freshly built object every total defaults to 0.0, so a total whose key was absent from
	 * the JSON reads as zero rather than as unknown.
	 */
	private double _caloriesThisMonth,_caloriesThisWeek,_caloriesThisYear,_distanceThisMonth,_distanceThisWeek,_distanceThisYear;
	private double _durationThisMonth,_durationThisWeek,_durationThisYear,_weightLiftedThisMonth,_weightLiftedThisWeek,_weightLiftedThisYear;
	private double _workoutDaysThisMonth,_workoutDaysThisWeek,_workoutDaysThisYear;
	public Progress()
	{super();}
	/**
	 * Parse errors inside initByJsonObject are swallowed, so the object returned here may be only
	 * partly filled.
	 */
	public Progress(JSONObject jsonObject)
	{
		super();
		initByJsonObject(jsonObject);
	}
	public double getCaloriesThisMonth() {
		return _caloriesThisMonth;
	}

	public void setCaloriesThisMonth(double _caloriesThisMonth) {
		this._caloriesThisMonth = _caloriesThisMonth;
	}

	public double getCaloriesThisWeek() {
		return _caloriesThisWeek;
	}

	public void setCaloriesThisWeek(double _caloriesThisWeek) {
		this._caloriesThisWeek = _caloriesThisWeek;
	}

	public double getCaloriesThisYear() {
		return _caloriesThisYear;
	}

	public void setCaloriesThisYear(double _caloriesThisYear) {
		this._caloriesThisYear = _caloriesThisYear;
	}

	public double getDistanceThisMonth() {
		return _distanceThisMonth;
	}

	public void setDistanceThisMonth(double _distanceThisMonth) {
		this._distanceThisMonth = _distanceThisMonth;
	}

	public double getDistanceThisWeek() {
		return _distanceThisWeek;
	}

	public void setDistanceThisWeek(double _distanceThisWeek) {
		this._distanceThisWeek = _distanceThisWeek;
	}

	public double getDistanceThisYear() {
		return _distanceThisYear;
	}

	public void setDistanceThisYear(double _distanceThisYear) {
		this._distanceThisYear = _distanceThisYear;
	}

	public double getDurationThisMonth() {
		return _durationThisMonth;
	}

	public void setDurationThisMonth(double _durationThisMonth) {
		this._durationThisMonth = _durationThisMonth;
	}

	public double getDurationThisWeek() {
		return _durationThisWeek;
	}

	public void setDurationThisWeek(double _durationThisWeek) {
		this._durationThisWeek = _durationThisWeek;
	}

	public double getDurationThisYear() {
		return _durationThisYear;
	}

	public void setDurationThisYear(double _durationThisYear) {
		this._durationThisYear = _durationThisYear;
	}

	public double getWorkoutDaysThisMonth() {
		return _workoutDaysThisMonth;
	}

	public void setWorkoutDaysThisMonth(double _workoutDaysThisMonth) {
		this._workoutDaysThisMonth = _workoutDaysThisMonth;
	}

	public double getWorkoutDaysThisWeek() {
		return _workoutDaysThisWeek;
	}

	public void setWorkoutDaysThisWeek(double _workoutDaysThisWeek) {
		this._workoutDaysThisWeek = _workoutDaysThisWeek;
	}

	public double getWorkoutDaysThisYear() {
		return _workoutDaysThisYear;
	}

	public void setWorkoutDaysThisYear(double _workoutDaysThisYear) {
		this._workoutDaysThisYear = _workoutDaysThisYear;
	}
	public double getWeightLiftedThisMonth() {
		return _weightLiftedThisMonth;
	}

	public void setWeightLiftedThisMonth(double _weightLiftedThisMonth) {
		this._weightLiftedThisMonth = _weightLiftedThisMonth;
	}
	public double getWeightLiftedThisWeek() {
		return _weightLiftedThisWeek;
	}

	public void setWeightLiftedThisWeek(double _weightLiftedThisWeek) {
		this._weightLiftedThisWeek = _weightLiftedThisWeek;
	}
	
	public double getWeightLiftedThisYear() {
		return _weightLiftedThisYear;
	}

	public void setWeightLiftedThisYear(double _weightLiftedThisYear) {
		this._weightLiftedThisYear = _weightLiftedThisYear;
	}
	/**
	 * Copies each recognised key into its field with getDouble. A missing key leaves the current
	 * value untouched, so calling this twice merges the second object over the first. Order
	 * matters because a single try covers all fifteen reads. For example, with
	 * {"caloriesThisWeek":120,"distanceThisWeek":"abc"}, caloriesThisWeek becomes 120 and the
	 * getDouble for distanceThisWeek throws. distanceThisYear and every duration, workout-day and
	 * weight total after it are then never read.
	 */
	public void initByJsonObject(JSONObject jsonObject)
	{
		// A null jsonObject makes the first has call throw NullPointerException, which the empty
		// catch absorbs, so all totals stay as they were.
		try{
			if (jsonObject.has("caloriesThisMonth"))
				setCaloriesThisMonth (jsonObject.getDouble("caloriesThisMonth"));
			if (jsonObject.has("caloriesThisWeek"))
				setCaloriesThisWeek (jsonObject.getDouble("caloriesThisWeek"));
			if (jsonObject.has("caloriesThisYear"))
				setCaloriesThisYear (jsonObject.getDouble("caloriesThisYear"));
			if (jsonObject.has("distanceThisMonth"))
				setDistanceThisMonth (jsonObject.getDouble("distanceThisMonth"));
			if (jsonObject.has("distanceThisWeek"))
				setDistanceThisWeek (jsonObject.getDouble("distanceThisWeek"));
			if (jsonObject.has("distanceThisYear"))
				setDistanceThisYear (jsonObject.getDouble("distanceThisYear"));
			if (jsonObject.has("durationThisMonth"))
				setDurationThisMonth (jsonObject.getDouble("durationThisMonth"));
			if (jsonObject.has("durationThisWeek"))
				setDurationThisWeek (jsonObject.getDouble("durationThisWeek"));
			if (jsonObject.has("durationThisYear"))
				setDurationThisYear (jsonObject.getDouble("durationThisYear"));
			if (jsonObject.has("workoutDaysThisMonth"))
				setWorkoutDaysThisMonth (jsonObject.getDouble("workoutDaysThisMonth"));
			if (jsonObject.has("workoutDaysThisWeek"))
				setWorkoutDaysThisWeek (jsonObject.getDouble("workoutDaysThisWeek"));
			if (jsonObject.has("workoutDaysThisYear"))
				setWorkoutDaysThisYear (jsonObject.getDouble("workoutDaysThisYear"));
			if (jsonObject.has("weightLiftedThisMonth"))
				setWeightLiftedThisMonth (jsonObject.getDouble("weightLiftedThisMonth"));
			if (jsonObject.has("weightLiftedThisWeek"))
				setWeightLiftedThisWeek (jsonObject.getDouble("weightLiftedThisWeek"));
			if (jsonObject.has("weightLiftedThisYear"))
				setWeightLiftedThisYear (jsonObject.getDouble("weightLiftedThisYear"));
		}catch(Exception e){}
		
	}
	@Override
	public String toString()
	{
		// The labels keep the underscore prefix, so this output names fields differently from the
		// JSON keys read above.
		return "progress data[\n_caloriesThisMonth:"+_caloriesThisMonth+"\n_caloriesThisWeek:"+_caloriesThisWeek+ 
				"\n_caloriesThisYear:"+_caloriesThisYear+"\n_distanceThisMonth:"+_distanceThisMonth+
				"\n_distanceThisWeek:"+_distanceThisWeek+"\n_distanceThisYear:"+_distanceThisYear+
				"\n_durationThisMonth:"+_durationThisMonth+"\n_durationThisWeek:"+_durationThisWeek+
				"\n_durationThisYear:"+_durationThisYear+"\n_workoutDaysThisMonth:"+_workoutDaysThisMonth+
				"\n_workoutDaysThisWeek:"+_workoutDaysThisWeek+"\n_workoutDaysThisYear:"+_workoutDaysThisYear+
				"\n_weightLiftedThisMonth:"+_weightLiftedThisMonth+"\n_weightLiftedThisWeek:"+_weightLiftedThisWeek+
				"\n_weightLiftedThisYear:"+_weightLiftedThisYear+"]";
	}
}
