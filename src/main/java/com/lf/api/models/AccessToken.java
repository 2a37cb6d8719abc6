/*
 * Holds an access token string, its refresh token, its expiry and last-check dates, and the
 * RequestToken it came from, which supplies the client ID and secret. isAccessTokenValid decides
 * from the expiry whether the token can still be used. clone produces a copy whose RequestToken is
 * cloned too. The class is Serializable, so instances can be written out and restored.
 */
package com.lf.api.models;

import java.io.Serializable;
import java.util.Date;

public class AccessToken implements Serializable{
	public static final String TAG="AccessToken";
	@Override
	public String toString(){
		return "accessToken:"+accessToken+"\n"+"refreshToken:"+refreshToken+"\nexpiry:"+accessTokenExpiry.toString()
				+"\nrequestToken["+requestToken.toString()+"]";
	}
	/**
	 * The RequestToken is cloned when present, but both Date fields are handed over as the same
	 * objects, so the copy and the original share them.
	 */
	public AccessToken clone(){
		AccessToken copy=new AccessToken();
		copy.setAccessToken(accessToken);
		copy.setAccessTokenLastCheck(accessTokenLastCheck);
		copy.setAccessTokenExpiry(accessTokenExpiry);
		copy.setRequestToken(requestToken == null ? null : requestToken.clone());
		copy.setRefreshToken(refreshToken);
		return copy;
	}

	private static final long serialVersionUID = -7625515667833876936L;
	private String accessToken;

	private Date accessTokenLastCheck;
	private RequestToken  requestToken;
	private String refreshToken;

	private Date accessTokenExpiry;

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Both client getters return null when no RequestToken is attached.
	 */
	public String getClientID(){
		return (requestToken==null)?null:requestToken.getClientID();
	}
	public String getClientSecret(){
		return (requestToken==null)?null:requestToken.getClientSecret();
	}



	/**
	 * Valid only when the token is non-empty and the expiry is more than one day (86400000 ms)
	 * away. An expiry 48 hours ahead passes and one 12 hours ahead fails, so the token counts as
	 * expired a day early.
	 */
	public boolean isAccessTokenValid(){
		boolean valid=(getAccessTokenExpiry()!=null && accessToken!=null&& accessToken.length()!=0 &&   (new Date()).getTime()<(accessTokenExpiry.getTime()-86400000));
		return valid;

	}
	public Date getAccessTokenLastCheck() {
		return accessTokenLastCheck;
	}
	public void setAccessTokenLastCheck(Date accessTokenLastCheck) {
		this.accessTokenLastCheck = accessTokenLastCheck;
	}
	public RequestToken getRequestToken() {
		return requestToken;
	}
	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public Date getAccessTokenExpiry() {
		return accessTokenExpiry;
	}
	public void setAccessTokenExpiry(Date accessTokenExpiry) {
		this.accessTokenExpiry = accessTokenExpiry;
	}
}
