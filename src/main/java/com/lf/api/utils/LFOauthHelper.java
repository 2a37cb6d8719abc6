package com.lf.api.utils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.HashSet;

/**
 * @function Contains oAuth helper functions.
 *
 */
public class LFOauthHelper {

	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * The set only grows; nothing here reads from it or removes from it.
	 */
	private static final String  LOGKEY = "login";

	/** A store of the nonce values that have been generated. */
	private static HashSet<Long> sKnownNonces = new HashSet<Long> ();

	/**
	 * Generate a random number that can be used for a one-time code or a nonce value.
	 * @return a random number
	 */
	static public long generateNonce () {
		long nonce = 0L;

		// The nonce may be negative, so the header can contain a minus sign.
		nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);

		return nonce;
	}

	/**
	 * @function Creates a header string to be placed in http header token for signing in to the cloud.
	 * @technology OAuth
	 * @return String
	 * @note Hard-coded constants consumer key and consumer secret
	 */
	static public String createSignInHeaderString(){
		String headerString = "OAuth ";
		String temp =  String.valueOf(Calendar.getInstance().getTimeInMillis());
		// The first 10 of the 13 millisecond digits are the whole seconds, for example
		// 1700000000123 becomes "1700000000". This holds only while the millisecond count has 13
		// digits.
		temp = temp.substring(0,10);

		/* Consumer key */
		headerString = headerString + "oauth_consumer_key=\"YOUR_CONSUMER_KEY\"";

		/*Nonce*/
		headerString = headerString + ",oauth_nonce=\"" + generateNonce() + "\"";

		/*Timestamp*/
		headerString = headerString + ",oauth_timestamp=\"" + temp + "\"";

		/*Signature -  Base64-encoded consumer secret*/
		headerString = (headerString + ",oauth_signature=\"" + 
				ByteArrayHelper.encodeBase64String("YOUR_CONSUMER_SECRET")).trim() ;

		headerString = headerString + "\"";
		return headerString;
	}
	
	/**
	 * @function Creates a header string to be placed in http header token for signing in to the cloud.
	 * @technology OAuth
	 * @return String
	 */
	static public String createSignInHeaderString(String consumerkey,String consumersecret){
		String headerString = "OAuth ";
		String temp =  String.valueOf(Calendar.getInstance().getTimeInMillis());
		temp = temp.substring(0,10);

		/* Consumer key */
		headerString = headerString + "oauth_consumer_key="+"\""+consumerkey+"\"" ;

		/*Nonce*/
		headerString = headerString + ",oauth_nonce=\"" + generateNonce() + "\"";

		/*Timestamp*/
		headerString = headerString + ",oauth_timestamp=\"" + temp + "\"";

		/*Signature -  Base64-encoded consumer secret*/
		headerString = (headerString + ",oauth_signature=\"" + 
				ByteArrayHelper.encodeBase64String(consumersecret)).trim() ;

		headerString = headerString + "\"";
		return headerString;
	}



}
