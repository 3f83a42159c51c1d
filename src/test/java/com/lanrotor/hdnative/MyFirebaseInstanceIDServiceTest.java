/*
 * Checks that each token refresh on the messaging-token service writes one log line under tag
 * "HoenydewGames" carrying the current push token, so two refreshes give two identical lines.
 */
package com.lanrotor.hdnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshLogsTheToken() {
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        service.onTokenRefresh();
        service.onTokenRefresh();

        // Read after the refreshes; getInstance and getToken keep one token for the process, so it
        // equals the value each refresh logged.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertFalse(token.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HoenydewGames");
        assertEquals(2, logs.size());
        assertEquals("FCM token: " + token, logs.get(0).msg);
        assertEquals("FCM token: " + token, logs.get(1).msg);
    }
}
