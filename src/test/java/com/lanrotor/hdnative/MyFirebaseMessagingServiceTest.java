/*
 * Feeds data-only push messages to the messaging service and checks what it posts. receive turns
 * key/value pairs into a RemoteMessage for onMessageReceived, and posted and channel read back
 * notification 1 and the channel it used. setLocalHour moves the default time zone so sound and
 * vibration can be tested by wall-clock hour, and restoreTimeZone puts the zone back after every
 * test.
 */
package com.lanrotor.hdnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import honeydew.com.hdutil.HDUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Captured when JUnit builds the instance for a test, before setLocalHour runs, so the restore
     * returns to the zone in force beforehand.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void messagePostsNotificationThatOpensTheGame() {
        receive("title", "Hi", "alert", "Come back", "packageName", packageName());

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(1, shadowOf(notifications).size());
        // With no sound or vibrate keys the message is expected on this channel.
        assertEquals("channel-01-mute", notification.getChannelId());
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Icon.TYPE_BITMAP, notification.getSmallIcon().getType());
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification must start HDUtil, the game's launcher activity.
        assertEquals(HDUtil.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutLaunchableAppOrItsIconsPostsNothing() {
        // A blank package name and one that is not installed must both post nothing.
        receive("title", "Hi", "alert", "Come back", "packageName", "");
        receive("title", "Hi", "alert", "Come back", "packageName", "com.example.absent");

        // Gives a second package a launcher activity, so the third message names an app that can
        // be launched, and still nothing may be posted for it.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, launcher);
        receive("title", "Hi", "alert", "Come back", "packageName", "com.example.other");

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void soundAndVibrationFollowFlagsInDaytimeOnly() {
        setLocalHour(12);
        // At noon, sound "1" must give a sound on both the notification and its channel, and
        // vibrate "0" must give no vibration.
        receive("packageName", packageName(), "sound", "1", "vibrate", "0");
        assertNotNull(posted().sound);
        assertNull(posted().vibrate);
        assertNotNull(channel().getSound());
        assertFalse(channel().shouldVibrate());

        // Without a sound key, sound still stays on at noon, and vibrate "1" turns vibration on.
        receive("packageName", packageName(), "vibrate", "1");
        assertNotNull(posted().sound);
        assertNotNull(posted().vibrate);
        assertNotNull(channel().getSound());
        assertTrue(channel().shouldVibrate());

        // At 3 o'clock with no flags, neither notification nor channel may carry sound or
        // vibration.
        setLocalHour(3);
        receive("packageName", packageName());
        assertNull(posted().sound);
        assertNull(posted().vibrate);
        assertNull(channel().getSound());
        assertFalse(channel().shouldVibrate());
    }

    @Test
    public void callbackReachesTheRunningGame() {
        // Starts the game activity first, so a running game is there to receive callbacks.
        Robolectric.buildActivity(HDUtil.class).setup();

        // An empty callback method must send nothing to the game.
        receive("packageName", packageName(), "cbclass", "GameManager", "cbmethod", "");
        // Runs work queued on the main thread so any callback has reached the log before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        receive("packageName", packageName(), "cbclass", "GameManager", "cbmethod", "OnPush");
        shadowOf(Looper.getMainLooper()).idle();
        // The logged form is object.method(argument), so this shows an empty argument.
        assertEquals("GameManager.OnPush()", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    /**
     * Takes alternating keys and values; an odd count throws at keysAndValues[i + 1].
     */
    private void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2)
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(message.build());
    }

    private Notification posted() {
        return shadowOf(notifications).getNotification(1);
    }

    private NotificationChannel channel() {
        // Looks up the channel by the posted notification's id, so the checked settings belong to
        // the channel it actually used.
        return notifications.getNotificationChannel(posted().getChannelId());
    }

    private static String packageName() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    // Picks a time zone in which the wall clock now shows the given hour.
    private static void setLocalHour(int hour) {
        // Example: UTC hour 20 and wanted hour 3 give an offset of -17, formatted by %+03d as
        // "GMT-17:00", where the clock reads 20 - 17 = 3.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utcHour)));
    }
}
