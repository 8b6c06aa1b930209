/*
 * Every broadcast rebuilds the panel from R.layout.notification before acting on it. A key-down of
 * the headset hook or media play key, and the play action, share the same path. That path calls
 * Constant.playcontrol, sets the panel text to "Stop", shows record and hides stop, then sends
 * "alpha". The record action only forwards a broadcast: "notificationStart" when
 * SystemOverlayMenuService has no media projection, otherwise "notificationrecord".
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationPanel;

/**
 * Handles media buttons and the notification's play and record actions. Panel updates rebuild
 * RemoteViews and repost notification 111 through NotificationPanel's shared notification and manager.
 */
public class NotificationBroadcast extends BroadcastReceiver
{
    RemoteViews remoteViews;
    Handler handler;
    Context context;

    @SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        handler = new Handler();
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        // A new RemoteViews starts from the bare layout, so it goes through
        // NotificationPanel.setListeners before any change or repost.
        NotificationPanel.setListeners(context, remoteViews);

        if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON"))
        {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // A key press arrives as a down and an up event. Acting on the down only keeps one
            // press from firing twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Keys other than headset hook and play fall out of the switch with no effect.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Constant.playcontrol();
                    remoteViews.setTextViewText(R.id.textSongName, "Stop");
                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                    // Reposting with the same id 111 updates the visible notification in place. With
                    // the notification setting off no panel was posted, so there is none to update.
                    if (NotificationPanel.notification != null) {
                        NotificationPanel.notification.bigContentView = remoteViews;
                        NotificationPanel.nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, NotificationPanel.notification);
                    }
                    context.sendBroadcast(new Intent("alpha"));
                    break;
            }
        }
        else if (intent.getAction().equals("com.ElbeRel.VBRecorderScreenRecorder.play"))
        {
            Constant.playcontrol();
            remoteViews.setTextViewText(R.id.textSongName, "Stop");
            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.stop, View.GONE);
            if (NotificationPanel.notification != null) {
                NotificationPanel.notification.bigContentView = remoteViews;
                NotificationPanel.nManager.notify(SystemOverlayMenuService.NOTIFICATION_ID, NotificationPanel.notification);
            }
            // "alpha" has the service post the "Video Recorded" notification.
            context.sendBroadcast(new Intent("alpha"));

        }else if(intent.getAction().equals("com.ElbeRel.VBRecorderScreenRecorder.record"))
        {
            // A null projection means the service holds no media projection, so the start
            // broadcast is sent instead of the record one.
            if(SystemOverlayMenuService.mediaprojection == null)
                context.sendBroadcast(new Intent("notificationStart"));
            else
            {
                context.sendBroadcast(new Intent("notificationrecord"));
            }
        }
    }




    public String ComponentName() {
        return getClass().getName();
    }
    /**
     * Compares the given class name with each running service's component class name and returns
     * true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
