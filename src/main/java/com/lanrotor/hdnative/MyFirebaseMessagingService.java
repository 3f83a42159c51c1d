/*
 * Turns each incoming FCM data message into a system notification that opens the app named by its
 * packageName key, and can then message a Unity object. onMessageReceived stores the sound and
 * vibrate flags in fields and passes the text keys to showNotification. showNotification reads
 * those fields, builds a channel (Android O and later) and a builder, loads icons from the target
 * app's resources, and posts. Sound and vibration apply only from 9:00 to 22:59 local time. The
 * Unity callback runs only after a post, and only when both callback names are non-empty.
 */
package com.lanrotor.hdnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String message;
    String title;

    /**
     * These are instance fields, so a message that lacks a key keeps the value set by an earlier
     * message.
     */
    boolean sound = false;
    boolean vibrate = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Any non-zero integer turns the flag on: "2" gives true and "0" gives false. A
        // non-numeric value makes parseInt throw NumberFormatException.
        if (remoteMessage.getData().containsKey("sound") ) {
            sound = Integer.parseInt(remoteMessage.getData().get("sound")) != 0;
        }

        if (remoteMessage.getData().containsKey("vibrate") ) {
            vibrate = Integer.parseInt(remoteMessage.getData().get("vibrate")) != 0;
        }


        // Missing keys arrive as null. The title and alert may stay null, while packageName and
        // the callback names are checked inside.
        showNotification(
                remoteMessage.getData().get("title"),
                remoteMessage.getData().get("alert"),
                remoteMessage.getData().get("packageName"),
                remoteMessage.getData().get("cbclass"),
                remoteMessage.getData().get("cbmethod")
        );

    }


    /**
     * Returns without posting when there is no launch target or an icon resource is missing.
     * Otherwise it posts under a fixed id and then sends the optional Unity message.
     */
    private void showNotification(String title, String message, String PackageName, final String CallbackClass, final String CallbackMethod) {


        // Without a package name, or an installed app that it launches, there is no launch target,
        // so no notification is shown.
        if (PackageName == null || PackageName.isEmpty()) return;
        Intent resultIntent = getPackageManager().getLaunchIntentForPackage(PackageName);
        if (resultIntent == null) return;

        //to take the user to a particular in the activity we set up a flag
        //flags setting will continue the same activity rather than creating a new one
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //set the result intent to pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        //create notification manager
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //create builder
        Notification.Builder nBuilder;

        // Every post uses id 1, so a new push replaces the notification still shown instead of
        // stacking beside it.
        int notificationId = 1;
        String channelId = "channel-01";
        String channelHoneyLabel = "Stealer";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Setup sound on time range "9:00 ~ 22:59 "
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23. So 22:45 (22) counts as daytime, while 23:10 (23) and
        // 8:59 (8) do not.
        boolean daytime = calendar.get(Calendar.HOUR_OF_DAY) >= 9 && calendar.get(Calendar.HOUR_OF_DAY) <= 22;

        // From Android O a channel must exist before the builder can post to it. Its own sound and
        // vibration, fixed once it is made, govern its notifications, so each choice has a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Daytime with sound only gives "channel-01", and daytime with vibrate only gives
            // "channel-01-mute-vibrate". Any night message gives "channel-01-mute".
            channelId += (daytime && sound ? "" : "-mute") + (daytime && vibrate ? "-vibrate" : "");
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelHoneyLabel, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // A new channel plays the default sound unless it is cleared, so muted channels set
            // the sound to null.
            if (!(daytime && sound)) notificationChannel.setSound(null, null);
            // The pattern waits 0 ms, then vibrates for 1000 ms.
            if (daytime && vibrate) notificationChannel.setVibrationPattern(new long[]{0, 1000});
            // Creating a channel whose id already exists keeps its earlier sound and vibration,
            // which is why the flags are encoded in the id.
            notificationManager.createNotificationChannel(notificationChannel);
            nBuilder = new Notification.Builder(this, channelId);
        }
        else {
            nBuilder = new Notification.Builder(this);
        }

        try {
            Resources res = getPackageManager().getResourcesForApplication(PackageName);

            // getIdentifier returns 0 when the target app has no drawable named pushicon, and
            // getDrawable(0) then throws Resources.NotFoundException, which is caught below.
            int resourceId = res.getIdentifier("pushicon", "drawable", PackageName);
            Log.d("HoneydewGames", "honeydewgames resourceId : " + resourceId);
            // The ids come from PackageName's resources and are drawn through them.
            BitmapDrawable smallIconImage = (BitmapDrawable)res.getDrawable(resourceId);

            if (smallIconImage != null) {
                Log.d("HoneydewGames", "resource LoadSuccess");
            } else {
                Log.d("HoneydewGames", "honeydewgames resource Load Failed");
            }


            int AppIconID = res.getIdentifier("app_icon", "drawable", PackageName);
            BitmapDrawable largeIconImage = (BitmapDrawable)res.getDrawable(AppIconID);



            // Icon objects exist only from Android M, so older versions pass the raw id instead.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                nBuilder.setSmallIcon(Icon.createWithBitmap(smallIconImage.getBitmap()));
                nBuilder.setLargeIcon(largeIconImage.getBitmap());

                nBuilder.setColor(Color.BLUE);
            } else {
                nBuilder.setSmallIcon(resourceId);
                nBuilder.setLargeIcon(largeIconImage.getBitmap());

            }
        } catch (PackageManager.NameNotFoundException e) {
            // After logging, execution continues and posts with whatever the builder holds so far.
            Log.d("HoneydewGames", "honeydewgames NameNotFoundException : " + e);
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            // Without its icons the named app's notification can't be posted.
            Log.d("HoneydewGames", "honeydewgames resource Load Failed : " + e);
            return;
        }


        nBuilder.setContentText(message);
        nBuilder.setContentTitle(title);
        nBuilder.setAutoCancel(true);

        nBuilder.setContentIntent(pendingIntent);

        // On O and later the channel already decides sound and vibration, so these builder calls
        // take effect only on older versions.
        if (daytime) {

            if(sound && vibrate) {
                nBuilder.setSound(soundUri);
                nBuilder.setVibrate(new long[]{0, 1000});
            } else if(sound) {
                nBuilder.setSound(soundUri);
            } else if(vibrate) {
                nBuilder.setVibrate(new long[]{0, 1000});
            }

        }

        //build the notification and issues it with notification manager.
        notificationManager.notify(notificationId, nBuilder.build());

        if(CallbackClass == null || CallbackMethod == null) return;
        if(CallbackClass.isEmpty() || CallbackMethod.isEmpty()) return;

        try {

            // currentActivity is null when no Unity activity is running. When one exists, the
            // message is sent on its UI thread.
            if(UnityPlayer.currentActivity != null) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Calls the method named by cbmethod on the object named by cbclass, with
                        // an empty string as its argument.
                        UnityPlayer.UnitySendMessage(CallbackClass, CallbackMethod, "");
                    }
                });
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

}
