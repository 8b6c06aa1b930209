/*
 * A lazily created singleton that posts notifications which open a recorded file. showNotification
 * wraps the file in a FileProvider content URI under the package name plus ".myfileprovider". It
 * puts that URI in an ACTION_VIEW intent with a read grant and makes it the notification's tap
 * action. On Android O and later it first makes sure the shared "ScreenRecord" channel exists. It
 * posts under the caller's id, so reusing an id replaces the earlier notification.
 */
package com.ElbeRel.VBRecorderScreenRecorder.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.ElbeRel.VBRecorderScreenRecorder.R;

import java.io.File;

public class NotificationHelper {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static NotificationHelper notificationHelper;

    private NotificationHelper() {

    }

    public static NotificationHelper getInstance() {
        if (notificationHelper == null)
            notificationHelper = new NotificationHelper();

        return notificationHelper;
    }

    /**
     * Channel id "ScreenRecord" is also used by NotificationPanel. Creating a channel whose id
     * already exists is allowed and keeps the user's settings for it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public String createNotificationChannel(Context mContext) {
        String channelId = "ScreenRecord";
        String channelName = "Screen Record";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLightColor(Color.BLUE);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * msg becomes the ticker, tit the body text and type the MIME type used to choose a viewer. id
     * is the notification id, so posting with the same id again replaces the notification.
     */
    public void showNotification(Context context, File file, String msg, String tit, String type, int id) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        Notification.Builder mBuilder;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // getUriForFile throws IllegalArgumentException if file lies outside the paths configured
        // for that provider authority.
        Uri data = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".myfileprovider", file);
        // Grants the activity that handles the intent read access to the content URI, which it
        // could not open otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, type);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent but refreshes its intent. Matching
        // compares data and type, so different files get separate tap actions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On O and later a notification without a valid channel is not shown, so the channel
            // is created before building.
            mBuilder = new Notification.Builder(context, createNotificationChannel(context));
        } else {
            mBuilder = new Notification.Builder(context);
        }

        mBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(tit)
                .setTicker(msg).setSmallIcon(R.mipmap.icon1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        // Scales the launcher bitmap to 128 by 128 pixels without filtering. Auto-cancel removes
        // the notification once it is tapped.
        mBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        updateNotification(context, mBuilder.build(), id);

    }

    private void updateNotification(Context context, Notification notification, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
