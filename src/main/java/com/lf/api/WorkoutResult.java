/*
 * Holds the summary of one finished workout and fills it from one of several sources: live stream
 * totals from the equipment, a Wahoo summary, compact QR JSON, a push-message JSON, or an XML
 * result document. The same instance then writes it back out as compact QR-style JSON, server
 * summary JSON or a strength-set array. Each init or set method overwrites only the fields its
 * source supplies, so anything filled by an earlier call stays in place. Stepper models, found by
 * id in the sorted stepper table, store their climb as steps and floors rather than distance
 * climbed.
 */
package com.lf.api;

import android.util.Base64;
import android.util.Log;

import com.lf.api.models.Equipment;
import com.lf.api.models.WorkoutStream;
import com.lf.api.models.WorkoutStrengthSet;
import com.lf.ble.wahoo.WahooWorkoutSummary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WorkoutResult implements Serializable {
	
	// predefined values
	public static final int[] stepper = { 44, 45, 60, 61, 62, 63 };

    static final String MANUAL_WORKOUT_JSON_WORKOUT_NAME = "name";
    static final String MANUAL_WORKOUT_JSON_CARDIO_DISTANCE = "distance";
    static final String MANUAL_WORKOUT_JSON_CARDIO_TIME = "time";
    static final String MANUAL_WORKOUT_JSON_CARDIO_CALORIES = "calories";
    static final String MANUAL_WORKOUT_JSON_FACEBOOK_SHARING = "facebookSharing";
    static final String MANUAL_WORKOUT_JSON_DATE_PERFORMED = "datePerformed";
    static final String MANUAL_WORKOUT_JSON_PREFERRED_UNIT = "preferredUnit";
    private int workoutID;
    private double initialSpeed;
    private double pace;
    private int speed;
    private String workoutname;
    /**
     * Display unit; initByStream and initFromWahooWorkoutSummary copy distanceUnit into it, and
     * the XML parser overwrites it from the user profile.
     */
    private int unit;
    private double incline;
    private double initialLevel;
    private double heartrate;
    private double distanceclimbed;
    private int goal;
    private String equipmentResult;
    private double distance;
    private double elapsedTime;
    private double calories;
    /**
     * Reported by getWeightsLifted; no method in this class assigns it, so it stays 0.0.
     */
    private  double _weightsLifted;
    /**
     * Ordered strength sets; the list position gives each set its 1-based setNumber in
     * getStrengthWorkoutInJsonArray.
     */
    private ArrayList<WorkoutStrengthSet> strengthReps;
    private Calendar workoutDate;
    private double averageSpeed;
    private double averagePace;
    private int averageHeartRate;
    private int averageWatts;
    private int averageMetts;
    private double averageIncline;
    private double averageLevel;
    private int distanceUnit;
    private int distanceClimbedUnit;
    private double speedLimit;
    private double levelLimit;
    private double height;
    private Equipment equipment;
    private int workoutServerId;
    private int activityServerId;
    private double averageRpm;
    private double averageStrideLength;
    private int modelId;
    private double spm;
    private double floorsClimbed;
    private int steps;
    /**
     * Result identifier written as "id" in the compact JSON and "guid" for the server; it stays
     * null until an init method creates it or a QR result supplies it.
     */
    private String guid;
    /**
     * Exact text of the last QR JSON passed to setEquipmentResultFromQR, kept before any field is
     * parsed.
     */
    private String rawResultJson;
    /**
     * Only the int constructor sets it; with the no-argument constructor it stays 0, the same
     * value as WOKROUTTYPE_CARDIO.
     */
    private int servertype;
    static final int   WOKROUTTYPE_CARDIO   = 0;
    static final int   WORKOUTTYPE_STRENGTH = 1;
    public static final int   WORKOUTTYPE_LIFEFITNESS = 2;

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }


	/**
	 * Both constructors create the strength list so later reads of strengthReps need no null
	 * check.
	 */
	public WorkoutResult()
    {
        strengthReps = new ArrayList<WorkoutStrengthSet>();
    }

    public WorkoutResult(int ptype)
    {
        servertype = ptype;
        strengthReps = new ArrayList<WorkoutStrengthSet>();
    }
    
    public int getType() {
    	return servertype;
    }

	public double getDistance() {
		return distance;
	}

	public double getCalories() {
		return calories;
	}		
	
	public double getWeightsLifted() {
		return _weightsLifted;
	}
	
	
	/**
	 * Returns the stored Calendar itself, so a caller that changes it changes this result's date.
	 */
	public Calendar getWorkoutDate() {
		return workoutDate;
	}
	
	/**
	 * Returns "" when no date is set. The Z pattern ends in a five-character offset such as
	 * "+0530", giving 24 characters in all. Cutting at index 22 and inserting a colon turns
	 * "+0530" into "+05:30". The formatter uses the device's default locale.
	 */
	public String getWorkoutdateFormattedYYYYMMDDHHMMSS() {
		if(workoutDate==null)
			return "";
		
		SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		String newDateStr = postFormater.format(workoutDate.getTime());
		return newDateStr.substring(0, 22) + ":" + newDateStr.substring(22);
	}
	
	public String getWorkoutname() {
		return workoutname;
	}

	public int getWorkoutID() {
		return workoutID;
	}

	public double getInitialSpeed() {
		return initialSpeed;
	}

	public double getPace() {
		return pace;
	}

	public int getUnit() {
		return unit;
	}

	public double getIncline() {
		return incline;
	}

	public double getLevel() {
		return initialLevel;
	}

	public double getHeartrate() {
		return heartrate;
	}

	public double getDistanceclimbed() {
		return distanceclimbed;
	}

	public int getGoal() {
		return goal;
	}

	public int getSpeed() {
		return speed;
	}
	
	public String getEquipmentResultxml() {
		return equipmentResult;
	}
	
	// initialize a workoutresult by WorkoutStream data
	public void initByStream(WorkoutStream stream, int pModelId)
	{
        modelId = pModelId;
        // The stream distance is divided by 100, so a raw 500 becomes 5.0.
        distance = stream.getAccumulatedDistance()/100.0;
		distanceUnit = 1;
		unit = distanceUnit;
		elapsedTime = stream.getWorkoutElapseSeconds();
		calories = stream.getAccumulatedCalories();
		// Converts seconds to hours: 1800 s gives 0.5 h, and 5.0 distance gives an average speed
		// of 10.0 and a pace of 60 / 10 = 6.0. A zero duration or speed gives 0 rather than
		// dividing by zero.
		double durationHour = elapsedTime / 60 / 60;
		averageSpeed = durationHour == 0 ? 0 : distance / durationHour;
		averagePace = averageSpeed == 0 ? 0 : 60 / averageSpeed;

        String millis = System.currentTimeMillis() + "";
        guid = Base64.encodeToString(millis.getBytes(),Base64.NO_PADDING);
        distanceclimbed = stream.getAccumulatedDistanceClimbed();
        distanceClimbedUnit = 1;

        // This random UUID replaces the timestamp-based guid set just above, so the UUID is the
        // value kept.
        guid = UUID.randomUUID().toString();

        // Marks the workout with the current moment, not the equipment's start time.
        workoutDate = Calendar.getInstance();
	}
	
	// initialize a workoutresult by WahooWorkoutSummary data
	public void initFromWahooWorkoutSummary(WahooWorkoutSummary wahooSummary, int pModelId)
	{
        modelId = pModelId;
        // Total distance is divided by 1000, so a raw 5000 becomes 5.0.
        distance = wahooSummary.getTotalDistance()/1000.0;
		distanceUnit = 1;
		unit = distanceUnit;
		elapsedTime = wahooSummary.getWorkoutTime();
		calories = wahooSummary.getTotalEnergy();
		double durationHour = elapsedTime / 60 / 60;
		// Average speed comes from the summary divided by 100, so a raw 1050 gives 10.5 and a pace
		// of 60 / 10.5 ≈ 5.71.
		averageSpeed = wahooSummary.getAvgSpeed()/ 100.0;
		averagePace = averageSpeed == 0 ? 0 : 60 / averageSpeed;

        String millis = System.currentTimeMillis() + "";
        guid = Base64.encodeToString(millis.getBytes(),Base64.NO_PADDING);
        averageHeartRate = wahooSummary.getAvgHeartRate();
        averageMetts = wahooSummary.getAvgMETs();

        // As in initByStream, the UUID overwrites the timestamp-based guid.
        guid = UUID.randomUUID().toString();

        workoutDate = Calendar.getInstance();
	}


    /**
     * Formats epoch milliseconds as ISO-8601 with a colon in the offset, as
     * getWorkoutdateFormattedYYYYMMDDHHMMSS does. The US locale keeps the digits ASCII.
     */
    private static String getFormattedDate(long milis) {
        Date dateObj = new Date(milis);
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String newDateStr = postFormater.format(dateObj);
        return newDateStr.substring(0, 22) + ":" + newDateStr.substring(22);
    }

    // compact json form of the result, using short keys
    public String getSmallJsonFormat() {
        JSONObject job = new JSONObject();
        if (guid != null) {
            try {
                job.put("id", guid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            job.put("t", modelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            job.put("et", getElapsedTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            job.put("c", calories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jobDistance = new JSONObject();
        try {

            jobDistance.put("v", distance);
            // Distance and average speed are always labelled unit 1 here, whatever distanceUnit
            // holds.
            jobDistance.put("u", 1);
            job.put("d", jobDistance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jobaspeed = new JSONObject();

        try {
            jobaspeed.put("v", getAverageSpeed());
            jobaspeed.put("u", 1);
            job.put("as", jobaspeed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Writes the date in the first pattern setEquipmentResultFromQR tries; the current time is
        // used when no date is set.
        SimpleDateFormat firstFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        try {
            job.put("dt", firstFormatter.format(workoutDate == null ? new Date() : workoutDate.getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * Builds the server summary. Duration is sent in minutes, and incline, level, watts, rpm and
     * stride length are always sent as 0, whatever the parsers stored.
     */
    public JSONObject getJsonFormatSummaryForServer() {

        JSONObject job = new JSONObject();


        try {
            job.put("guid", getGuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            job.put("modelId", getModelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Seconds to minutes: 1800 s is sent as 30.0.
            job.put("duration", getElapsedTime()/60.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            job.put("calories", getCalories());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject distanceParam = new JSONObject();


            double distanceValue = getDistance();

            distanceParam.put("parameterValue", distanceValue);
            distanceParam.put("parameterUnit", getDistanceUnit());
            job.put("distance",distanceParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject distanceClimbedParam = new JSONObject();

            distanceClimbedParam.put("parameterValue", getDistanceclimbed());
            distanceClimbedParam.put("parameterUnit", getDistanceClimbedUnit());
            job.put("distanceClimbed",distanceClimbedParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject asParam = new JSONObject();
            double avgspeed = getAverageSpeed();

            asParam.put("parameterValue", avgspeed);
            asParam.put("parameterUnit", 1);
            job.put("avgSpeed", asParam);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            JSONObject apParam = new JSONObject();
            // Pace is 60 divided by average speed, so 10.0 gives 6.0. With a speed of 0 the
            // quotient is infinite; JSONObject rejects non-finite numbers with a JSONException,
            // and the catch leaves "avgPace" out.
            double finalValue = 60 / getAverageSpeed();
            apParam.put("parameterValue", finalValue);
            apParam.put("parameterUnit", 1);
            job.put("avgPace", apParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            job.put("avgIncline", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            job.put("avgLevel", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            job.put("avgWatts", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            job.put("avgRpm", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            job.put("avgStrideLength", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Falls back to the current time when no workout date is set.
            job.put("date", getFormattedDate(workoutDate == null ? System.currentTimeMillis() : workoutDate.getTimeInMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return job;
    }
    /**
     * Parses the compact QR JSON written by equipment or by getSmallJsonFormat. Each key is read
     * only if present and has its own try, so a malformed value leaves that field as it was. "t"
     * must be read before "dc" and "as", because the stepper check uses it.
     */
    void setEquipmentResultFromQR(JSONObject jobResult) {


        rawResultJson = jobResult.toString();

        if (jobResult.has("bs")) {

        }

        if (jobResult.has("id")) {

        }

        // Stays 0 when "t" is missing or bad; 0 is not in the stepper table, so the result is then
        // treated as a non-stepper.
        int equipmentId = 0;
        if (jobResult.has("t")) {
            try {
                equipmentId = jobResult.getInt("t");
                modelId = equipmentId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (jobResult.has("et")) {
            try {
                elapsedTime = jobResult.getDouble("et");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (jobResult.has("c")) {
            try {
                // Calories are cut to a whole number before storing, so 123.9 becomes 123.0.
                calories = (int) jobResult.getDouble("c");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jobResult.has("d")) {
            JSONObject distanceParam = new JSONObject();
            try {
                double distanceValue = jobResult.getJSONObject("d").getDouble("v");

                distanceParam.put("parameterValue", distanceValue);
                // The unit is read before either field is assigned, so a "d" object without "u"
                // leaves both distance and distanceUnit unchanged.
                int unit = jobResult.getJSONObject("d").getInt("u");
                distanceParam.put("parameterUnit", unit);
                distanceUnit = unit;
                distance = distanceValue;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // binarySearch returns an index of 0 or more on a hit and a negative value on a miss, so
        // for example 45 or 62 sets isStepper and 50 does not.
        int itemPos = Arrays.binarySearch(stepper, equipmentId);

        boolean isStepper = false;
        if (itemPos > -1) {
            isStepper = true;
        } else {
            isStepper = false;
        }


        if (jobResult.has("dc")) {
            try {
                if(isStepper) {
                    // unit 1 means the value is a step count, otherwise floors
                    if (jobResult.getJSONObject("dc").getInt("u") == 1) {
                        steps = (int) jobResult.getJSONObject("dc").getDouble("v");
                        // Uses 17 steps per floor: 34 steps gives 2.0 floors.
                        floorsClimbed = steps/17.0;
                    }
                    else {
                        floorsClimbed = jobResult.getJSONObject("dc").getDouble("v");
                        // The floor count is cut to a whole number before multiplying, so 2.5
                        // floors gives 34 steps, not 42.
                        steps = ((int)floorsClimbed)*17;
                    }
                }
                else {
                    // For other equipment the climb becomes a whole-number distance climbed with
                    // its own unit. Any failure in "dc" is swallowed without a trace.
                    distanceclimbed = (int) jobResult.getJSONObject("dc").getDouble("v");
                    distanceClimbedUnit = jobResult.getJSONObject("dc").getInt("u");
                }


            } catch(Exception e){
                // do nothing.
            }

        }


        if (jobResult.has("as")) {
            try {
                JSONObject asParam = new JSONObject();
               averageSpeed = jobResult.getJSONObject("as").getDouble("v");
               int asunit = jobResult.getJSONObject("as").getInt("u");
                // For steppers the "as" value is also stored as steps per minute; averageSpeed
                // keeps it too.
                if (isStepper)
                    spm = averageSpeed;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (jobResult.has("ap")) {
            try {
                JSONObject apParam = new JSONObject();
                // Pace comes as "minutes:seconds", so "7:30" becomes 7 + 30/60 = 7.5. A value
                // without a colon throws on splitTime[1], and the catch leaves averagePace
                // unchanged.
                String avgPaceValue = jobResult.getJSONObject("ap").getString("v");

                String[] splitTime = avgPaceValue.split(":");
                averagePace = Double.parseDouble(splitTime[0]) + Double.parseDouble(splitTime[1]) / 60;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jobResult.has("ai" )) {
            try {
                averageIncline = jobResult.getDouble("ai");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jobResult.has("al" )) {
            try {
                averageLevel = jobResult.getDouble("al");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (jobResult.has("ahr")) {
            try {
                averageHeartRate = jobResult.getInt("ahr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        if (jobResult.has("am")) {

            try {
                averageMetts = (int)jobResult.getDouble("am");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        if (jobResult.has("aw")) {
            try {
                averageWatts = (int)jobResult.getDouble("aw");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (jobResult.has("ar"))  {
            try {
                averageRpm = jobResult.getDouble("ar");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (jobResult.has("asl"))  {
            try {
                averageStrideLength = jobResult.getDouble("asl");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reads "id" into guid, replacing any guid set by an init method.
        if (jobResult.has("id")) {
            try {
                guid = jobResult.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Tries four date patterns in turn, moving to the next only when a parse throws. If every
        // pattern fails, the calendar keeps the current time. workoutDate is still replaced
        // whenever "dt" exists, so an unreadable date becomes "now".
        if (jobResult.has("dt")) {


            String dateToParse;
            Date thisDate = null;
            SimpleDateFormat firstFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            SimpleDateFormat secondFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            SimpleDateFormat thirdFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            SimpleDateFormat fourthFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
            Calendar calendar = Calendar.getInstance();

            try {
                dateToParse = jobResult.getString("dt");
                try {
                    thisDate = firstFormatter.parse(dateToParse);
                } catch (Exception e) {
                    // fall back to the second format
                    try {
                        thisDate = secondFormatter.parse(dateToParse);
                    } catch (Exception e2) {
                        // use 3rd format
                        Log.e("lfconnect", "using 3rd format");
                        e2.printStackTrace();
                        try {
                            thisDate = thirdFormatter.parse(dateToParse);
                        } catch (Exception e3 ) {
                            e3.printStackTrace();
                            Log.e("lfconnect", "using 4th format");
                            try {
                                thisDate = fourthFormatter.parse(dateToParse);
                            } catch (Exception e5 )
                            {
                                e5.printStackTrace();
                            }
                        }
                    }
                }


            } catch (Exception e) {

            }
            if(thisDate!=null)
                calendar.setTime(thisDate);

            workoutDate = calendar;
        }
    }


    /**
     * Reads a push-message result. Unlike the QR parser, most reads here are not guarded by has(),
     * so a missing key only logs a stack trace and leaves its field unchanged. The equipment id is
     * used only for the stepper check and is not stored in modelId.
     */
    void setEquipmentResultFromGCMJson(JSONObject job) {
        try {
            workoutname = job.getString("equipmentName");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        int equipmentId = 0;

        // Prefers "modelId" and falls back to "equipmentId"; if neither parses, the id stays 0 and
        // the result counts as a non-stepper.
        if (job.has("modelId")) {
            try {
                equipmentId = job.getInt("modelId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                equipmentId = job.getInt("equipmentId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            workoutServerId = job.getInt("resultId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isStepper = false;
        int itemPos = Arrays.binarySearch(stepper, equipmentId);
        if (itemPos > -1)
            isStepper = true;

        if (isStepper) {
            try {
                // For steppers the "distance" value is a step count, cut to an int; distance
                // itself is not set.
                steps = (int) job.getDouble("distance");
            } catch (JSONException e) {

                e.printStackTrace();
            }
        } else {
            if (job.has("distance")) {
                try {
                    distance = job.getDouble("distance");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The distance unit comes from the current profile's preferred unit, not from the
                // message. Without a profile, distanceUnit keeps its previous value.
                if (WorkoutManager.getInstance().getProfile()!=null) {
                    distanceUnit = WorkoutManager.getInstance().getProfile().getPreferredUnit();
                }
            }
        }
        if (job.has("duration")) {
            try {
                // "duration" is stored as given; this method does no conversion from minutes.
                elapsedTime = job.getDouble("duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (job.has("calorie")) {
            try {
                calories = job.getInt("calorie");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Stores the raw XML and fills fields from its "workout-summary", "vivo-block", "user-profile"
     * and "device-info" elements. Missing tags leave fields unchanged. Number errors are caught
     * per field or per block. Parser-configuration, SAX and I/O failures are logged and rethrown
     * to the caller.
     */
    void setEquipmentResultxml(String resultxml)  throws Exception {
		 equipmentResult = resultxml;
		 // do some parsing here.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed document where the parser supports it
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ee) {
			// feature not supported by this parser
		}
		  DocumentBuilder db;
		  Document doc;
		 
		  try {
               	db = dbf.newDocumentBuilder();
            // initialize Document from xml
            byte[] bytes = resultxml.getBytes();

            InputStream is = new ByteArrayInputStream(bytes);
          	doc = db.parse(is);
			
			// item(0) returns null when the tag is absent; getTextValue then returns null for
			// every field, so the summary values are skipped.
			Element workoutSummary = (Element)doc.getElementsByTagName("workout-summary").item(0);
			
			String strCalories = getTextValue(workoutSummary,"calories");
			if(strCalories!=null) {
				try {
					this.calories = Double.parseDouble(strCalories);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			String strDistance = getTextValue(workoutSummary,"distance");
			if(strDistance!=null) {
				try {
					this.distance = Double.parseDouble(strDistance);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			try {
				// The units attribute is parsed as a double and then cut, so "1.0" is accepted as
				// 1. An empty or missing attribute throws, and distanceUnit keeps its old value.
				this.distanceUnit = (int)Double.parseDouble(getAttribute(workoutSummary, "distance", "units"));
			} catch (Exception ee) {
				
			}
			try {
				this.distanceClimbedUnit = Integer.parseInt(getAttribute(workoutSummary, "distance-climbed", "units"));
			} catch (Exception ee) {
				
			}
			
			String strDistanceClimbed = getTextValue(workoutSummary,"distance-climbed");
			if(strDistanceClimbed!=null) {
				try {
					this.distanceclimbed = Double.parseDouble(strDistanceClimbed);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			String strAverageSpeed = getTextValue(workoutSummary,"average-speed");
			if(strAverageSpeed!=null) {
				try {
					this.averageSpeed = Double.parseDouble(strAverageSpeed);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			String strAverageLevel = getTextValue(workoutSummary,"average-level");
			if(strAverageLevel!=null) {
				try {
					this.averageLevel = Double.parseDouble(strAverageLevel);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			String strAverageHeartRate = getTextValue(workoutSummary,"average-heart-rate");
			if(strAverageHeartRate!=null) {
				try {
					this.averageHeartRate = (int)Double.parseDouble(strAverageHeartRate);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			String strAverageMetts = getTextValue(workoutSummary,"average-mets");
			if(strAverageMetts!=null) {
				try {
					this.averageMetts = (int)Double.parseDouble(strAverageMetts);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			String strAveWatts = getTextValue(workoutSummary,"average-watts");
			if(strAveWatts!=null) {
				try {
					this.averageWatts = (int)Double.parseDouble(strAveWatts);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			String strAverageIncline = getTextValue(workoutSummary,"average-incline");			
			if(strAverageIncline!=null) {
				try {
					this.averageIncline = Double.parseDouble(strAverageIncline);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}

            try {
                // Same "minutes:seconds" decoding as the QR parser: "8:15" gives 8.25. A missing
                // tag gives a null value, and the resulting exception is ignored.
                String avgPaceValue = getTextValue(workoutSummary,"average-pace");

                String[] splitTime = avgPaceValue.split(":");
                averagePace = Double.parseDouble(splitTime[0]) + Double.parseDouble(splitTime[1]) / 60;

            } catch (Exception e) {

            }

			String strElapsedTime = getTextValue(workoutSummary,"elapsed-time");			
			if(strElapsedTime!=null) {
				try {
					this.elapsedTime = Double.parseDouble(strElapsedTime);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			
			
			// new with vivo, do some more parsing.
			try {
	            // Optional block; when it is absent both server ids stay unchanged. A non-numeric
	            // program id also skips the activity id, because both share one try.
	            Element vivoblock =  (Element)doc.getElementsByTagName("vivo-block").item(0);
	            if (vivoblock!=null) {
		            String prog_id =getTextValue(vivoblock, "assigned-prog-id");
		            workoutServerId = Integer.parseInt(prog_id);
		            
		            String activity_id =getTextValue(vivoblock, "activity-id");
		            activityServerId = Integer.parseInt(activity_id);
	            }
			} catch (Exception ee)
			{
				// do nothing.
			}
			
			try {
				// A single try covers the whole profile, so a non-numeric units, speed-limit or
				// level-limit value stops parsing of the profile fields after it.
				Element userprofile = (Element)doc.getElementsByTagName("user-profile").item(0);
				
				String strUnits = getTextValue(userprofile,"units");
				if(strUnits!=null) {
					this.unit = Integer.parseInt(strUnits);
				}
				String strHeight = getTextValue(userprofile,"height");
				if(strHeight!=null) {
					try {
						this.height = Double.parseDouble(strHeight);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				
				String strSpeedLimit = getTextValue(userprofile,"speed-limit");
				if(strSpeedLimit!=null) {
					  this.speedLimit = Double.parseDouble(strSpeedLimit);
				}	
				
				String strLevelLimit = getTextValue(userprofile,"level-limit");
				if(strLevelLimit!=null) {
					 this.levelLimit = Double.parseDouble(strLevelLimit);
				}					
			} catch (Exception ee) {
				// error parsing user profile
				ee.printStackTrace();
			}
			// A new Equipment replaces any earlier one even when "device-info" is missing; its
			// fields then stay at their defaults.
			equipment = new Equipment();
			try {
				Element device = (Element)doc.getElementsByTagName("device-info").item(0);
				
				this.equipment.buildVersion  = getTextValue(device,"build-ver");
				
				String strDeviceType = getTextValue(device,"device-type");
				if(strDeviceType!=null) {
					equipment.deviceType = Integer.parseInt(strDeviceType);
                    // The device type also becomes modelId, which the server JSON reports.
                    modelId = equipment.deviceType;
				}

				String strManufactureId = getTextValue(device,"manufacture-id");
				if(strManufactureId!=null)
					equipment.manufactureID = Integer.parseInt(strManufactureId);
				
				equipment.softwareVersion = getTextValue(device,"software-ver");
				equipment.buildVersion = getTextValue(device,"build-ver");
				equipment.osVersion = getTextValue(device,"os-ver");
				equipment.mibVersion = getTextValue(device,"mib-ver");
				equipment.motorControllerVersion =  getTextValue(device, "motor-controller-ver");
	
				
			} catch (Exception ee) {
				// error parsing device
				ee.printStackTrace();
			}

		return;	
		  } catch (ParserConfigurationException e) {
			  Log.e("workoutResult",e.toString());
		  	e.printStackTrace();
		  	throw e;
		  } catch (SAXException e) {
			  Log.e("workoutResult",e.toString());
			e.printStackTrace();
			throw e;
		  } catch (IOException e) {
			  Log.e("workoutResult",e.toString());
			e.printStackTrace();
			throw e;
		  }

    }

    /**
     * Builds one object per strength set, numbered from 1 as a string. A set that fails to
     * serialize is dropped without a trace, but later sets keep their index-based numbers, so the
     * numbering can have a gap.
     */
    public JSONArray getStrengthWorkoutInJsonArray() {
        int len = strengthReps.size();

        JSONArray jsonArray = new JSONArray();

        for (int ctr = 0;ctr<len;ctr++) {

            try {
                WorkoutStrengthSet workoutset = strengthReps.get(ctr);
                JSONObject rep = new JSONObject();
                rep.put("setNumber", "" + (ctr+1));
                rep.put("repetitionsCount", workoutset.getReps());
                rep.put("resistanceWeight",workoutset.getWeight());

                jsonArray.put(rep);
            } catch (Exception e) {
            }
        }

        return jsonArray;
    }

	  
	  /**
	   * Returns the node value of the first child of the first descendant with that tag at any
	   * depth. The result is null when the parent is null, the tag is absent or the element is
	   * empty.
	   */
	  private String getTextValue(Element ele, String tagName) {
	      String textVal = null;
	      if(ele==null)
	    	  return textVal;
	      NodeList nl = ele.getElementsByTagName(tagName);	      
	      if(nl != null && nl.getLength() > 0) {
	          Element el = (Element)nl.item(0);
	          if(el.getFirstChild() != null)
	              textVal = el.getFirstChild().getNodeValue();
	      }
	      return textVal;
	  }
	  
	  
	  /**
	   * Returns the named attribute of the first matching descendant. DOM getAttribute gives ""
	   * for a missing attribute, and a null parent throws; callers catch both cases through the
	   * number parse.
	   */
	  private String getAttribute(Element ele, String tagName, String attrib) {
		      String textVal = null; 
		      
		      NodeList nl = ele.getElementsByTagName(tagName);
		      if(nl != null && nl.getLength() > 0) {
		          Element el = (Element)nl.item(0);
		          textVal = el.getAttribute(attrib);
		      }
		      return textVal;
		  }


	  
	public double getAverageRpm() {
		return averageRpm;
	}
	public double getAverageSpeed() {
		return averageSpeed;
	}
	
	public double getAverageLevel() {
		return averageLevel;
	}
	
	public double getHeight() {
		return height;
	}
	public double getSpeedLimit() {
		return speedLimit;
	}
	public Equipment getEquipment() {
		return equipment;
	}
	public double getLevelLimit() {
		return levelLimit;
	}
	public double getElapsedTime() {
		return elapsedTime;
	}
	public double getAveragePace() {
		return averagePace;
	}
	public int getAverageHeartRate() {
		return averageHeartRate;
	}
	public void setAverageHeartRate(int averageHeartRate) {
		this.averageHeartRate = averageHeartRate;
	}	
	public int getAverageWatts() {
		return averageWatts;
	}
	public int getAverageMetts() {
		return averageMetts;
	}
	public double getAverageIncline() {
		return averageIncline;
	}
	public int getDistanceUnit() {
		return distanceUnit;
	}
	
	public int getDistanceClimbedUnit() {
		return distanceClimbedUnit;
	}
	public int getWorkoutServerId() {
		return workoutServerId;
	}
	public int getActivityServerId() {
		return activityServerId;
	}

    public double getSpm() {
        return spm;
    }
    public int getSteps() {
        return steps;
    }

    public int getModelId() {
        return modelId;
    }

    public String getRawResultJsonObject() {
        return rawResultJson;
    }

    public double getFloorsClimbed() {
        return floorsClimbed;
    }

    public double getAverageStrideLength() {
        return averageStrideLength;
    }

    public String getGuid() {
        return guid;
    }
}
