/*
 * Represents an account profile, filled mainly by initByJSON from a JSON object whose keys are the
 * JSON_ constants. initByJSON keeps the raw object for later lookups through getProfileValueByKey.
 * It then maps text codes to ints: each unit becomes 1 for "M" and 0 otherwise, and gender becomes
 * 0 for "m" and 1 otherwise. The other members are plain getters and setters, plus helpers that
 * turn the unit code into a letter and the height into feet and inches.
 */
package com.lf.api.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class User {
	/**
	 * The unit fields use 1 for metric and 0 for imperial, matching what initByJSON writes.
	 */
	private int _age, _id,_locationId,_weightUnits;
	private String _email,_username,_password,_firstname,_lastname ;
	private double _weight,_height ;
	private int _heightUnits,_gender;
	private int _preferredUnit;
	/**
	 * These boxed Booleans start as false, so their getters do not return null unless a setter is
	 * given null.
	 */
	private Boolean _receivemessages=false,_receiveEmailNotification=false,_fbShareEnabled=false;
	private String _preferredlanguage ="";
	private Boolean _readPolicyTermsAgreement=false;
	private Date joinedDate;
	/**
	 * Defaults to "en_US" and is replaced only when the profile has a consoleLanguage key.
	 */
	private String  _consolePreferredLanguage ="en_US";
	/**
	 * Holds the last non-null profile passed to initByJSON, kept whole so that keys without a
	 * matching field can still be read.
	 */
	JSONObject  jsonProfile;
	/**
	 * Key names and coded values read by initByJSON; the GENDER ints are the values getGender
	 * returns.
	 */
	public static final String JSON_NICKNAME = "nickName"; 
	public static final String JSON_PASSWORD = "password"; 
	public static final String JSON_EMAIL = "emailAddress";
	public static final String JSON_HEIGHT_UNIT = "heightUnit"; 
	public static final String JSON_WEIGHT_UNIT = "weightUnit";
	public static final String JSON_WEIGHT = "weight"; 
	public static final String JSON_HEIGHT = "height"; 
	public static final String JSON_PREFERRED_UNIT = "preferredUnit";
	public static final String JSON_UNIT_METRIC = "M";
	public static final String JSON_UNIT_IMPERIAL = "I";
	public static final String JSON_GENDER = "gender"; 
	public static final String JSON_GENDER_MALE = "m";
	public static final String JSON_GENDER_FEMALE = "f";
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final String JSON_FIRSTNAME= "firstName"; 
	public static final String JSON_LASTNAME= "lastName";
	public static final String JSON_LOCATION_ID = "locationId";
	public static final String JSON_RECEIVE_MESSAGES = "receiveMessages";
	public static final String JSON_EMAIL_NOTIFICATION = "emailNotificationAgreement";
	public static final String JSON_FACEBOOK_SHARING = "hasFbSharing";
	public static final String JSON_USERID = "userId";
	public static final String JSON_AGE = "age";
	public static final String JSON_PREFERRED_LANGUAGE = "preferredLanguageCode";
	public static final String JSON_TERMS_POLICY = "termsAndPolicyAgreement";
	public static final String JSON_SHARE_PROGRAM = "shareProgram"; 
	public static final String JSON_SHARE_PROFILE = "shareProfile";
	public static final String JSON_SHARE_PROGRESS = "shareProgress";

	
	public User(){super();}
	
	public User(Element docxml){
		super();
		initByXml(docxml);		
	}
	
	@Override
	public String toString(){
		return "Nickname:"+_username + "\nemail:"+_email + "\nweight:"+_weight + "\nfirName:"+_firstname+ 
				"\nlastName:"+_lastname+ "\nWeightUnit:"+_weightUnits+ "\nheightUnits:"+_heightUnits+
				    "\nGender:"+_gender + " joined date"+joinedDate;
	}
	
	public void initByXml(Element docxml){
		
	}
	public int getID() {
		return _id;
	}
	
	public void setID(int _id) {
		this._id = _id;
	}
	
	public String getUsername() {
		return _username;
	}
	
	public void setUsername(String username) {
		this._username = username;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public void setEmail(String email) {
		this._email = email;
	}
	
	public String getPassword() {
		return _password;
	}
	
	public void setPassword(String password) {
		this._password = password;
	}
	
	public int getAge() {
		return _age;
	}
	
	public void setAge(int age) {
		this._age = age;
	}
	
	
	public int getLocationID() {
		return _locationId;
	}
	
	public void setLocationID(int locationID) {
		this._locationId = locationID;
	}
	
	public String getFirstname() {
		return _firstname;
	}
	
	public void setFirstname(String firstname) {
		this._firstname = firstname;
	}
	
	public String getLastname() {
		return _lastname;
	}
	
	public void setLastname(String lastname) {
		this._lastname = lastname;
	}
	
	
   public int getGender() {
		return _gender;
	
		}
	
	public void setGender(int gender) {
		this._gender = gender;
	
		}
	
	public String getPreferredlanguage() {
		return _preferredlanguage;
	}
	
	public void setPreferredlanguage(String preferredlanguage) {
		this._preferredlanguage = preferredlanguage;
	
		}
	
	public int getPreferredUnit() {
		return _preferredUnit;
	
	}
	public String getPreferredUnitString() {
		// Any unit other than 0 maps to "M", so an out-of-range value such as 2 still reads as
		// metric.
		return (getPreferredUnit() == 0)? "I":"M"; // I for imperial
		//M for metric, see user model
	
		}
	
	public void setPreferredUnit(int preferredUnit) {
		this._preferredUnit = preferredUnit;
	
	}
	
	public Boolean getReceivemessages() {
		return _receivemessages;
	}
	
	public void setReceivemessages(Boolean receivemessages) {
		this._receivemessages = receivemessages;
	}
	
	public Boolean getReceiveEmailNotification() {
		return _receiveEmailNotification;
	}
	
	public void setReceiveEmailNotification(Boolean receiveEmailNotification) {
		this._receiveEmailNotification = receiveEmailNotification;
	}
	
	public Boolean getFbShareEnabled() {
		return _fbShareEnabled;
	}
	
	public void setFbShareEnabled(Boolean fbShareEnabled) {
		this._fbShareEnabled = fbShareEnabled;
	}
	
	public Boolean getReadPolicyTermsAgreement() {
		return _readPolicyTermsAgreement;
	}
	
	public void setReadPolicyTermsAgreement(Boolean readPolicyTermsAgreement) {
		this._readPolicyTermsAgreement = readPolicyTermsAgreement;
	}

	public int getWeightUnits() {
		return _weightUnits;
	}

	public void setWeightUnits(int weightUnits) {
		this._weightUnits = weightUnits;
	}
	public double getWeight() {
		return _weight;
	}
	
	public void setWeight(double weight) {
		this._weight = weight;
	}
	public double getHeight() {
		return _height;
	}
	
	public void setHeight(double height) {
		this._height = height;
	}
	
	public int getHeightUnits() {
		return _heightUnits;
	}
	
	public void setHeightUnits(int heightUnits) {
		this._heightUnits = heightUnits;
	}
	
	public int[] getHeightinFeet() {
		 // Treats _height as inches. The cast binds before the division, so a height of 70.9 gives
		 // feet 70/12 = 5 and inches (int)(70.9 - 60) = 10, returning {5, 10}.
		 int feet = (int) _height / 12;
		 int inches = (int)(_height  - (feet*12) );
		 return new int[]{feet,inches};
	}
	
	public Object getProfileValueByKey(String key)
	{
		Object ret = null;
		// Returns null when no profile has been stored or the key is absent; the JSONException for
		// a missing key is printed, not thrown.
		if (jsonProfile !=null )
		  try {
			 ret = jsonProfile.get(key);
		      }
		catch (JSONException e) {e.printStackTrace();}
		return ret;
	}
	
	public void initByJSON(JSONObject  profile){
		// The profile is stored before any field is parsed, so raw lookups still work if parsing
		// stops partway.
		if (profile !=null) {
			android.util.Log.e("profileJson", ""+profile.names());
			jsonProfile = profile;
		}
		
		// One try covers every key in this order, so the first value of the wrong type ends
		// parsing and leaves all later fields unchanged. A null profile fails at the first has
		// call and is only logged.
		try{
			if (profile.has(JSON_AGE))
				setAge( profile.getInt(JSON_AGE));
			if (profile.has(JSON_EMAIL))
				setEmail(profile.getString(JSON_EMAIL));
			// Sharing is enabled only when the stored value equals the string "true"; any other
			// value disables it.
			if (profile.has(JSON_FACEBOOK_SHARING))
				setFbShareEnabled( profile.get(JSON_FACEBOOK_SHARING).equals("true")  );
			if (profile.has(JSON_FIRSTNAME))
				setFirstname(profile.getString(JSON_FIRSTNAME));
			// Any gender value other than "m", including "f" or an unexpected code, is stored as
			// female.
			if (profile.has(JSON_GENDER))
				setGender(profile.get(JSON_GENDER).equals( JSON_GENDER_MALE)?GENDER_MALE:GENDER_FEMALE);
			if (profile.has(JSON_HEIGHT))
				setHeight(   profile.getDouble(JSON_HEIGHT)  );
			if (profile.has(JSON_HEIGHT_UNIT))
				setHeightUnits(   profile.get(JSON_HEIGHT_UNIT).equals( JSON_UNIT_METRIC)?1:0  );
			if (profile.has(JSON_LASTNAME))
				setLastname(profile.getString(JSON_LASTNAME));
			if (profile.has(JSON_LOCATION_ID))
				setLocationID(  profile.getInt(JSON_LOCATION_ID)  );
			if (profile.has(JSON_NICKNAME))
				setUsername(profile.getString(JSON_NICKNAME));
			if (profile.has(JSON_PREFERRED_LANGUAGE))
				setPreferredlanguage(profile.getString(JSON_PREFERRED_LANGUAGE));
			if (profile.has(JSON_PREFERRED_UNIT))
				setPreferredUnit( profile.get(JSON_PREFERRED_UNIT).equals( JSON_UNIT_METRIC)?1:0   );
			if (profile.has(JSON_USERID))
				setID(   profile.getInt(JSON_USERID)  );
			if (profile.has(JSON_WEIGHT))
				setWeight(  profile.getDouble(JSON_WEIGHT)  );
			if (profile.has(JSON_WEIGHT_UNIT))
				setWeightUnits(  profile.get(JSON_WEIGHT_UNIT).equals( JSON_UNIT_METRIC)?1:0   );
			if (profile.has("consoleLanguage"))
				_consolePreferredLanguage = profile.getString("consoleLanguage");
			// This block is skipped when the date text contains "null", which leaves joinedDate at
			// its previous value.
			if (profile.has("createdOn") && !profile.getString("createdOn").contains("null"))
			{
				String dateString= profile.getString("createdOn");
				try{
				
					Date dt;
					SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
									
					// The "Z" zone marker is rewritten as "UTC" so that the Z pattern letter
					// receives a zone name rather than a single letter.
					dateString = dateString.replace("Z", "UTC");
					sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
					dt = sdf.parse( dateString );
					joinedDate = dt;
					
     
				}
				
				catch(ParseException e) {
					e.printStackTrace();
					android.util.Log.e("parseDate", "invalid dateFormat: using manual date parsing");
					
					//try manual parsing
					//2014-05-01T05:16:06.127Z
					String[] splitDates = dateString.split("T")[0].split("-");
					// For the sample above, the text before "T" splits into year, month and day.
					// The month is then reduced by 1 because Calendar months start at 0, so "05"
					// becomes index 4.
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					// clear() zeroes the seconds and milliseconds, so the result is exactly
					// midnight UTC on that day and the time of day is dropped.
					calendar.clear();
					// A malformed date here throws NumberFormatException or
					// ArrayIndexOutOfBoundsException. The outer catch logs it and joinedDate stays
					// unchanged.
					calendar.set(Integer.parseInt(splitDates[0]), 
							Integer.parseInt(splitDates[1])-1, 
							Integer.parseInt(splitDates[2]) , 
							0, 0);
					joinedDate = calendar.getTime();
					
				}
				
				
				
			}
				
			
		}
		
		catch(Exception _e){
			_e.printStackTrace();
		}
				
	}
	
	/**
	 * A non-static inner class, so it can only be created through an existing User; build ignores
	 * that instance and returns a new User with default values.
	 */
	public class Builder{
		
		public User build(){
			User user = new User();
			return user;
		}
	}

	public String get_consolePreferredLanguage() {
		return _consolePreferredLanguage;
	}

	public void set_consolePreferredLanguage(String _consolePreferredLanguage) {
		this._consolePreferredLanguage = _consolePreferredLanguage;
	}

	public Date getJoinedDate() {
		return joinedDate;
	}

	public void setJoinedDate(Date joinedDate) {
		this.joinedDate = joinedDate;
	}

	
}
