/*
 * Runs TrimmerActivity on real clips and checks the cut it writes to the video folder, along with
 * the media scan, the notification and closing, plus the failure path for a file that is not an
 * MP4. open puts the component on an intent the test builds, so each test picks its own extras.
 * save taps the timeline's Save button, found by its text, and polls until the activity finishes
 * or toasts, because the cut runs in the background. trimmed then demands exactly one
 * TrimVideo-*.mp4 and returns it.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The trimmer keeps at most 10 s, in the video folder. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    Context app;
    File videos;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        app = RuntimeEnvironment.getApplication();
        videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app);
    }

    TrimmerActivity open(Intent intent) {
        // setClass changes the caller's intent in place before it is handed to the activity.
        intent.setClass(app, TrimmerActivity.class);
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search by button text; it returns the first match or null.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves, and waits for the trimmer's background cut to answer. */
    static void save(Activity activity) throws Exception {
        button(activity.findViewById(R.id.timeLine), "Save").performClick();
        // At most 200 rounds of 50 ms, about 10 s. The loop stops as soon as the activity is
        // finishing or any toast has shown, on success or failure alike.
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more short wait and idle lets work posted just after the finish or toast run before
        // the test asserts on it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one TrimVideo file written, with its duration in ms. */
    File trimmed() {
        File[] files = videos.listFiles();
        File found = null;
        for (File f : files) {
            if (f.getName().startsWith("TrimVideo-") && f.getName().endsWith(".mp4")) {
                // Fails on a second match, so exactly one trimmed file may exist.
                assertEquals(null, found);
                found = f;
            }
        }
        assertNotNull(Arrays.toString(files), found);
        return found;
    }

    @Test
    public void trimKeepsTenSecondsScansNotifiesAndCloses() throws Exception {
        File rec = Inputs.clip("clip15.mp4", videos, "rec.mp4");
        TrimmerActivity activity = open(new Intent().putExtra("path", rec.getPath()));
        save(activity);

        assertTrue(activity.isFinishing());
        File out = trimmed();
        // A 15 s source is cut to 10000 ms, within 500 ms, while the source keeps its full 15000
        // ms.
        assertEquals(10000, Inputs.durationMs(out), 500);
        assertEquals(15000, Inputs.durationMs(rec), 100);
        // The output path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The trim's notification is looked up under id 1111.
        Notification n = shadowOf(nm).getNotification(1111);
        assertEquals("Video Trimmed", n.tickerText.toString());
        assertEquals("Video Trimmed- Click to Preview", shadowOf(n).getContentText().toString());
    }

    @Test
    public void selectedImagesWinsOverPathAndAShortVideoIsKeptWhole() throws Exception {
        File longRec = Inputs.clip("clip15.mp4", videos, "long.mp4");
        File shortRec = Inputs.clip("clip3.mp4", videos, "short.mp4");
        ArrayList<String> selected = new ArrayList<>(Arrays.asList(shortRec.getPath()));
        TrimmerActivity activity = open(new Intent().putExtra("path", longRec.getPath())
                .putStringArrayListExtra("selected_images", selected));
        save(activity);

        assertTrue(activity.isFinishing());
        // About 3000 ms proves the selected 3 s clip was used. A cut from the 15 s "path" clip
        // would be 10 s.
        assertEquals(3000, Inputs.durationMs(trimmed()), 300);
    }

    @Test
    public void aFileThatIsNoMp4IsToastedAndStaysThenCancelCloses() throws Exception {
        File bad = new File(videos, "notes.mp4");
        // A text file with an .mp4 name, so the failure comes from the content, not the extension.
        Files.write(bad.toPath(), "just a note\n".getBytes("UTF-8"));
        TrimmerActivity activity = open(new Intent().putExtra("path", bad.getPath()));
        save(activity);

        assertEquals(1, ShadowToast.shownToastCount());
        // Only notes.mp4 remains, so no output was written.
        assertEquals(1, videos.list().length); // no TrimVideo file
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification of any id was posted.
        assertEquals(0, shadowOf(nm).size());

        // After a failure the activity stays open, and Cancel is what finishes it.
        button(activity.findViewById(R.id.timeLine), "Cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
