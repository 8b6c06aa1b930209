/*
 * Builds and posts the persistent recorder control notification with a custom expanded layout. The
 * constructor builds a base notification on the shared channel and stores it and the
 * NotificationManager in static fields. It attaches a RemoteViews panel wired by setListeners.
 * showRecordingState then shows record or stop from Constant.recording and posts the panel under
 * SystemOverlayMenuService.NOTIFICATION_ID. Each new panel replaces the static fields and the
 * posted notification.
 */
package com.ElbeRel.VBRecorderScreenRecorder.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.ElbeRel.VBRecorderScreenRecorder.Constant;
import com.ElbeRel.VBRecorderScreenRecorder.Main2Activity;
import com.ElbeRel.VBRecorderScreenRecorder.R;
import com.ElbeRel.VBRecorderScreenRecorder.SystemOverlayMenuService;

public class NotificationPanel {

    /**
     * Static and reassigned by every constructor, so it refers to the most recently built panel.
     */
    public static Notification notification;
    public static NotificationManager nManager;
    boolean runcheck = false;
    Runnable note;
    Handler handler;
    private RemoteViews remoteView;
    private Context parent;

    public NotificationPanel(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        parent = context;
        Notification.Builder mBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(context, NotificationHelper.getInstance().createNotificationChannel(context));
        } else {
            mBuilder = new Notification.Builder(context);
        }

        mBuilder.setSmallIcon(R.mipmap.icon1).setLargeIcon(icon)
                .setAutoCancel(true).setContentTitle("Screen Recorder");
        notification = mBuilder.build();

        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);
        setListeners(context, remoteView);
        // bigContentView is used only when the notification is expanded. The collapsed form shows
        // the builder's title and icons.
        notification.bigContentView = remoteView;
        showRecordingState();
    }


    /**
     * Gives a panel layout its click intents: stop sends the play action, record the record action,
     * view opens Main2Activity on its first tab.
     */
    public static void setListeners(Context parent, RemoteViews view) {
        Intent btn_PlayPause = new Intent("com.ElbeRel.VBRecorderScreenRecorder.play");
        // Request codes 100 and 101 and the different actions keep the stop and record broadcasts
        // as separate PendingIntents.
        PendingIntent btn_play1 = PendingIntent.getBroadcast(parent, 100, btn_PlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.stop, btn_play1);

        Intent btn_Start = new Intent("com.ElbeRel.VBRecorderScreenRecorder.record");
        PendingIntent btn_Start1 = PendingIntent.getBroadcast(parent, 101,
                btn_Start, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.record, btn_Start1);

        Intent notificationIntent = new Intent(parent, Main2Activity.class);
        notificationIntent.putExtra("Tab", 0);
        // With SINGLE_TOP, an existing Main2Activity on top receives the intent through
        // onNewIntent instead of a new instance being started.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        view.setOnClickPendingIntent(R.id.view,
                PendingIntent.getActivity(parent, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

    }

    public void notificationCancel() {
        // cancelAll also removes every other notification this app posted, including those from
        // NotificationHelper.
        nManager.cancel(SystemOverlayMenuService.NOTIFICATION_ID);
        nManager.cancelAll();

    }

    private void showRecordingState() {

        // Constant.recording is read once here, in the constructor, so the panel shows the state
        // at the time it was built.
        if (Constant.recording) {
            remoteView.setTextViewText(R.id.textSongName, "recording");
            remoteView.setViewVisibility(R.id.record, View.GONE);
            remoteView.setViewVisibility(R.id.stop, View.VISIBLE);
        } else {
            remoteView.setTextViewText(R.id.textSongName, "Stop");
            remoteView.setViewVisibility(R.id.record, View.VISIBLE);
            remoteView.setViewVisibility(R.id.stop, View.GONE);
        }


        // FLAG_NO_CLEAR keeps the panel from being removed by "clear all". It is set after build,
        // so it is added to the flags the builder produced.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, notification);

    }

}
