/*
 * Logs the current FCM registration token each time Firebase reports that it was refreshed, so the
 * token can be read from logcat.
 */
package com.lanrotor.hdnative;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("HoenydewGames", "FCM token: " +refreshedToken);
    }
}
