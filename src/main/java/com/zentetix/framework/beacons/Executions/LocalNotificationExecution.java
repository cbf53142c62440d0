/*
 * Posts a system notification whose title and body come from the executor's alert fields. Tapping
 * it opens the splash activity and dismisses the notification. The notification uses default sound
 * and vibration and a green light that blinks on for 500 ms and off for 500 ms.
 */
package com.zentetix.framework.beacons.Executions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.NotificationCompat;

import com.zentetix.framework.AppSplashActivity;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.beacons.Executor;

import java.util.Random;

public class LocalNotificationExecution extends BaseExecution {
    public LocalNotificationExecution(Executor executor)
    {
        super(executor);
    }

    @Override
    public void execute()
    {
        NotificationManager mNotificationManager = (NotificationManager) executor.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(executor.getContext(), AppSplashActivity.class);
        // A fresh random request code makes each PendingIntent distinct. Without it,
        // FLAG_UPDATE_CURRENT would reuse and overwrite the pending intent of an earlier
        // notification that points at the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(executor.getContext(), new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(executor.getContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(executor.getAlert_title())
                .setContentText(executor.getAlert_body())
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(Color.GREEN, 500, 500)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setGroupSummary(true)
                .setGroup(executor.getAction_id())
                .build();

        // The notification id is derived from the action id. Android replaces an existing
        // notification that has the same id, so if transformStringId maps equal strings to equal
        // ints, a repeat post for one action replaces the earlier one rather than adding another.
        mNotificationManager.notify(Utils.transformStringId(executor.getAction_id()),  notification);
    }
}
