package com.lf.api.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Keeps a client's ID and secret together with a request token code and its expiry. isValid
 * compares that expiry with the current clock, and toString and clone build on the same four
 * fields.
 */
public class RequestToken implements Serializable  {
	
	private String clientID;
	private String clientSecret;
	private String requestTokenCode ;
	private Date requestTokenExpiry;
		
	public RequestToken(String clientid, String clientSecret){		
		super();
		this.setClientID(clientid);
		this.setClientSecret(clientSecret);
		
	}
	/**
	 * returns true if request token is still valid
	 */
	public boolean isValid(){
		boolean retVal = false;
		// Both the code and the expiry must be set. The expiry is exclusive, so a token whose
		// expiry equals the current millisecond counts as expired.
		if(getRequestTokenCode() != null && requestTokenExpiry != null){
			Date now = new Date();
			retVal = now.getTime() < requestTokenExpiry.getTime() ;
		}
		return retVal;
	}

	public String getRequestTokenCode() {
		return requestTokenCode;
	}

	public void setRequestTokenCode(String requestTokenCode) {
		this.requestTokenCode = requestTokenCode;
	}
	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientId) {
		this.clientID = clientId;
	}

	public Date getRequestTokenExpiry() {
		return requestTokenExpiry;
	}

	public void setRequestTokenExpiry(Date requestTokenExpiry) {
		this.requestTokenExpiry = requestTokenExpiry;
	}
	@Override
	public String toString(){
		
		// The token and expiry are printed only while the token is valid; an expired or unset
		// token prints just the client fields.
		if (isValid())
			return "clientid:"+ clientID+"\n"+
					"clientSecret"+ clientSecret +"\n"+
					"clienturl:\n"+
					"token:" + requestTokenCode+ "\n" +
					"expiry" + requestTokenExpiry.toString();
		else
			return "clientid:"+ clientID+"\n"+
			"clientSecret"+ clientSecret +"\n"+
			"clienturl:";
	}
	@Override
	public RequestToken clone(){
		RequestToken token = new RequestToken(this.getClientID(),this.getClientSecret());
		token.setRequestTokenCode(this.getRequestTokenCode());
		// The same Date object is shared rather than copied, so changing it through one token also
		// changes the other.
		token.setRequestTokenExpiry(this.getRequestTokenExpiry());
		
		return token;
	}
}
