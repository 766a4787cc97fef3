/*
 * Shared keys and codes: preference key names, status codes passed to the web socket listener, and
 * server selector values.
 */
package com.syvovik.queqboard.services;

public class Constant {
	
	// Define preference
	public static final String PREF_SERVER					= "PREF_SERVER";
	/**
	 * Each preference key's value is the same text as its constant name, so stored entries can be
	 * matched by that name.
	 */
	public static final String PREF_TOKEN 					= "PREF_TOKEN";
	public static final String PREF_BOARDTOKEN 				= "PREF_BOARDTOKEN";
	public static final String PREF_LANGUAGE 				= "PREF_LANGUAGE";
	public static final String PREF_OLDVERSION				= "PREF_OLDVERSION";
	public static final String LANGUAGE_CODE				= "LANGUAGE_CODE";
	public static final String LANGUAGE_NAME				= "LANGUAGE_NAME";
	public static final String PREF_CHECK					= "PREF_CHECK";
	public static final String PREF_FIRSTTIME_INAPP			= "PREF_FIRSTTIME_INAPP";
	public static final String PREF_USERNAME				= "PREF_USERNAME";
	public static final String PREF_USERTYPE				= "PREF_USERTYPE";
	public static final String PREF_LOCATIONNAME			= "PREF_LOCATIONNAME";
	public static final String PREF_QUEUELINELIST			= "PREF_QUEUELINELIST";
	public static final String PREF_PRINTTEXT				= "PREF_PRINTTEXT";
	public static final String PREF_LAST_QUEUE				= "PREF_LAST_QUEUE";
	public static final String PREF_CONFIG_SCREEN			= "PREF_CONFIG_SCREEN";
	public static final String PREF_CONFIG_DATA				= "PREF_CONFIG_DATA";
	
	//Socket configfile status
	public static final int STATUS_ERROR					= -1;
	/**
	 * Positive codes tell the listener which socket message changed stored state: 1 for a cleared
	 * board, 2 for a replaced board, and 3 for a new announcement. STATUS_ERROR is sent on
	 * disconnect.
	 */
	public static final int STATUS_BLANK					= 1;
	public static final int STATUS_SHOW_QUEUES				= 2;
	public static final int STATUS_ANNOUNCE					= 3;
	//choose server production / demo
	public static final int SERVER_DEMO				= 0;
	public static final int SERVER_PRODUCTION		= 1;
}
