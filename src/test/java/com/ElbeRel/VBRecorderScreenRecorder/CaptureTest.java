/*
 * Drives the overlay service under Robolectric the way a user and the system would, then checks
 * what it leaves behind: the static recorder thread and projection on SystemOverlayMenuService,
 * files in the photo and video folders, and notifications by id. Each test builds and creates a
 * fresh service, and creating it queues a MainActivity start for the capture request, so
 * answerCapture has to consume that start before anything else is read from the started-activity
 * queue. Inputs.reset clears the service's statics before each test and tearDown quits any
 * recorder left running. Main-looper idling runs the work the app posts, and idleFor moves the
 * clock through its delays.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.components.ScreenRecorder;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.lang.reflect.Field;
import java.time.Duration;

import device.ScreenCapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The capture permission, recording, stopping, screenshots and the overlay menu, from
 * the overlay service the main screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    Application app;
    /**
     * Kept so tests can end the service with destroy() and check what onDestroy releases.
     */
    ServiceController<SystemOverlayMenuService> controller;
    SystemOverlayMenuService service;

    @Before
    public void setUp() throws Exception {
        // Runs before the service is built, because the recorder, the projection and the flags are
        // statics that would otherwise carry over from the previous test.
        Inputs.reset();
        app = RuntimeEnvironment.getApplication();
        // Only create() is called, with no start command; the capture request that the tests
        // answer first is already queued by then.
        controller = Robolectric.buildService(SystemOverlayMenuService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // mRecorder is a thread, so a recording still running at the end of a test is quit here
        // and cannot outlive it.
        if (SystemOverlayMenuService.mRecorder != null) {
            SystemOverlayMenuService.mRecorder.quit();
        }
    }

    /** The system's part: MainActivity, started by the service, gets the user's answer. */
    MainActivity answerCapture(boolean grant) {
        // Takes the oldest activity start the shadow recorded; if the service started anything
        // else first, the class-name check fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the service's own intent so it sees whatever extras the
        // service put there; setup() runs it through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        if (grant) {
            ScreenCapture.grant(activity);
        } else {
            ScreenCapture.refuse(activity);
        }
        // Runs what the answer posted, so the projection and any recorder it starts are in place
        // when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    List<View> windows() {
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Views come back in the order they were added: index 0 is the floating button and, while
        // the menu is open, index 1 is the menu.
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /** Taps the floating button (the first overlay window), then the menu's button. */
    void menu(View button) {
        windows().get(0).performClick();
        button.performClick();
        // The button's work is posted to the main looper, so it only takes effect once the looper
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives the last notification posted under that id, or null when none is showing; the
        // notification-off test relies on the null.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void screenshotAsksForCaptureThenWritesTheScreen() throws Exception {
        // Refusing leaves mediaprojection null, so the screenshot button has to ask for capture
        // again.
        answerCapture(false);   // the service's own request at start, refused
        assertNull(SystemOverlayMenuService.mediaprojection);

        menu(service.tcSub2);
        MainActivity permission = answerCapture(true);
        // A granted request finishes MainActivity at once.
        assertTrue(permission.isFinishing());
        assertNotNull(SystemOverlayMenuService.mediaprojection);
        // Moves the clock past the one-second wait before the screenshot is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File[] shots = AppUtilityMethods.getInstance().getFilePathOfPhotos(app).listFiles();
        assertEquals(1, shots.length);
        // The name encodes year, month, day, hour, minute and second as dashed number groups, then
        // AM or PM.
        assertTrue(shots[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-(AM|PM)\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the JPEG header into outWidth and
        // outHeight, which must equal the service's screen size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shots[0].getPath(), size);
        assertEquals(service.width1, size.outWidth);
        assertEquals(service.height1, size.outHeight);
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertEquals("Screenshot captured- Click to preview",
                notification(1010).extras.getString(Notification.EXTRA_TEXT));
    }

    /** What the recorder was handed: its private settings, as the encoder gets them. */
    int recorderField(String name) throws Exception {
        Field field = ScreenRecorder.class.getDeclaredField(name);
        field.setAccessible(true);
        // The settings are private int fields, so they are read by reflection from the static
        // recorder; getInt fails on a field of any other type.
        return field.getInt(SystemOverlayMenuService.mRecorder);
    }

    String panelText(RemoteViews views) {
        // Inflating the RemoteViews gives a real view tree, from which the panel's status text is
        // read.
        View panel = views.apply(app, new FrameLayout(app));
        return ((TextView) panel.findViewById(R.id.textSongName)).getText().toString();
    }

    /** Records with the settings stored after the service started, then stops from the overlay. */
    @Test
    public void recordsWithTheSettingsAndStopsFromTheOverlay() throws Exception {
        answerCapture(true);
        // Written after the service was created but before record is tapped, so these values take
        // effect only if the recording reads them when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("resolution", 2)
                .putInt("bitrate", 4).putInt("frame", 30).putInt("delayv", 0).commit();
        menu(service.tcSub3);

        assertTrue(SystemOverlayMenuService.mRecorder.isAlive());
        // Resolution 2 reaches the recorder as 480 by 720, bitrate 4 as 4000000 bits per second,
        // and frame 30 unchanged.
        assertEquals(480, recorderField("mWidth"));
        assertEquals(720, recorderField("mHeight"));
        assertEquals(4000000, recorderField("mBitRate"));
        assertEquals(30, recorderField("mFrameRate"));
        File[] videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app).listFiles();
        // The output file already exists as soon as recording starts.
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-(AM|PM)\\.mp4"));
        assertEquals("Recording", panelText(notification(111).contentView));

        // Held locally because stopping clears the static mRecorder to null.
        ScreenRecorder recorder = SystemOverlayMenuService.mRecorder;
        menu(service.tcSub4);
        // Waits up to two seconds for the recorder thread to finish after the stop.
        recorder.join(2000);
        assertFalse(recorder.isAlive());
        assertNull(SystemOverlayMenuService.mRecorder);
        assertEquals("Video Recorded- Click to preview", notification(125).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop", panelText(notification(111).bigContentView));
    }

    ScreenRecorder record() {
        // delayv 0 makes the recording start at once; screenstop 1 is the value under which the
        // screen-off broadcast ends the recording in these tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("delayv", 0).putInt("screenstop", 1).commit();
        menu(service.tcSub3);
        return SystemOverlayMenuService.mRecorder;
    }

    void assertStopped(ScreenRecorder recorder, int id) throws Exception {
        recorder.join(2000);
        assertFalse(recorder.isAlive());
        assertNull(SystemOverlayMenuService.mRecorder);
        // Id 0 stands for a stop, such as close, whose result notification is not checked.
        if (id != 0) {
            assertEquals("Video Recorded- Click to preview", notification(id).extras.getString(Notification.EXTRA_TEXT));
        }
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling is what actually runs the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent key(int action, int code) {
        // Addressed explicitly to NotificationBroadcast so the key event reaches that receiver
        // without an intent filter.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, NotificationBroadcast.class));
        return intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    @Test
    public void notificationHeadsetKeyAndScreenOffStopTheRecording() throws Exception {
        answerCapture(true);
        ScreenRecorder recorder = record();
        // The panel's play action stops the recording and posts the recorded notice under id 120.
        broadcast(new Intent("com.ElbeRel.VBRecorderScreenRecorder.play"));
        assertStopped(recorder, 120);

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(120);
        recorder = record();
        // Neither a key-up of the headset button nor a volume-up key-down may stop the recording;
        // both are delivered by the idle on the next line.
        app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        broadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(recorder.isAlive());
        // Only the headset button's key-down stops it.
        broadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertStopped(recorder, 120);

        recorder = record();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen-off posts its recorded notice under id 115.
        assertStopped(recorder, 115);
    }

    /** With the notification setting off no panel is posted, and each stop still ends the recording. */
    @Test
    public void eachStopWorksWithTheNotificationSettingOff() throws Exception {
        answerCapture(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("notification", 1).commit();
        ScreenRecorder recorder = record();
        menu(service.tcSub4);
        assertStopped(recorder, 125);

        recorder = record();
        broadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertStopped(recorder, 120);

        recorder = record();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertStopped(recorder, 115);
        // No panel is posted under id 111 while the notification setting is 1.
        assertNull(notification(111));

        recorder = record();
        menu(service.tcSub6);
        assertStopped(recorder, 0);
    }

    /** Taps a button of a panel layout, as the notification shade does. */
    void tap(RemoteViews views, int id) {
        // The inflated button runs whatever click action the RemoteViews set on it, as a tap in
        // the shade would.
        views.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The collapsed panel's stop ends a recording; then the panel's record starts one, landscape here. */
    @Test
    public void panelStopsAndRecordsInTheStoredOrientation() throws Exception {
        answerCapture(true);
        ScreenRecorder recorder = record();
        tap(notification(111).contentView, R.id.stop);
        assertStopped(recorder, 120);

        // Orientation 1 with resolution 0 gives 1920 by 1080, width before height.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("orientation", 1).putInt("resolution", 0).commit();
        tap(notification(111).bigContentView, R.id.record);
        assertTrue(SystemOverlayMenuService.mRecorder.isAlive());
        assertEquals(1920, recorderField("mWidth"));
        assertEquals(1080, recorderField("mHeight"));
    }

    @Test
    public void closeStopsTheRecordingAndTheService() throws Exception {
        answerCapture(true);
        ScreenRecorder recorder = record();
        // Taken before close, since close is expected to remove this window.
        View button = windows().get(0);
        menu(service.tcSub6);
        assertStopped(recorder, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopSelf alone leaves the service alive, so destroy() runs onDestroy, which must drop
        // the projection, every notification and the overlay window.
        controller.destroy();
        assertNull(SystemOverlayMenuService.mediaprojection);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertFalse(windows().contains(button));
    }

    @Test
    public void delayShowsItsToastAndStartsLater() throws Exception {
        answerCapture(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("delayv", 5).commit();
        menu(service.tcSub3);
        // The toast has a custom view, so its text is read from R.id.text rather than from the
        // toast's message.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Screen recorder will record in 5 seconds", toast.getText().toString());
        // The recorder thread is built at once but stays NEW until the five seconds have passed.
        assertEquals(Thread.State.NEW, SystemOverlayMenuService.mRecorder.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(SystemOverlayMenuService.mRecorder.isAlive());
    }

    /** A stop during the start delay, or the service's end, drops what was still to start. */
    @Test
    public void stopOrServiceEndDropsThePendingStarts() throws Exception {
        answerCapture(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("delayv", 3).commit();
        menu(service.tcSub3);
        menu(service.tcSub4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Stopping during the three-second delay means no recorder exists once the delay has run
        // out.
        assertNull(SystemOverlayMenuService.mRecorder);

        // After that one-second screenshot wait and the three-second record delay are both
        // pending, destroying the service must cancel both: no recorder and no photo afterwards.
        menu(service.tcSub2);   // the screenshot is taken 1 s later
        menu(service.tcSub3);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(SystemOverlayMenuService.mRecorder);
        assertEquals(0, AppUtilityMethods.getInstance().getFilePathOfPhotos(app).list().length);
    }

    /** A recorder stopped before the encoder's first output never started its muxer. */
    @Test
    public void recorderQuitBeforeItsFirstOutputEndsCleanly() throws Exception {
        answerCapture(true);
        File video = new File(AppUtilityMethods.getInstance().getFilePathOfVideo(app), "early.mp4");
        ScreenRecorder recorder = new ScreenRecorder(720, 480, 4000000, 1, SystemOverlayMenuService.mediaprojection, video.getPath(), 30);
        // quit() comes before run(), and run() is called on the test thread; the test passes only
        // if run() returns without throwing.
        recorder.quit();
        recorder.run();
    }

    /** Another app's plain broadcasts of the service's actions start no recording and ask for nothing. */
    @Test
    public void otherAppsCannotStartARecording() throws Exception {
        answerCapture(true);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Installing a second package gives a context whose broadcasts come from a sender other
        // than this app.
        shadowOf(app.getPackageManager()).installPackage(other);
        Context otherApp = app.createPackageContext(other.packageName, 0);
        // Clears earlier starts so that the final check sees only what these broadcasts caused.
        shadowOf(app).clearNextStartedActivities();
        for (String action : new String[]{"notificationrecord", "notificationStart", "com.ElbeRel.VBRecorderScreenRecorder.record"}) {
            otherApp.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(SystemOverlayMenuService.mRecorder);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationRecordAsksForCaptureFirst() throws Exception {
        answerCapture(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("delayv", 0).commit();
        // The record action with no projection must not start a recorder; it asks for capture
        // instead.
        broadcast(new Intent("com.ElbeRel.VBRecorderScreenRecorder.record"));
        assertNull(SystemOverlayMenuService.mRecorder);
        answerCapture(true);
        assertTrue(SystemOverlayMenuService.mRecorder.isAlive());
        // Drains every remaining start, proving the capture request was not made a second time.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse(next.getComponent().getClassName().equals(MainActivity.class.getName())); // asked once
        }
    }

    @Test
    public void overlayMenuOpensClosesAndOpensTheMainScreen() {
        // Discards the capture request the service made at creation.
        shadowOf(app).getNextStartedActivity();
        assertEquals(1, windows().size());
        windows().get(0).performClick();
        assertEquals(2, windows().size());
        // The open menu is the second window and holds five buttons.
        assertEquals(5, ((ViewGroup) windows().get(1)).getChildCount());
        windows().get(0).performClick();
        assertEquals(1, windows().size());

        menu(service.tcSub1);
        // tcSub1 closes the menu as it opens the main screen.
        assertEquals(1, windows().size());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), main.getComponent().getClassName());
    }
}
