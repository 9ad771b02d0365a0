/*
 * Calls GCM.init with the received context on every broadcast, and prints and swallows any
 * exception so the receiver always returns normally.
 */
package com.teltarex.gcmservices;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receiver that (re)initialises GCM registration.
 */
public class GCMRegisterUpdate extends WakefulBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            GCM.init(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
