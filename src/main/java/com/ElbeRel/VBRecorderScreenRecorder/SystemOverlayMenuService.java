/*
 * Runs a floating overlay button whose circular menu starts and stops screen recordings, takes
 * screenshots, opens the app's screens and shuts the service down. Every capture path needs the
 * shared static MediaProjection. When it is null, the service opens MainActivity, and for a
 * pending screenshot or recording it registers the screenshotstart receiver for a "ScreenShot" or
 * "Recording" broadcast that finishes the capture. Recording settings come from default
 * SharedPreferences and are reloaded by setValue before each capture. State is shared through
 * static fields (mRecorder, mediaprojection, recording, icheck, startcheck) and through
 * NotificationPanel's static notification, which this class rewrites to show Recording or Stop.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.RemoteControlClient;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationHelper;
import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationPanel;
import com.ElbeRel.VBRecorderScreenRecorder.components.ScreenRecorder;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ImageUtility;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemOverlayMenuService extends Service {
    /**
     * Flags for the one-frame virtual display that takescreenshot mirrors into an ImageReader:
     * content is limited to what the display itself shows, and the display is created as public.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    private static boolean currentVersionSupportLockScreenControls;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Lets the ImageReader listener in takescreenshot act on the first frame only; takescreenshot
     * sets it back to true before each capture.
     */
    public static boolean acheck = true;
    /**
     * Set false when takescreenshot starts and set true again only after the JPEG stream has been
     * flushed and closed.
     */
    public static boolean clickcheck = true;
    FrameLayout.LayoutParams fabIconStarParams;
    NotificationPanel nPanel;
    public static MediaProjectionManager mMediaProjectionManager;
    ImageReader mImageReader;
    /**
     * Shared projection used by every capture path; this class only reads it, stops it or sets it
     * to null, and opens MainActivity whenever a capture finds it null.
     */
    public static MediaProjection mediaprojection;
    /**
     * Non-null from the moment recording() builds a recorder, including during a delayed start,
     * until a stop path sets it back to null; new screenshots and recordings start only while it
     * is null.
     */
    public static ScreenRecorder mRecorder;
    /**
     * Output of the latest capture, video or screenshot. Later notifications and gallery updates
     * use whichever capture was last, so a screenshot replaces the reference to an earlier video.
     */
    File file;
    private ComponentName remoteComponentName;
    /**
     * Set to 1 while a screenshot waits for a projection, to 2 while a recording waits, and back
     * to 0 when a capture broadcast arrives.
     */
    public static int icheck;
    ImageView tcIcon3, tcIcon4;
    SubActionButton tcSub1, tcSub2, tcSub3, tcSub4, tcSub5, tcSub6;
    SubActionButton.Builder tCSubBuilder;
    FrameLayout.LayoutParams blueContentParams;
    //constant values assigned in prefs
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public static int NOTIFICATION_ID = 111;
    public static final String NOTIFY_PAUSE = "com.ElbeRel.VBRecorderScreenRecorder.pause";
    public static final String NOTIFY_PLAY = "com.ElbeRel.VBRecorderScreenRecorder.play";
    // Only this app holds it, so other apps' broadcasts can't reach the receivers registered with it.
    public static final String RECORDER_PERMISSION = "com.ElbeRel.VBRecorderScreenRecorder.permission.RECORDER";
    private FloatingActionButton topCenterButton;
    private FloatingActionMenu topCenterMenu;
    private final IBinder mBinder = new KillBinder(this);
    private NotificationManager mNM;
    private WindowManager mWindowManager;
    /**
     * Raised by the close button just before the menu closes; onMenuClosed checks it to decide
     * whether to stop the service.
     */
    private boolean serviceWillBeDismissed;
    private RemoteControlClient remoteControlClient;
    /**
     * Starts as true; set true when a recorder starts and false when a screen-off or onClickEvent
     * stop ends it. The stop and close buttons act only while it is true.
     */
    public static boolean recording = true;
    /**
     * Static copies of the recording preferences, filled in by onCreate and refreshed by setValue
     * before each capture.
     */
    static int delayv;
    static int resolution;
    static int orientation;
    static int bitrate;
    RemoteViews remoteViews;
    /**
     * True while a capture has been requested and is waiting on MainActivity for a projection;
     * each capture broadcast resets it to false.
     */
    public static boolean startcheck;
    private NotificationBroadcast notificationBroadcast;
    /**
     * recording() overwrites width and height with the chosen video size, while width1 and height1
     * keep the display metrics read in onCreate for screenshots. noticheck 0 enables the panel
     * notification, and screencheck 1 stops a recording when the screen turns off.
     */
    int width, height, width1, height1, navh, mScreenDensity, screencheck, noticheck,
            framerate;
    ImageView fabIconStar;
    WindowManager.LayoutParams params;
    /**
     * Created in onCreate on the service's main thread; it runs the delayed recording start and
     * the screenshot setup, and onDestroy clears anything still queued.
     */
    Handler handler;

    /**
     * Restores the floating button and shows the "video recorded" notification.
     */
    private final BroadcastReceiver changealpha = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            topCenterButton.setAlpha(1f);
            NotificationHelper.getInstance().showNotification(SystemOverlayMenuService.this, file
                    , "Video Recorded", "Video Recorded- Click to preview", "video/mp4", 120);
        }
    };

    /**
     * Finishes a capture that was asked for before a projection existed; the broadcast action
     * chooses a screenshot or a recording. The receiver is registered only on demand and removes
     * itself once the capture has started.
     */
    private final BroadcastReceiver screenshotstart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            startcheck = false;
            SystemOverlayMenuService.icheck = 0;

            // A broadcast that arrives while a recorder already exists is ignored apart from the
            // flag resets above.
            if (mRecorder == null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (mediaprojection == null) {
                        // Still no projection: MainActivity is opened again and the receiver stays
                        // registered, so the next matching broadcast retries.
                        openMainActivity();

                    } else {
                        // Preferences are reloaded first so the capture uses the current bitrate,
                        // resolution, delay and notification settings.
                        setValue();
                        if (action.equals("ScreenShot")) {
                            takescreenshot();
                            // Unregistered so a repeated broadcast cannot start a second capture;
                            // onDestroy tolerates the case where this line was never reached.
                            unregisterReceiver(screenshotstart);
                        } else if (action.equals("Recording")) {
                            recording();
                            unregisterReceiver(screenshotstart);

                        }
                    }
                    // The button stays dimmed while a capture is under way; takescreenshot's
                    // cleanup and the "alpha" broadcast set it back to fully opaque.
                    topCenterButton.setAlpha(0.2f);
                } else {
                    topCenterButton.setAlpha(1f);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Oops!")
                            .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above." +
                                    "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above." +
                                    "Sorry for inconvenience, but you can use our more features.Thank you")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);


                    dialog.show();
                }

            }
        }
    };

    /**
     * Registered for the service's lifetime on "notificationrecord". It runs the same checks as
     * screenshotstart but always records, and it never unregisters itself.
     */
    private final BroadcastReceiver record = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            startcheck = false;
            SystemOverlayMenuService.icheck = 0;

            if (mRecorder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (mediaprojection == null) {
                        openMainActivity();
                    } else {
                        setValue();
                        recording();
                    }

                    topCenterButton.setAlpha(0.2f);
                } else {
                    topCenterButton.setAlpha(1f);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Oops!")
                            .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above." +

                                    "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above." +

                                    "Sorry for inconvenience, but you can use our more features.Thank you")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);


                    dialog.show();
                }

            }
        }
    };

    /**
     * On "notificationStart" it marks a recording as pending (icheck 2), arms screenshotstart for
     * the "Recording" action and opens MainActivity, so that broadcast can finish the recording
     * later.
     */
    private final BroadcastReceiver startActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            startcheck = true;
            SystemOverlayMenuService.icheck = 2;
            registerReceiver(screenshotstart, new IntentFilter("Recording"), RECORDER_PERMISSION, null);

            openMainActivity();

        }
    };

    public SystemOverlayMenuService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder carries a reference to this service, so a bound client can reach the running
        // instance.
        return mBinder;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Handles the panel's play action and the record action; it is the last receiver removed
        // in onDestroy.
        notificationBroadcast = new NotificationBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFY_PLAY);
        intentFilter.addAction("com.ElbeRel.VBRecorderScreenRecorder.record");
        registerReceiver(notificationBroadcast, intentFilter, RECORDER_PERMISSION, null);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification);

        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any panel notification that is still posted under this ID, for example after the
        // system restarts the sticky service.
        mNM.cancel(NOTIFICATION_ID);
        serviceWillBeDismissed = false;
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Size from getSize; the capture code uses the metrics read below instead.
        screenWidth = size.x;
        screenHeight = size.y;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = pref.edit();
        // All receivers registered in onCreate require RECORDER_PERMISSION and are unregistered in
        // onDestroy.
        registerReceiver(changealpha, new IntentFilter("alpha"), RECORDER_PERMISSION, null);
        registerReceiver(record, new IntentFilter("notificationrecord"), RECORDER_PERMISSION, null);
        registerReceiver(startActivity, new IntentFilter("notificationStart"), RECORDER_PERMISSION, null);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // These values are read only here, so a screenshot is always taken at the display size
        // measured when the service was created.
        width1 = width = metrics.widthPixels;
        height1 = height = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
        handler = new Handler();

        // Defaults when nothing is stored: bitrate 10 (passed to the recorder as 10,000,000),
        // frame rate 50, orientation and resolution 0 (portrait 1920×1080), no delay, notification
        // panel on, no stop on screen-off.
        bitrate = pref.getInt("bitrate", 10);
        framerate = pref.getInt("frame", 50);
        orientation = pref.getInt("orientation", 0);
        resolution = pref.getInt("resolution", 0);

        delayv = pref.getInt("delayv", 0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);

        //lock screen controls
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
            // Inside this API-level branch the check against Ice Cream Sandwich always returns
            // true, so the remote control client is always registered here.
            currentVersionSupportLockScreenControls = currentVersionSupportLockScreenControls();
            if (currentVersionSupportLockScreenControls) {
                RegisterRemoteClient();
            }
        }
        // The panel's own layout gets the same button intents as NotificationPanel's.
        NotificationPanel.setListeners(this, remoteViews);


        int actionButtonSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        int actionButtonMargin = getResources().getDimensionPixelOffset(R.dimen.action_button_margin);
        int actionButtonContentSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);
        int actionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        int actionMenuRadius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        int blue_subActionButtonSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int blue_subActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        //blue sub action button
        tCSubBuilder = new SubActionButton.Builder(this);
        // One builder makes all five sub-buttons, so they share the blue background and the layout
        // params set below.
        tCSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_blue_selector));

        //red
        SubActionButton.Builder rCSubBuilder = new SubActionButton.Builder(this);
        rCSubBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_red_selector));

        blueContentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blue_subActionButtonContentMargin, blue_subActionButtonContentMargin,
                blue_subActionButtonContentMargin, blue_subActionButtonContentMargin);

        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(blue_subActionButtonSize, blue_subActionButtonSize);
        tCSubBuilder.setLayoutParams(blueParams);
        rCSubBuilder.setLayoutParams(blueParams);

        // set the content views to the button
        ImageView tcIcon1 = new ImageView(this);
        ImageView tcIcon2 = new ImageView(this);
        tcIcon3 = new ImageView(this);
        tcIcon4 = new ImageView(this);
        ImageView tcIcon6 = new ImageView(this);
        tcIcon1.setImageDrawable(getResources().getDrawable(R.mipmap.view));
        tcIcon2.setImageDrawable(getResources().getDrawable(R.mipmap.screenshot));
        tcIcon3.setImageDrawable(getResources().getDrawable(R.mipmap.recordnotification));
        tcIcon4.setImageDrawable(getResources().getDrawable(R.mipmap.stopnotification));
        tcIcon6.setImageDrawable(getResources().getDrawable(R.mipmap.cross));

        // build the sub buttons
        tcSub1 = tCSubBuilder.setContentView(tcIcon1, blueContentParams).build();
        tcSub2 = tCSubBuilder.setContentView(tcIcon2, blueContentParams).build();
        tcSub3 = tCSubBuilder.setContentView(tcIcon3, blueContentParams).build();
        tcSub4 = tCSubBuilder.setContentView(tcIcon4, blueContentParams).build();
        tcSub6 = tCSubBuilder.setContentView(tcIcon6, blueContentParams).build();

        fabIconStar = new ImageView(this);
        fabIconStar.setImageDrawable(getResources().getDrawable(R.mipmap.pc_action_new_light));

        fabIconStarParams = new FrameLayout.LayoutParams(actionButtonContentSize, actionButtonContentSize);
        fabIconStarParams.setMargins(actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin);

        // System-window layout params let the button float above other apps rather than inside an
        // activity.
        params = FloatingActionButton.Builder.getDefaultSystemWindowParams(this);

        topCenterButton = new FloatingActionButton.Builder(this)
                .setSystemOverlay(true)
                .setContentView(fabIconStar, fabIconStarParams)
                .setBackgroundDrawable(R.drawable.button_action_red_selector)
                .setPosition(FloatingActionButton.POSITION_RIGHT_CENTER)
                .setLayoutParams(params)
                .build();

        // Sub-buttons are added in the order view, screenshot, record, stop, close, and spread
        // over an arc from 90 to 270 degrees around the button on the right edge.
        topCenterMenu = new FloatingActionMenu.Builder(this, true)
                .addSubActionView(tcSub1, tcSub1.getLayoutParams().width, tcSub1.getLayoutParams().height)
                .addSubActionView(tcSub2, tcSub2.getLayoutParams().width, tcSub2.getLayoutParams().height)
                .addSubActionView(tcSub3, tcSub3.getLayoutParams().width, tcSub3.getLayoutParams().height)
                .addSubActionView(tcSub4, tcSub4.getLayoutParams().width, tcSub4.getLayoutParams().height)

                .addSubActionView(tcSub6, tcSub6.getLayoutParams().width, tcSub6.getLayoutParams().height)
                .setRadius(actionMenuRadius)
                .setStartAngle(90)
                .setEndAngle(270)
                .attachTo(topCenterButton)
                .build();

        //its just a trick to close menu When user touch outside
        topCenterMenu.overlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topCenterMenu.close(true);
                topCenterButton.setAlpha(1f);
            }
        });

        //handle menus open/close actions here
        topCenterMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {

                // Rotate the main icon 45 degrees
                fabIconStar.setRotation(0);
                // The icon is reset to 0 degrees and then animated to 45 on open; closing does the
                // reverse, so the icon always ends in a known state even if an animation is cut
                // short.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator.ofPropertyValuesHolder(fabIconStar, pvhR).start();
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                // The service stops only here, after the close animation has finished, and only
                // when the close button raised the flag.
                if (serviceWillBeDismissed) {
                    // after animation to close menu, stop the service
                    mNM.cancelAll();
                    if (mRecorder != null) {
                        mRecorder = null;
                    }
                    if (mMediaProjectionManager != null) {
                        mMediaProjectionManager = null;
                    }
                    serviceWillBeDismissed = false;
                    // Marks "firstime" as true before stopping; onDestroy writes the same value on
                    // API 21 and above.
                    editor.putBoolean("firstime", true).apply();
                    stopSelf();
                }
                // Rotate the main icon back
                fabIconStar.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator.ofPropertyValuesHolder(fabIconStar, pvhR).start();
            }
        });

        // close menu and dismiss service
        tcSub6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An active recording gets the same stop steps as the stop button before the
                // service shuts down.
                if (mRecorder != null) {
                    if (recording) {
                        Constant.playcontrol();
                        NotificationHelper.getInstance().showNotification(SystemOverlayMenuService.this, file
                                , "Video Recorded", "Video Recorded- Click to preview", "video/mp4", 130);
                        // No panel is posted yet while a delayed start is pending.
                        if (noticheck == 0 && NotificationPanel.notification != null) {
                            remoteViews.setTextViewText(R.id.textSongName, "Stop");
                            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.stop, View.GONE);
                            NotificationPanel.notification.bigContentView = remoteViews;

                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                        }
                    }
                }

                // The flag has to be set before close(true), because the onMenuClosed callback
                // that follows reads it to decide whether to call stopSelf.
                serviceWillBeDismissed = true;

                topCenterMenu.close(true);


            }
        });


        // The view button opens Main2Activity, not the MainActivity used to obtain a projection.
        tcSub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                topCenterMenu.close(true);
                topCenterButton.setAlpha(1f);

                startMainActivity();
            }
        });


        // stop
        tcSub4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                topCenterMenu.close(true);
                topCenterButton.setAlpha(1f);
                // Does nothing more unless a recorder exists and the recording flag is true.
                if (mRecorder != null) {
                    if (recording) {
                        Constant.playcontrol();
                        NotificationHelper.getInstance().showNotification(SystemOverlayMenuService.this, file
                                , "Video Recorded", "Video Recorded- Click to preview", "video/mp4", 125);
                        // No panel is posted yet while a delayed start is pending.
                        if (noticheck == 0 && NotificationPanel.notification != null) {
                            remoteViews.setTextViewText(R.id.textSongName, "Stop");
                            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.stop, View.GONE);
                            NotificationPanel.notification.bigContentView = remoteViews;

                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                        }
                    }
                }

            }
        });

        //screen shot
        tcSub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);

                // The button is dimmed at once; on pre-Lollipop devices the dialog branch restores
                // it.
                topCenterButton.setAlpha(0.2f);


                startcheck = true;
                // A screenshot can start only when no recorder exists; during a recording the
                // click just closes the menu.
                if (mRecorder == null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (mediaprojection == null) {
                            startcheck = true;
                            // Marks a screenshot as pending and arms screenshotstart for the
                            // "ScreenShot" action before opening MainActivity to obtain a
                            // projection.
                            SystemOverlayMenuService.icheck = 1;
                            registerReceiver(screenshotstart, new IntentFilter("ScreenShot"), RECORDER_PERMISSION, null);
                            openMainActivity();
                        } else {
                            setValue();
                            takescreenshot();
                        }
                        topCenterButton.setAlpha(0.2f);
                    } else {
                        startcheck = false;
                        topCenterButton.setAlpha(1f);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Oops!")
                                .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above." +
                                        "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above." +
                                        "Sorry for inconvenience, but you can use our more features.Thank you")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.show();
                    }

                }

            }
        });

        //record
        tcSub3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);

                if (mRecorder == null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (mediaprojection == null) {
                            startcheck = true;
                            // Same flow as the screenshot button, but with the "Recording" action
                            // and icheck 2.
                            SystemOverlayMenuService.icheck = 2;
                            registerReceiver(screenshotstart, new IntentFilter("Recording"), RECORDER_PERMISSION, null);
                            openMainActivity();
                        } else {
                            setValue();
                            recording();
                        }
                        topCenterButton.setAlpha(0.2f);
                    } else {
                        startcheck = false;
                        topCenterButton.setAlpha(1f);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Oops!")
                                .setMessage("The Current version of our app screen recording functionality, supports only android version of Lollipop and above." +
                                        "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above." +
                                        "Sorry for inconvenience, but you can use our more features.Thank you")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert);


                        dialog.show();
                    }

                }

            }
        });

        // On API 21 and above, a service created without a projection asks for one right away by
        // opening MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaprojection == null) {
                openMainActivity();
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its setup again.
        return START_STICKY;
    }

    //  To prevent receiver leaked exception while service get destroyed
    @Override
    public void onDestroy() {
        // The menu closes without animation because the service is being destroyed; the button is
        // then removed from the window.
        if (topCenterMenu != null) {
            if (topCenterMenu.isOpen()) {
                topCenterMenu.close(false);
            }
        }
        if (topCenterButton != null) {
            topCenterButton.detach();
        }

        // A delayed recording start still pending must not run once the service is gone.
        handler.removeCallbacksAndMessages(null);
        // Receivers registered in onCreate are removed here; without this the service would leak
        // them when it is destroyed.
        unregisterReceiver(changealpha);
        unregisterReceiver(record);
        unregisterReceiver(startActivity);
        // Still registered when capture was asked for and never granted.
        try {
            unregisterReceiver(screenshotstart);
        } catch (IllegalArgumentException e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editor.putBoolean("firstime", true).apply();
            // The projection is stopped and the recorder quit, and both shared references are
            // cleared so a later instance starts from a clean state.
            if (mediaprojection != null) {
                mediaprojection.stop();
                mediaprojection = null;
            }
            if (mRecorder != null) {
                mRecorder.quit();
                mRecorder = null;
            }
            if (nPanel != null) {
                // Removes the panel notification created by the last recording start, if there was
                // one.
                nPanel.notificationCancel();
            }
        }
        unregisterReceiver(notificationBroadcast);
        super.onDestroy();
    }

    private void openMainActivity() {

        Intent mainActivityIntent = new Intent(SystemOverlayMenuService.this, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);

    }

    /**
     * Returns true on API level 14 and above, and false below it.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }


    @SuppressLint("NewApi")
    private void RegisterRemoteClient() {
        // The media-button target is the NotificationBroadcast component, so lock-screen play and
        // pause events are delivered to that receiver.
        remoteComponentName = new ComponentName(this, new NotificationBroadcast().ComponentName());
        try {
            // The client is built and registered with AudioManager only once; later calls only
            // reapply the transport flags.
            if (remoteControlClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // Only play and pause are offered as lock-screen controls.
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
        } catch (Exception ex) {
        }
    }

    //Video recording
    public void recording() {

        // Without a projection nothing is created and no file is named.
        if (mediaprojection == null) {
            Log.e("@@", "media projection is null");
            return;
        }

        // video size
        if (resolution == 0) {
            width = 1920;
            height = 1080;
        } else if (resolution == 1) {
            width = 1280;
            height = 720;
        } else if (resolution == 2) {
            width = 720;
            height = 480;
        } else {
            width = 640;
            height = 360;
        }

        File videoFolder = AppUtilityMethods.getInstance().getFilePathOfVideo(SystemOverlayMenuService.this);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("hh-mm-ss-a");

        // The file is named from the date and 12-hour time, for example "yyyy-MM-dd-hh-mm-ss-a"
        // followed by ".mp4", in the app's video folder.
        String filename = null;
        String date = simpleDateFormat.format(new Date());
        String time = simpleDateFormat1.format(new Date());
        // The period is added only when the AM/PM marker does not already end in one, so the name
        // never contains "..".
        if (!time.endsWith(".")) {
            time = time + ".";
        }
        filename = "" + date + "-" + time + "mp4";

        file = new File(videoFolder, filename);
        customToast(this, "Recording has started!", 200);

        // create ScreenRecorder: portrait, or landscape for orientation 1
        mRecorder = new ScreenRecorder(orientation == 1 ? width : height, orientation == 1 ? height : width, bitrate * 1000 * 1000, 1, mediaprojection, file.getAbsolutePath(), framerate);


        // Here the fallback is 1, not 0, so with no stored delay the start goes through the
        // delayed branch below: a 1000 ms wait and no countdown toast.
        delayv = pref.getInt("delayv", 1);
        if (delayv == 0) {
            mRecorder.start();

            Constant.recording = true;
            recording = true;

            // Posts the panel in its Recording state, with the record control hidden and the stop
            // control shown.
            if (noticheck == 0) {
                nPanel = new NotificationPanel(SystemOverlayMenuService.this);
                remoteViews.setTextViewText(R.id.textSongName, "Recording");
                remoteViews.setViewVisibility(R.id.record, View.GONE);
                remoteViews.setViewVisibility(R.id.stop, View.VISIBLE);
                NotificationPanel.notification.contentView = remoteViews;
                NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);

            }

            // With the screen-stop option on, a receiver for screen on and off events is
            // registered; only the screen-off event acts.
            if (screencheck == 1) {
                IntentFilter screenintent = new IntentFilter(Intent.ACTION_SCREEN_ON);
                screenintent.addAction(Intent.ACTION_SCREEN_OFF);

                BroadcastReceiver mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            // Ends the recording, clears the shared flags, adds the file to the
                            // gallery, posts the "Video Recorded" notification and flips the panel
                            // to Stop.
                            if (mRecorder != null) {
                                mRecorder.quit();
                                mRecorder = null;
                                Constant.recording = false;
                                recording = false;

                                ImageUtility.getInstance().updateGallery(SystemOverlayMenuService.this, file.getPath());

                                NotificationHelper.getInstance().showNotification(SystemOverlayMenuService.this, file
                                        , "Video Recorded", "Video Recorded- Click to preview", "video/mp4", 115);

                                if (noticheck == 0) {
                                    remoteViews.setTextViewText(R.id.textSongName, "Stop");
                                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                                    NotificationPanel.notification.bigContentView = remoteViews;

                                    NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                                }

                            }
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        }
                    }
                };
                // Registered without a permission, because the screen on and off broadcasts come
                // from the system.
                registerReceiver(mReceiver, screenintent);

            }
        } else {
            // The countdown toast appears only for delays longer than one second.
            if (delayv > 1) {
                customToast(this, "Screen recorder will record in " + delayv + " seconds", 100);
            }
            // The delay preference is in seconds; for example, 3 gives a start after 3000 ms on
            // the main-thread handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A stop during the delay has already dropped the recorder.
                    if (mRecorder == null) {
                        return;
                    }
                    mRecorder.start();
                    Constant.recording = true;
                    recording = true;

                    if (noticheck == 0) {
                        nPanel = new NotificationPanel(SystemOverlayMenuService.this);
                        remoteViews.setTextViewText(R.id.textSongName, "Recording");
                        remoteViews.setViewVisibility(R.id.record, View.GONE);
                        remoteViews.setViewVisibility(R.id.stop, View.VISIBLE);
                        NotificationPanel.notification.contentView = remoteViews;
                        NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                    }
                    if (screencheck == 1) {
                        IntentFilter screenintent = new IntentFilter(Intent.ACTION_SCREEN_ON);
                        screenintent.addAction(Intent.ACTION_SCREEN_OFF);

                        BroadcastReceiver mReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                String action = intent.getAction();

                                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                                    if (mRecorder != null) {
                                        mRecorder.quit();
                                        mRecorder = null;
                                        Constant.recording = false;
                                        recording = false;

                                        ImageUtility.getInstance().updateGallery(SystemOverlayMenuService.this, file.getPath());
                                        NotificationHelper.getInstance().showNotification(SystemOverlayMenuService.this, file
                                                , "Video Recorded", "Video Recorded- Click to preview", "video/*", 110);


                                        if (noticheck == 0) {
                                            remoteViews.setTextViewText(R.id.textSongName, "Stop");
                                            remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                                            remoteViews.setViewVisibility(R.id.stop, View.GONE);
                                            NotificationPanel.notification.bigContentView = remoteViews;

                                            NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);
                                        }

                                    }
                                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                                }
                            }
                        };
                        registerReceiver(mReceiver, screenintent);
                    }

                }
            }, delayv * 1000);
        }


    }

    //screenshot

    public void takescreenshot() {

        // Marks a screenshot as in progress and re-arms the one-frame guard before the delayed
        // setup is posted.
        clickcheck = false;
        acheck = true;
        // The reader, virtual display and listener are created one second after the call, on the
        // handler's thread.
        handler.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {

                File photofile = AppUtilityMethods.getInstance().getFilePathOfPhotos(SystemOverlayMenuService.this);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("hh-mm-ss-a");
                String filename = null;
                String date = simpleDateFormat.format(new Date());
                String time = simpleDateFormat1.format(new Date());
                if (!time.endsWith(".")) {
                    time = time + ".";
                }
                filename = "" + date + "-" + time + "jpg";

                // The shared file field is pointed at the new JPEG, so later "Video Recorded"
                // notifications also use this path.
                file = new File(photofile, filename);
                // The reader matches the display metrics in RGBA_8888 and holds up to two images;
                // it is closed once the first frame is saved.
                mImageReader = ImageReader.newInstance(
                        width1, height1, PixelFormat.RGBA_8888, 2);

                // Mirrors the projected screen into the reader's surface; it is released in the
                // finally block after the first frame.
                final VirtualDisplay display = mediaprojection.createVirtualDisplay("screen-mirror",
                        width1
                        , height1, mScreenDensity, VIRTUAL_DISPLAY_FLAGS,
                        mImageReader.getSurface(), null, null);
                // With a null handler, the callback runs on the looper of the thread that
                // registers it, which here is the main-thread handler.
                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {

                        // The display keeps delivering frames until it is released, so the flag
                        // makes sure only the first one is written to disk.
                        if (acheck) {
                            acheck = false;


                            Image image = null;

                            FileOutputStream fos = null;
                            Bitmap bitmap = null;

                            try {
                                image = mImageReader.acquireLatestImage();
                                if (image != null) {
                                    Image.Plane[] planes = image.getPlanes();
                                    ByteBuffer buffer = planes[0].getBuffer();
                                    int pixelStride = planes[0].getPixelStride();
                                    int rowStride = planes[0].getRowStride();
                                    // Rows can be wider than the image. For example, with width1
                                    // 1080, pixelStride 4 and rowStride 4352: 4352 − 4320 = 32
                                    // bytes, which is 8 extra pixels.
                                    int rowPadding = rowStride - pixelStride * width1;

                                    // create bitmap
                                    bitmap = Bitmap.createBitmap(width1 + rowPadding / pixelStride, height1, Bitmap.Config.ARGB_8888);
                                    bitmap.copyPixelsFromBuffer(buffer);

                                    // crop away the row padding
                                    if (rowPadding / pixelStride > 0) {
                                        // Crops back to the real width when the rows had padding.
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width1, height1);
                                    }

                                    fos = new FileOutputStream(file);
                                    // Saved as JPEG at quality 100, the highest setting.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Cleanup runs whether or not the frame was saved; the image is
                                // closed first so the reader can release its buffer.
                                if (image != null) {
                                    image.close();
                                }
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();

                                        // The gallery update, clickcheck reset, toast and
                                        // "Screenshot Captured" notification happen only after the
                                        // stream has been flushed and closed without error.
                                        ImageUtility.getInstance().updateGallery(SystemOverlayMenuService.this, file.getPath());
                                        SystemOverlayMenuService.clickcheck = true;
                                        customToast(SystemOverlayMenuService.this, "Screen Shot has captured!", 500);
                                        NotificationHelper.getInstance().showNotification(SystemOverlayMenuService.this, file , "Screenshot Captured", "Screenshot captured- Click to preview", "image/*",1010);
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                }

                                if (bitmap != null) {
                                    bitmap.recycle();
                                }

                                // The display is released and the reader closed, so each
                                // screenshot creates and disposes of its own pair, and the overlay
                                // button returns to full opacity.
                                display.release();
                                mImageReader.close();
                                topCenterButton.setAlpha(1f);

                            }
                        }
                    }
                }, null

                );


            }
        }, 1000);
    }

    /*
    show custom toast
    */
    public void customToast(Context context, String value, int duration) {
        // The same value sets the Toast duration and the delay after which the inflated view is
        // hidden.
        final Toast toast = new Toast(context);
        toast.setDuration(duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.custom_layout, null);
        final TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(value);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        view.setVisibility(View.VISIBLE);
        // After duration milliseconds the custom view is set to GONE, whether or not the toast is
        // still showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, duration);
    }

    /**
     * Binder handed out by onBind; its service field gives a bound client the running service
     * instance.
     */
    public class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }

    /**
     * Stops a running recording and refreshes the gallery and panel; unlike the other stop paths,
     * it posts no "Video Recorded" notification.
     */
    public void onClickEvent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (mRecorder != null) {

                mRecorder.quit();
                mRecorder = null;
                Constant.recording = false;
                recording = false;
                // Uses the shared file field, which points at the last capture, so it must hold
                // the video just recorded.
                ImageUtility.getInstance().updateGallery(SystemOverlayMenuService.this, file.getPath());
                if (noticheck == 0) {
                    remoteViews.setTextViewText(R.id.textSongName, "Stop");
                    remoteViews.setViewVisibility(R.id.record, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.stop, View.GONE);
                    NotificationPanel.notification.bigContentView = remoteViews;

                    NotificationPanel.nManager.notify(NOTIFICATION_ID, NotificationPanel.notification);

                }

            }
        } else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(SystemOverlayMenuService.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Oops!")
                    .setMessage("The Current version of our app Screen recording functionality, supports only android version of Lollipop and above." +
                            "To get the recording screen functionality on your device, you have to upgrade your current OS version to lollipop and above." +
                            "Sorry for inconvenience, but you can use our more features.Thank you")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);


            dialog.show();
        }

    }

    /**
     * Reloads every recording preference into the fields that recording() and the screen-stop
     * logic read.
     */
    public void setValue() {
        bitrate = pref.getInt("bitrate", 10);
        framerate = pref.getInt("frame", 50);
        orientation = pref.getInt("orientation", 0);
        resolution = pref.getInt("resolution", 0);

        delayv = pref.getInt("delayv", 0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When nothing is recording and an earlier capture exists, that file is passed to the
            // gallery update again before the next capture starts.
            if (mRecorder == null) {
                if (!Constant.recording) {
                    if (!recording) {
                        if (file != null) {
                            ImageUtility.getInstance().updateGallery(SystemOverlayMenuService.this, file.getPath());
                        }
                    }
                }
            }
        }
    }

    private void startMainActivity() {

        Intent mainActivityIntent = new Intent(SystemOverlayMenuService.this, Main2Activity.class);
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK, which a Service context
        // needs to start an activity.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);

    }


}
