/*
 * A WorkoutPreset that also carries the list of ReplayLocation points; the list is stored and
 * returned exactly as given.
 */
package com.lf.api.models;

import java.util.List;

public class GpsReplayPreset extends WorkoutPreset{
	 private List<ReplayLocation> replayLocationsList;

	public List<ReplayLocation> getReplayLocationsList() {
		return replayLocationsList;
	}

	public void setReplayLocationsList(List<ReplayLocation> replayLocationsList) {
		this.replayLocationsList = replayLocationsList;
	}
}
