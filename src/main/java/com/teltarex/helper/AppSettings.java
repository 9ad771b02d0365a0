/*
 * Groups seven public string constants, each prefixed "pref_", so settings code can refer to an
 * entry by a shared name instead of repeating the literal; each value must stay distinct, or two
 * entries would share one key.
 */
package com.teltarex.helper;

/**
 * This class contains the shared preference keys used in settings screen
 */

public class AppSettings {

	public static final String SETTING_NOTIFY_ON_WALL_MESSAGE="pref_notify_wall";
	
	public static final String SETTING_NOTIFY_ON_ROSTER_MESSAGE="pref_notify_roster";

	public static final String SETTING_NOTIFY_ON_COMPANY_MESSAGE="pref_notify_company";
	
	public static final String SETTING_CHANGE_PASSWORD="pref_change_password";
	
	public static final String SETTING_EDIT_PROFILE="pref_edit_profile";
	
	public static final String SETTING_EDIT_AVAILABILITY="pref_edit_availability";
	
	public static final String SETTING_CHANGE_COMPANY="pref_change_company";
	
}
