/*
 * Checks the launch and the main screen. The launcher resolves to SplashScreen, which shows its
 * image and opens Main2Activity only once three seconds have passed, and opens nothing if it is
 * destroyed before then. Main2Activity requests the overlay permission before it starts
 * SystemOverlayMenuService, maps its four tabs to their fragments, returns to the videos tab when
 * the notification panel's view button reopens it, and shows the banner only while a connected
 * network is reported. Each test begins with Inputs.reset, since the service and panel statics
 * outlive a test.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationPanel;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/** The launch and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        app = RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsSplashForThreeSecondsThenMainScreen() {
        // Limited to this package, so resolveActivity finds this app's launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // The splash has no layout of its own; its image is the first child of the content frame.
        ImageView shown = (ImageView) ((FrameLayout) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splash, shadowOf(shown.getDrawable()).getCreatedFromResId());

        // At 2900 ms nothing has started; the next 100 ms reaches exactly 3000 ms, when
        // Main2Activity starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the interstitial never loaded, so nothing else was shown
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashLeftBeforeTheDelayOpensNothing() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        // Destroying the splash before the delay must cancel its pending start.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
    @Test
    public void tabsOpenTheirFragmentsAndTheNotificationBringsBackVideos() {
        // With overlays already allowed, the service starts at once, with no permission request
        // first.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class).putExtra("Tab", 3)).setup();
        Main2Activity main = controller.get();
        idle();
        assertEquals(SystemOverlayMenuService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());
        String[] names = {"Videos", "Screenshots", "Edit", "Settings"};
        Class<?>[] kinds = {VideoFragment.class, ImageFragment.class, EditFragment.class, SettingFragment.class};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            idle();
            Fragment shown = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertEquals(kinds[i], shown.getClass());
            assertTrue(shown.isResumed() && shown.getView().isShown());
            assertEquals(i, pager.getCurrentItem());
        }

        // Building the panel posts notification 111.
        new NotificationPanel(main);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification panel = shadowOf(nm).getNotification(111);
        View views = panel.bigContentView.apply(main, null);
        views.findViewById(R.id.view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), open.getComponent().getClassName());
        // SINGLE_TOP delivers the intent to the running activity through newIntent rather than
        // stacking a second one.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        controller.newIntent(open);
        idle();
        // The reopened screen moves the pager and the tab bar back to Videos, position 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void bannerShowsOnlyWhenOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = controller.get();
        idle();
        View banner = main.findViewById(R.id.adView);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Offline at creation, so the banner is hidden.
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connectivity is checked again on a tab change, which makes the banner visible.
        tabs.getTabAt(3).select();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(null); // airplane mode, then the screen is rotated
        // A recreated activity checks again, and with no active network the banner is hidden.
        controller.recreate();
        idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void overlayPermissionIsAskedFirstAndTheServiceStartsOnceGranted() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        // The overlay request targets this package's own settings page, and no service has started
        // yet.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + app.getPackageName(), ask.intent.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
        // Without the permission, returning from settings starts nothing.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        // The same canceled result code now starts the service, so it is the permission check, not
        // the result code, that decides.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SystemOverlayMenuService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
