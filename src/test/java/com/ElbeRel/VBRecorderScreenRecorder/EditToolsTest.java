/*
 * Checks Main2Activity's edit tab and GalleryActivity, the video picker. While storage access is
 * denied, every tool tap starts only the system permission request; once it is granted, trim and
 * merge open the picker for a result under request codes 200 and 205 and pass the picked path on
 * to TrimmerActivity or MergeActivity, while crop and blur use an ACTION_PICK request under codes
 * 210 and 220 and go on to UCrop or TouchBlur. The picker test fills the video folder with files
 * and checks which are listed, their durations, and the path returned for a tap. Inputs supplies
 * the clips and JPEGs and resets shared state in setUp.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The edit tools and the video picker. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    Application app;
    /**
     * The recordings folder, looked up again in each test because each test gets a new external
     * storage folder.
     */
    File videos;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        app = RuntimeEnvironment.getApplication();
        videos = AppUtilityMethods.getInstance().getFilePathOfVideo(app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    GridView editGrid(Main2Activity activity) {
        // The edit tab is found by fragment type, since the fragment list's order is not fixed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditFragment) {
                return (GridView) f.getView().findViewById(R.id.gridView1);
            }
        }
        throw new AssertionError("no edit tab");
    }

    void tap(GridView grid, int position) {
        // Passes the position as the id as well, just as the grid's own click would.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** Returns what the tap started for a result, after checking its request code. */
    Intent pick(ShadowActivity shadow, int requestCode) {
        // The request code is what routes the result back to the matching tool, so each tap checks
        // it before the result is sent back.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void editToolsAskForStorageUntilGrantedThenOpenTheirScreens() throws Exception {
        File clip = Inputs.clip("clip3.mp4", videos, "rec.mp4");
        // A 40 by 30 photo in the cache folder, outside the photos folder the crop writes into.
        File photo = Inputs.jpeg(app.getCacheDir(), "pic.jpg", 40, 30, 0xff336699);
        // Tab 2 opens the activity on the edit tab.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class).putExtra("Tab", 2)).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        shadow.getNextStartedActivity(); // the overlay permission request
        GridView grid = editGrid(activity);
        assertEquals(4, grid.getChildCount());
        String[] labels = {"Trim Video", "Merge Video", "Crop Image", "Blur Image"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.textslide)).getText().toString());
        }

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 4; i++) {
            tap(grid, i);
            // the system's permission dialog, and nothing else
            Intent ask = shadow.getNextStartedActivity();
            // The tool's label serves as the failure message, so a failure names the tool that
            // skipped the request.
            assertEquals(labels[i], "android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
            assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // Nothing other than the permission request may be started while access is denied.
            assertNull(shadow.getNextStartedActivity());
            // Dismissing the dialog must leave the tool unopened, which the next pass checks once
            // again.
            shadow.receiveResult(ask, Activity.RESULT_CANCELED, null); // dismissed
        }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One result intent serves both trim and merge: the picker returns the chosen file's path
        // under "path".
        Intent picked = new Intent().putExtra("path", clip.getPath());
        tap(grid, 0);
        Intent gallery = pick(shadow, 200);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadow.receiveResult(gallery, Activity.RESULT_OK, picked);
        Intent trimmer = shadow.getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(clip.getPath(), trimmer.getStringExtra("path"));

        tap(grid, 1);
        gallery = pick(shadow, 205);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadow.receiveResult(gallery, Activity.RESULT_OK, picked);
        Intent merge = shadow.getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(clip.getPath(), merge.getStringExtra("path"));

        tap(grid, 2);
        Intent imagePick = pick(shadow, 210);
        assertEquals(Intent.ACTION_PICK, imagePick.getAction());
        shadow.receiveResult(imagePick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra("com.yalantis.ucrop.destination");
        File outFile = new File(out.getPath());
        // The crop output is a new .jpeg in the photos folder, not the picked file.
        assertEquals(AppUtilityMethods.getInstance().getFilePathOfPhotos(app), outFile.getParentFile());
        assertTrue(outFile.getName(), outFile.getName().endsWith(".jpeg"));

        tap(grid, 3);
        imagePick = pick(shadow, 220);
        assertEquals(Intent.ACTION_PICK, imagePick.getAction());
        shadow.receiveResult(imagePick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent blur = shadow.getNextStartedActivity();
        assertEquals(TouchBlur.class.getName(), blur.getComponent().getClassName());
        // Blur gets the picked file's own path, not its Uri.
        assertEquals(photo.getPath(), blur.getStringExtra("path"));
    }

    @Test
    public void pickerListsRecordingsButTrimsWithDurationsAndReturnsTheTappedPath() throws Exception {
        // Of the four files, only a.mp4 and b.MP4 are listed: the upper-case extension still
        // counts, while the TrimVideo- clip and the JPEG do not.
        Inputs.clip("clip3.mp4", videos, "a.mp4");
        Inputs.clip("clip15.mp4", videos, "b.MP4");
        Inputs.clip("clip2.mp4", videos, "TrimVideo-1.mp4");
        Inputs.jpeg(videos, "c.jpg", 10, 10, 0xff000000);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getChildCount());
        int b = -1;
        for (int i = 0; i < 2; i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.textslide)).getText().toString();
            String duration = ((TextView) grid.getChildAt(i).findViewById(R.id.duration)).getText().toString();
            // Durations appear as hours, minutes and seconds: the 3-second clip shows 00:00:03 and
            // the 15-second one 00:00:15; the grid order is not fixed, so each is looked up by
            // name.
            assertEquals(name, name.equals("a.mp4") ? "00:00:03" : "00:00:15", duration);
            if (name.equals("b.MP4")) {
                b = i;
            }
        }
        assertTrue(b >= 0);

        grid.performItemClick(grid.getChildAt(b), b, b);
        idle();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The tapped position's full path is returned, and the picker then finishes.
        assertEquals(new File(videos, "b.MP4").getPath(), shadow.getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }
}
