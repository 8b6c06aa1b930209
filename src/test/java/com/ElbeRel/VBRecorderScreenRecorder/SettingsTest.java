/*
 * Checks the settings tab of Main2Activity, reading stored choices straight from the default
 * SharedPreferences. It covers five preset dialogs, two toggles, and the rate and privacy links.
 * setUp selects tab 3 and fetches its fragment by the tag the ViewPager's fragment adapter gives
 * ("android:switcher:" + pager id + ":" + position), then clears starts queued during startup. tap
 * clicks and idles. icon reads the drawable resource an ImageView was built from, which is how the
 * on and off marks are checked.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Application app;
    SharedPreferences prefs;
    View settings;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        settings = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
        // Drops activity starts made while the activity was set up, so each test's assertOpened
        // sees only its own starts.
        shadowOf(app).clearNextStartedActivities();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    static int icon(View parent, int id) {
        // The resource id an ImageView's drawable was created from, compared against R.drawable.on
        // or off.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dialogsStoreTheirPresetsAndSummariesFollow() {
        // Parallel arrays indexed together. For example, i = 2 is the bitrate row: it shows "10
        // Mbps", tapping style3 stores 6 under "bitrate" and the summary becomes "6 Mbps".
        // Resolution and orientation both pick style2, storing 1.
        int[] rows = {R.id.resolution, R.id.orientation, R.id.bitrate, R.id.frame, R.id.recordingdelay};
        int[] texts = {R.id.resolutiontext, R.id.orientationtext, R.id.bitratetext, R.id.frametext, R.id.delaytext};
        String[] keys = {"resolution", "orientation", "bitrate", "frame", "delayv"};
        String[] before = {"1920*1080", "Portrait", "10 Mbps", "50 FPS", "Current recording delay : None"};
        int[] styles = {R.id.style2, R.id.style2, R.id.style3, R.id.style4, R.id.style5};
        int[] icons = {R.id.style2icon, R.id.style2icon, R.id.style3icon, R.id.style4icon, R.id.style5icon};
        int[] values = {1, 1, 6, 30, 20};
        String[] after = {"1280*720", "Landscape", "6 Mbps", "30 FPS", "Current recording delay : 20"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(before[i], text(texts[i]));
            tap(settings, rows[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // With nothing stored, the first option is the marked one.
            assertEquals(R.drawable.on, icon(dialog.getWindow().getDecorView(), R.id.style1icon));
            tap(dialog.getWindow().getDecorView(), styles[i]);
            // Choosing an option closes the dialog at once and stores its value.
            assertFalse(dialog.isShowing());
            assertEquals(values[i], prefs.getInt(keys[i], -1));
            assertEquals(after[i], text(texts[i]));
            // opened again, the dialog marks the stored preset; cancel changes nothing
            tap(settings, rows[i]);
            dialog = ShadowDialog.getLatestDialog();
            // The option just chosen is now the marked one.
            assertEquals(R.drawable.on, icon(dialog.getWindow().getDecorView(), icons[i]));
            tap(dialog.getWindow().getDecorView(), R.id.cancel);
            assertFalse(dialog.isShowing());
            assertEquals(values[i], prefs.getInt(keys[i], -1));
        }
        // The storage location dialog is only checked to open and to close on cancel.
        tap(settings, R.id.storagelocation);
        Dialog storage = ShadowDialog.getLatestDialog();
        assertTrue(storage.isShowing());
        tap(storage.getWindow().getDecorView(), R.id.cancel);
        assertFalse(storage.isShowing());
    }

    @Test
    public void togglesFlipAndFlipBack() {
        int[] rows = {R.id.notification, R.id.screenstop};
        int[] checks = {R.id.checknoti, R.id.checkscreen};
        String[] keys = {"notification", "screenstop"};
        // The icon each row shows with its key at 0. A tap stores 1 and shows the other drawable,
        // offIcon[1 - i]. For i = 0, notification starts on, goes off with 1, and comes back on
        // with 0.
        int[] offIcon = {R.drawable.on, R.drawable.off}; // notification 0 means on
        for (int i = 0; i < 2; i++) {
            assertEquals(offIcon[i], icon(settings, checks[i]));
            tap(settings, rows[i]);
            assertEquals(1, prefs.getInt(keys[i], -1));
            assertEquals(offIcon[1 - i], icon(settings, checks[i]));
            tap(settings, rows[i]);
            assertEquals(0, prefs.getInt(keys[i], -1));
            assertEquals(offIcon[i], icon(settings, checks[i]));
        }
    }

    /**
     * Registers a viewer activity with an ACTION_VIEW filter for one URI scheme in the shadow
     * package manager, so view intents of that scheme resolve.
     */
    void install(String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    void assertOpened(String uri) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
        // The next start must be exactly this view intent, with nothing started after it.
        assertNull(shadowOf(app).getNextStartedActivity()); // no interstitial either
    }

    @Test
    public void rateAndPrivacyOpenOnlyWhatCanBeShown() throws Exception {
        // With activity checks on, starting an intent that nothing resolves throws. The privacy
        // tap must therefore check or catch, and starts nothing.
        shadowOf(app).checkActivities(true);
        tap(settings, R.id.privacy);
        assertNull(shadowOf(app).getNextStartedActivity());

        install("https");
        tap(settings, R.id.privacy);
        // Once https resolves, privacy opens its policy page and rate falls back to the web store
        // page for this package.
        assertOpened("https://docs.example/policy/");
        tap(settings, R.id.rate);
        assertOpened("https://play.google.com/store/apps/details?id=" + app.getPackageName());

        install("market");
        // With a market viewer present, rate prefers the market scheme over the web page.
        tap(settings, R.id.rate);
        assertOpened("market://details?id=" + app.getPackageName());
    }
}
