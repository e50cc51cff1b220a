/*
 * Posts a notification with one of three randomly chosen texts each time its broadcast arrives. It
 * then asks the version manager whether the app needs an update and, if so, posts a second
 * notification under its own ID. Both notifications share the scaled large icon, the default
 * notification sound, the timestamp, the vibration pattern and a PendingIntent that opens
 * SplashActivity. These are held in final locals so the asynchronous update callback can reuse
 * them.
 */
package com.zalrodor.zalrodor.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.VersionManager;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.SplashActivity;

import java.util.Random;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    /**
     * The two IDs differ, so the update notice appears beside the regular one; posting again with
     * the same ID replaces the earlier notification instead of adding a new one.
     */
    final int notificationId = 1234;
    final int updateNotificationId = 5678;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final long timestamp = System.currentTimeMillis();

        final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntent = new Intent(context, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing SplashActivity instance when
        // the notification is tapped.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT with request code 0 makes repeated broadcasts reuse one
        // PendingIntent, with its extras refreshed, instead of creating a new one each time.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Converts 64 density units to pixels using the horizontal density: with xdpi 320 this
        // gives 320 / 160 * 64 = 128, which rounds to a 128 px square.
        final float tmp = (context.getResources().getDisplayMetrics().xdpi / 160) * 64;
        final int sizeOfIcon = Math.round(tmp);

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_circle);
        final Bitmap largeIcon = Bitmap.createScaledBitmap(bm, sizeOfIcon, sizeOfIcon, false);

        // createScaledBitmap can return the source bitmap itself when its size already matches, so
        // the original is recycled only when it is a different object.
        if (bm != largeIcon)
            bm.recycle();

        final int[] notificationTextArray = {R.string.notification_text, R.string.notification_text2, R.string.notification_text3};
        // nextInt(3) yields 0, 1 or 2, so each of the three texts is equally likely.
        final String text = context.getString(notificationTextArray[new Random().nextInt(notificationTextArray.length)]);

        // The vibration values alternate wait and buzz durations in milliseconds: wait 1 s, buzz 1
        // s, wait 1 s, buzz 1 s, wait 1 s.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_outline)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(text)
                        .setSound(alarmSound)
                        .setAutoCancel(true)
                        .setWhen(timestamp)
                        .setContentIntent(contentIntent)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        mNotifyMgr.notify(notificationId, mBuilder.build());


        // The update check starts after the main notification is posted, so that notification
        // appears whatever the check returns; a failed check posts nothing more.
        Managers.getVersionManager().appNeedsUpdate(new VersionManager.AppNeedsUpdateResponseListener() {
            @Override
            public void onAppNeedsUpdateResponseListenerSuccess(boolean needsUpdate) {
                if (needsUpdate) {
                    NotificationCompat.Builder updateNotificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.logo_outline)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.notification_text_update))
                            .setSound(alarmSound)
                            .setAutoCancel(true)
                            .setWhen(timestamp)
                            .setContentIntent(contentIntent)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                    mNotifyMgr.notify(updateNotificationId, updateNotificationBuilder.build());
                }
            }

            @Override
            public void onAppNeedsUpdateResponseListenerFailure(String errorMsg) {

            }
        });
    }
}
