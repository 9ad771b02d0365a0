/*
 * Handles incoming push messages on a worker thread and turns them into notifications or live
 * updates. onHandleIntent acts only for a logged-in user; it sorts intents by GCM message type and
 * hands text to sendNotification. sendNotification parses that text as JSON and branches on its
 * "type" field. Roster and company messages, and wall comments whose wall is not open, go to
 * showNotification when their setting allows. A wall comment for an open wall goes straight to the
 * FragmentWall. showNotification keeps a static count per type, so repeated messages of one type
 * share a single notification that shows the running total.
 */
package com.teltarex.gcmservices;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltarex.data.Company;
import com.teltarex.generic.Commons;
import com.teltarex.helper.AppSettings;
import com.teltarex.mobiroster.FragmentWall;
import com.teltarex.mobiroster.R;
import com.teltarex.mobiroster.SettingsActivity;
import com.teltarex.mobiroster.SplashActivity;
import com.teltarex.mobiroster.WallPostActivity;

import org.json.JSONObject;

public class GCMIntentService extends IntentService {
    /**
     * Counts per notification type: index 0 for wall comments, 1 for roster and 2 for company.
     * Being static, the counts outlive each intent and last as long as the process.
     */
    public static int[] notificationCount = new int[3];
    public static String TAG = "GCMIntentService";
    /**
     * Reloaded on each intent, so sendNotification sees the current notification settings.
     */
    SharedPreferences prefs;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    /**
     * Values of the JSON "type" field; showNotification switches on the same constants to pick the
     * notification id.
     */
    private final static String WALL_COMMENT = "wallcomment";
    private final static String ROSTER = "roster";
    private final static String COMPANY = "company";

    private final static String SIG_LOGOUT = "SIG_LOGOUT";
    private final static String SIG_RESTART = "SIG_RESTART";


