package com.teltarex.generic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide state and helpers: fonts, the login preferences, hashing, display formats and the
 * image crop request.
 */
public class Commons {

	private static final String TAG = "Commons";

	// Holds the login state: email, password, empid, lastCompanyLogin, isUserLoggerIn,
	// registration_id and appVersion.
	private static final String PREFS_FILE = "com.teltarex.mobiroster.PREFERENCES";

	// Request code under which the crop result comes back to the calling activity.
	private static final int REQUEST_CROP = 2;

	// The screen shown in MainActivity's container.
	public static Fragment gotoFragment;

	// Whether a screen's overlay dialog is showing; Back then hides it.
	public static boolean isOverlayOn = false;

	// Set when the user chooses to continue without the optional update.
	public static boolean overrideAppUpdate = false;

	// The app's versionName, set by SplashActivity.
	public static String VERSION = "";

	public static Typeface getTypefaceRegular(Context context) {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}

	public static Typeface getTypefaceLight(Context context) {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public static Typeface getTypefaceBold(Context context) {
		return Typeface.create("sans-serif", Typeface.BOLD);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}

	/**
	 * Forgets the stored login, so the next init sends no credentials.
	 */
	public static void clearCache(Context context) {
		getEditor(context)
				.remove("email")
				.remove("password")
				.remove("isUserLoggerIn")
				.commit();
	}

	public static boolean isLoggedIn(Context context) {
		return getSharedPreferences(context).getBoolean("isUserLoggerIn", false);
	}

	public static String getMD5Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 1234.5 gives "$1,234.50"; -5 gives "-$5.00".
	 */
	public static String moneyFormat(double amount) {
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		String text = "$" + format.format(Math.abs(amount));
		return amount < 0 && !text.equals("$0.00") ? "-" + text : text;
	}

	/**
	 * Decimal hours, e.g. 7.5 gives "7.50 hrs".
	 */
	public static String hoursFormat(double hours) {
		return String.format(Locale.US, "%.2f hrs", hours);
	}

	/**
	 * Decimal hours as hours and minutes, e.g. 7.5 gives "7h 30m", -1.25 gives "-1h 15m".
	 */
	public static String getFormattedTime(double hours) {
		long minutes = Math.round(Math.abs(hours) * 60);
		String text = (minutes / 60) + "h " + (minutes % 60) + "m";
		return hours < 0 && minutes > 0 ? "-" + text : text;
	}

	/**
	 * The text with the given Typeface style (e.g. Typeface.BOLD) from start to the end.
	 */
	public static SpannableString getFormattedString(String text, int start, int style) {
		SpannableString spannable = new SpannableString(text);
		if (start >= 0 && start < text.length())
			spannable.setSpan(new StyleSpan(style), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Time zone ids for a spinner; index 0 is the prompt.
	 */
	public static String[] readTimeZones(Context context) {
		String[] ids = TimeZone.getAvailableIDs();
		String[] zones = new String[ids.length + 1];
		zones[0] = "Select time zone";
		System.arraycopy(ids, 0, zones, 1, ids.length);
		return zones;
	}

	/**
	 * Starts the platform crop activity on the image. The bitmap comes back to the activity's
	 * onActivityResult under request code 2 in the "data" extra. Target 0 is a staff photo, 1 the
	 * company logo, 2 the admin's photo; all are cropped square.
	 */
	public static void cropImage(Context context, int target, Uri uri) {
		int size = (target == 1) ? 500 : 400;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		try {
			((Activity) context).startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "No crop activity: " + e.getMessage());
		}
	}
}
