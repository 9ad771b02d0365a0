/*
 * Registers the device with Google Cloud Messaging and passes the resulting registration id to the
 * app's server. init puts the context and preferences in static fields. When the login flag allows
 * it and Play Services is present, init reads any saved id and then starts a background
 * registration. A non-empty id from that registration starts a second background task, which posts
 * the id with the company and employee ids to the server; the first task then saves the id with
 * the current app version code. Both tasks read the shared static fields, which stay unset until
 * init runs.
 */
package com.teltarex.gcmservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltarex.data.Company;
import com.teltarex.data.Employee;
import com.teltarex.generic.Commons;
import com.teltarex.generic.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GCM {
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference key for the saved registration id, written by storeRegistrationId and read by
     * getRegistrationId.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Preference key for the version code saved with the id, so a later app update can be told
     * apart from the version that registered.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";


    /**
     * Passed to GoogleCloudMessaging.register as the sender the device registers for.
     */
    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String TAG = "GCM";


    /**
     * Static state shared by every method and both background tasks; prefs and context are null
     * until init has run.
     */
    static GoogleCloudMessaging gcm;
    static Context context;
    static String regid;
    static SharedPreferences prefs;

    AtomicInteger msgId = new AtomicInteger();

    public GCM() {
    }

    public static void init(Context c) {


        context = c;
        // Later reads and writes of the registration id and app version go through these
        // preferences.
        prefs = Commons.getSharedPreferences(context);

        // A missing flag reads as true, so registration runs unless the flag was saved as false.
        if (prefs.getBoolean("isUserLoggerIn", true)) {

            // Check device for Play Services APK. If check succeeds, proceed with
            // GCM registration.


            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(context);
                // regid now holds the saved id, or "" when none is saved or the app version
                // changed.
                regid = getRegistrationId(context);
                // Runs whether or not a saved id was found; when registration returns, the new id
                // replaces regid.
                registerInBackground();
            } else {
                Log.i(TAG, "No valid Google Play Services APK found.");
            }

        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private static boolean checkPlayServices() {
        // Only ConnectionResult.SUCCESS counts as available; every other result code makes init
        // skip registration.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the saved id only when it is non-empty and was saved under the current version code,
     * and "" otherwise. For example, an id saved at version 5 returns "" once the app runs as
     * version 6.
     */
    private static String getRegistrationId(Context context) {

        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        } else
            Log.i(TAG, "Registration found.");

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The saved version defaults to Integer.MIN_VALUE when absent, so an id saved without a
        // version code does not match a normal current version.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Reads the version code of this app's own package; the checked NameNotFoundException is
        // rethrown unchecked, so callers need not handle it.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground() {

        Log.d(TAG, "Registration method called");

        // register is a blocking network call, so it runs in doInBackground off the main thread.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Gets the messaging instance here when init has not set it.
                if (gcm == null) gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    Log.d(TAG, "Registering GCM id..");
                    // On IOException regid is not reassigned and keeps its earlier value, either
                    // the saved id or "".
                    regid = gcm.register(SENDER_ID);

                } catch (IOException ex) {

                    ex.printStackTrace();
                }

                Log.d(TAG, "Device registered");


                if (!regid.isEmpty() && regid != null) {
                    // sendRegistrationIdToBackend takes no argument and reads the static regid, so
                    // regid must be set first. It only starts its own task, so the id is saved
                    // without waiting for the server.
                    sendRegistrationIdToBackend();
                    storeRegistrationId(context, regid);
                }
                return null;
            }

        };

        // The null arguments fill doInBackground's unused Void parameters.
        asyncTask.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regid   registration ID
     */
    private static void storeRegistrationId(Context context, String regid) {

        // Saving the current version code with the id lets getRegistrationId treat the id as stale
        // after an app update.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regid);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes the preferences synchronously, which suits this background thread.
        editor.commit();

    }


    /**
     * Posts regid with the company and employee ids to the app's server from a background task.
     */
    private static void sendRegistrationIdToBackend() {


        Log.d(TAG, "Sending regid to backend");
        AsyncTask<Void, Object, JSONObject> hr = new AsyncTask<Void, Object, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject j = null;
                // Without both Company.self and Employee.self nothing is posted and the task
                // returns null.
                if (Company.self != null && Employee.self != null) {
                    List<NameValuePair> webParams = new ArrayList<NameValuePair>(1);
                    webParams.add(new BasicNameValuePair("mode", "pushid_registration"));
                    webParams.add(new BasicNameValuePair("company_id", Company.self.id));
                    webParams.add(new BasicNameValuePair("empid", Employee.self.getEmpid()));
                    webParams.add(new BasicNameValuePair("pushid", regid));
                    webParams.add(new BasicNameValuePair("device_type", "1"));
                    j = Server.makeHttpRequest(webParams,false);
                }

                return j;
            }

            // The server reply is not examined; only completion is logged.
            protected void onPostExecute(JSONObject j) {
                Log.d(TAG, "Finished Async server request");
            }
        };

        hr.execute(null, null, null);

    }




}