    public GCMIntentService() {
        // The name given to the superclass only labels the IntentService worker thread.
        super("YOUR_GCM_PROJECT_NUMBER");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        prefs = getSharedPreferences(SettingsActivity.SETTINGS_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        Log.d(TAG, "Push notification received");
        // When the user is not logged in, the message is dropped and only the wake lock is
        // released.
        if (Commons.isLoggedIn(this)) {

            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                /**
                 * Filter messages based on message type. Since it is likely that
                 * GCM will be extended in the future with new message types, just
                 * ignore any message types you're not interested in, or that
                 * you don't recognize.
                 */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                        .equals(messageType)) {
                    sendNotification("Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                    sendNotification("Deleted messages on server: "
                            + extras.toString());
                    // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {
                    // Post notification of received message.
                    String msg = intent.getStringExtra("msg");

                    // The "msg" extra carries the JSON text that sendNotification parses.
                    sendNotification(msg);

                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Parse the JSON message and post a notification for it, depending on its type.
    private void sendNotification(String msg) {
        Log.d(TAG, "Sending notification: " + msg);
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        try {
            // A parse failure or a missing key (getString throws JSONException) ends in the outer
            // catch, so the message is dropped with no notification.
            JSONObject j = new JSONObject(msg);

            String type = j.getString("type");

            // A type matching no case does nothing.
            switch (type) {

                case ROSTER:
                    // Each per-type setting defaults to true, so notifications show until the user
                    // turns them off.
                    if (prefs.getBoolean(AppSettings.SETTING_NOTIFY_ON_ROSTER_MESSAGE, true)) {

                        // The notification opens SplashActivity with extras that send it to the
                        // rosters of the given company.
                        Intent rosterIntent = new Intent(this, SplashActivity.class);
                        rosterIntent.putExtra("gotoRosters", true);
                        rosterIntent.putExtra("company_id", j.getString("company_id"));
                        showNotification(rosterIntent, type, j.getString("message"));

                    }
                    break;

                case SIG_RESTART:


                    break;

                case SIG_LOGOUT:


                    break;

                case COMPANY:
                    if (prefs.getBoolean(AppSettings.SETTING_NOTIFY_ON_COMPANY_MESSAGE, true)) {

                        // Company messages open the same roster destination as roster messages.
                        Intent i = new Intent(GCMIntentService.this, SplashActivity.class);

                        i.putExtra("gotoRosters", true);
                        i.putExtra("company_id", j.getString("company_id"));
                        showNotification(i, type, j.getString("message"));
                    }
                    break;

                case WALL_COMMENT:
                    Log.i(TAG, "Wall stuff");
                    // A comment for the thread open in WallPostActivity goes straight to the
                    // fragment. The cast here sits outside the inner try, so any exception reaches
                    // the outer catch and posts no notification.
                    if (WallPostActivity.isActive && j.getString("parentId").equals(WallPostActivity.parentId)) {
                        Log.i(TAG, "Wall : Thread Open");
                        ((FragmentWall) Commons.gotoFragment).onWallCommentReceived(j);
                    } else {

                        // Any exception here, such as no fragment, a fragment of another type or
                        // one no longer added (its MainActivity has ended), is taken to mean the
                        // wall is closed. The method then falls back to a notification.
                        try {
                            Log.i(TAG, "Wall : Wall Open");
                            if (!Commons.gotoFragment.isAdded()) throw new IllegalStateException("Wall closed");
                            ((FragmentWall) Commons.gotoFragment).onWallCommentReceived(j);
                        } catch (Exception e) {

                            Log.i(TAG, "Wall : Wall closed");

                            // The fallback notification is posted only while the wall setting is
                            // on; otherwise the comment is dropped.
                            if (prefs.getBoolean(AppSettings.SETTING_NOTIFY_ON_WALL_MESSAGE, true)) {

                                Intent wallIntent = new Intent(this, SplashActivity.class);
                                wallIntent.putExtra("gotoWall", true);
                                wallIntent.putExtra("company_id", j.getString("company_id"));
                                wallIntent.putExtra("parentid", j.getString("parentId"));
                                // The text is the sender's name, a colon, then the message, for
                                // example empName "X" with message "hi" gives "X: hi".
                                showNotification(wallIntent, type, j.getString("empName") + ": " + j.getString("message"));
                            }

                        }
                    }


                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void showNotification(Intent intent, String type, String strNotification) {


        // Stays 0 for any other type; this class only calls the method with the three types below.
        int id = 0;

        switch (type) {
            case WALL_COMMENT:
                id = 1;
                // The first wall comment keeps its own text; the second, before the count is
                // reset, raises it to 2 and the text becomes "2 new wall messages".
                notificationCount[0]++;
                if (notificationCount[0] > 1)
                    strNotification = notificationCount[0] + " new wall messages";

                break;
            case ROSTER:
                id = 2;
                notificationCount[1]++;
                if (notificationCount[1] > 1)
                    strNotification = notificationCount[1] + " new roster updates";

                break;
            case COMPANY:
                id = 3;
                notificationCount[2]++;

                // Shows the message text for the first company message and the running total from
                // the second onwards.
                if (notificationCount[2] > 1)
                    strNotification = notificationCount[2] + " new messages from " + Company.self.name;

                break;


        }

        // The notification id is also the request code, so each type has its own PendingIntent to
        // SplashActivity, and FLAG_UPDATE_CURRENT replaces only the extras of that type's one. The
        // flags are added first, as the PendingIntent copies the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_actionbar)
                        .setContentTitle("MobiRoster")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(strNotification))
                        .setContentText(strNotification)
                        .setTicker(strNotification)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_actionbar)).getBitmap())
                        .setDeleteIntent(createOnDismissedIntent(this, id));


        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Each type always uses the same id, so a new notification replaces the earlier one of its
        // type rather than adding another.
        mNotificationManager.notify(id, notification);
    }

    /**
     * Uses the notification id as the request code, so each type has its own broadcast
     * PendingIntent. With flags 0 an existing match is reused as it is; its notificationId extra
     * is already this id.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("notificationId", notificationId);

        return PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, intent, 0);
    }


}
