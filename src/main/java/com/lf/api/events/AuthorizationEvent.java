/*
 * An Event subtype for authorization steps: the type string goes to the Event constructor, and the
 * optional request and access tokens are attached afterwards through setters. Callers read the
 * tokens back from the event.
 */
package com.lf.api.events;

import com.lf.api.models.AccessToken;
import com.lf.api.models.RequestToken;

public class AuthorizationEvent extends Event{

	/**
	 * Values meant for the pType argument of the constructors.
	 */
	public static String AUTHORIZATION_LOGIN_SUCCESS="login_success";
	public static String AUTHORIZATION_ACCEPTED="authorization_accepted";
	public static String AUTHORIZATION_NOT_ACCEPTED_BY_USER="authorization_not_accepted";
	public static String AUTHORIZATION_COMPLETED="complete";
	public static String AUTHORIZATION_INIT="init";






	public AuthorizationEvent(String eString) {
		super(eString);
	}
	/**
	 * Chains to the one-argument constructor first so the Event type is set before either token is
	 * stored; either token may be null.
	 */
	public AuthorizationEvent(String pType, RequestToken requestToken, AccessToken accessToken) {
		this(pType);
		setRequestToken(requestToken);
		setAccessToken(accessToken);
	}

	@Override
	public String toString() {
		String returnstring="";
		returnstring+=super.toString()+":"+getEventType();
		return returnstring;
	}
	private RequestToken requestToken;
	private AccessToken accessToken;
	public RequestToken getRequestToken() {
		return requestToken;
	}
	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}
	public AccessToken getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}


}
