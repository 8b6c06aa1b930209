/*
 * Drives MergeActivity under Robolectric with real MP4 clips that Inputs places in the app's video
 * folder, checking the two-slot preview, the merged file and its notification. Each test opens the
 * activity with a first clip through open, fills slots through pick, then taps done and polls for
 * the toast that the background merge posts. Work the activity posts to the main looper runs only
 * when the test idles it, so every click or result is followed by idle, and timed preview switches
 * are reached with idleFor. The merged file is then found by its name pattern and inspected with
 * mp4parser.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Merge: two slots, a preview of both, and the merged MP4. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    Context app;
    /**
     * The folder the app itself uses for videos, so the clips placed here are the ones the
     * activity reads, and the merge output is searched here.
     */
    File videos;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        app = RuntimeEnvironment.getApplication();
        videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app);
    }

    /**
     * Runs only the tasks already due on the main looper and does not move the clock, unlike
     * idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first clip goes in as the "path" extra. setup takes the activity through create, start
     * and resume, and idle then lets any preview start it posted run before the test looks at the
     * VideoView.
     */
    MergeActivity open(File first) {
        Intent intent = new Intent(app, MergeActivity.class).putExtra("path", first.getPath());
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps a slot, checks it opens the picker for requestCode, and answers it. */
    static void pick(MergeActivity activity, int slot, int requestCode, int resultCode, Intent data) {
        activity.findViewById(slot).performClick();
        // The slot click has started the gallery for a result, and this takes that queued start.
        // Request 205 pairs with image1 and 206 with image2 in the tests.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Hands the result straight back to the activity's result callback. This is how a cancel
        // with null data is also simulated.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    static Intent picked(File file) {
        return new Intent().putExtra("path", file.getPath());
    }

    /** Taps done and waits for the merge task's toast. */
    static String merge(MergeActivity activity) throws Exception {
        activity.findViewById(R.id.done).performClick();
        // Polls at most 200 times with 50 ms sleeps, about 10 s, because the merge runs off the
        // main thread. The sleep gives it time to work, and idle delivers the toast it posts. The
        // loop stops at the first toast.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps done and waits for the merge task; returns the merged file. */
    File done(MergeActivity activity) throws Exception {
        // The success toast must come first. Then any MergeVideo-<digits>.mp4 in the folder
        // counts, the last match in listing order winning, and the listing is printed if none is
        // found.
        assertEquals("Merge Succesfully!", merge(activity));
        File[] merged = videos.listFiles();
        File found = null;
        for (File f : merged) {
            if (f.getName().matches("MergeVideo-\\d+\\.mp4")) {
                found = f;
            }
        }
        assertNotNull(Arrays.toString(merged), found);
        return found;
    }

    static String playing(MergeActivity activity) {
        VideoView video = (VideoView) activity.findViewById(R.id.timeVideoView);
        // Gives null unless the preview is playing, so a stopped preview can be told apart from
        // one still on a clip.
        return video.isPlaying() ? new File(shadowOf(video).getVideoPath()).getName() : null;
    }

    @Test
    public void previewPlaysBothThenDoneMergesThemAndNotifies() throws Exception {
        File a = Inputs.clip("clip3.mp4", videos, "a.mp4");
        File b = Inputs.clip("clip2.mp4", videos, "b.mp4");
        MergeActivity activity = open(a);
        View play = activity.findViewById(R.id.play);
        assertEquals("a.mp4", playing(activity));
        ImageView slot2 = (ImageView) activity.findViewById(R.id.image2);
        // Before a pick, slot two shows the pick_video placeholder image.
        assertEquals(R.drawable.pick_video, shadowOf(slot2.getDrawable()).getCreatedFromResId());
        pick(activity, R.id.image2, 206, Activity.RESULT_OK, picked(b));

        // Advances the paused clock 3.1 s, just past the first clip, so its completion runs and
        // the preview moves on to slot two. Another 2.1 s ends slot two as well, which stops
        // playback and brings the play button back.
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        assertEquals("b.mp4", playing(activity));
        assertEquals(View.GONE, play.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        assertEquals(null, playing(activity));
        assertEquals(View.VISIBLE, play.getVisibility());
        // Play restarts the preview from slot one.
        play.performClick();
        idle();
        assertEquals("a.mp4", playing(activity));
        assertEquals(View.GONE, play.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        assertEquals("b.mp4", playing(activity));

        File merged = done(activity);
        // The slot lengths of about 3 s and 2 s add up to 5000 ms, with 300 ms allowed.
        assertEquals(5000, Inputs.durationMs(merged), 300);
        // in slot order: a's 15 frames, then b's, each clip starting on a sync sample
        Track track = MovieCreator.build(merged.getPath()).getTracks().get(0);
        // Sync sample numbers start at 1, so b's first frame after a's 15 frames is sample 1 + 15
        // = 16.
        assertArrayEquals(new long[]{1, 16}, track.getSyncSamples());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The merge's notification is looked up under id 108.
        Notification n = shadowOf(nm).getNotification(108);
        assertEquals("Video Merged", n.tickerText.toString());
        assertEquals("Video Merged- Click to preview", shadowOf(n).getContentText().toString());
    }

    /** A clip whose frames were cut short can't be merged: the failure is told, nothing announced. */
    @Test
    public void aCutClipFailsTheMergeWithAMessage() throws Exception {
        File a = Inputs.clip("clip3.mp4", videos, "a.mp4");
        File cut = Inputs.clip("clip2.mp4", videos, "cut.mp4");
        // setLength cuts the copied clip down in place to its first 2000 bytes.
        RandomAccessFile file = new RandomAccessFile(cut, "rw");
        file.setLength(2000);   // its movie header stays whole
        file.close();
        MergeActivity activity = open(a);
        pick(activity, R.id.image2, 206, Activity.RESULT_OK, picked(cut));
        assertEquals("Merge failed", merge(activity));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On failure nothing is posted under the id a success uses.
        assertNull(shadowOf(nm).getNotification(108));
    }

    @Test
    public void slotOneIsRepickedAndACancelledPickLeavesSlotTwoEmpty() throws Exception {
        File longRec = Inputs.clip("clip15.mp4", videos, "long.mp4");
        File a = Inputs.clip("clip3.mp4", videos, "a.mp4");
        File b = Inputs.clip("clip2.mp4", videos, "b.mp4");
        MergeActivity activity = open(longRec);
        // Slot one starts with the 15 s clip and is replaced by a. The 5000 ms result at the end
        // shows the replacement held, since 15 + 2 s would be far longer.
        pick(activity, R.id.image1, 205, Activity.RESULT_OK, picked(a));
        pick(activity, R.id.image2, 206, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.done).performClick();
        idle();
        // With slot two still empty, done answers at once on the main thread, so idle alone is
        // enough here.
        assertEquals("Select two videos first", ShadowToast.getTextOfLatestToast());
        // The toast count is cleared, or merge would see this toast and return before the real
        // merge answers.
        ShadowToast.reset();

        pick(activity, R.id.image2, 206, Activity.RESULT_OK, picked(b));
        assertEquals(5000, Inputs.durationMs(done(activity)), 300);
    }
}
