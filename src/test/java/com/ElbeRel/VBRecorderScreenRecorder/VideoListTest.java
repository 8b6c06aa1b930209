/*
 * Tests the videos tab of Main2Activity against clips and other files placed in the app's video
 * folder. It covers which names are listed with duration and size, the empty hint, the play, share
 * and trim intents, and delete with its confirmation dialog. open builds the activity on its first
 * tab, keeps the VideoFragment's view and drains the starts queued during setup. click returns
 * whatever a row button started, and delete answers the dialog with the button the test passes.
 * shows is also used by ScreenshotListTest to find a visible snackbar text.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video list and its play, share, trim and delete: the videos tab of Main2Activity. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Content URI prefix that shared videos must carry; the file name is appended.
     */
    static final String PROVIDER = "content://com.ElbeRel.VBRecorderScreenRecorder.myfileprovider/videos/";
    File dir;
    Main2Activity main;
    /**
     * Root view of the VideoFragment. It stays null if none is found, and the helpers then fail.
     */
    View tab;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        dir = AppUtilityMethods.getInstance().getFilePathOfVideo(RuntimeEnvironment.getApplication());
    }

    void open() {
        main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(main.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) tab = f.getView();
        }
        while (shadowOf(main).getNextStartedActivity() != null) ; // the overlay permission request
    }

    GridView grid() {
        return (GridView) tab.findViewById(R.id.gridView1);
    }

    TextView hint() {
        return (TextView) tab.findViewById(R.id.texthint);
    }

    View row(String name) {
        // Only rows attached to the grid are searched, and a missing name fails with that name.
        for (int i = 0; i < grid().getChildCount(); i++) {
            View row = grid().getChildAt(i);
            if (name.equals(text(row, R.id.textslide))) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    Intent click(String name, int button) {
        row(name).findViewById(button).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Null when the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the delete dialog of a row and answers it. */
    void delete(String name, int answer) {
        row(name).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this file?", shadowOf(dialog).getMessage().toString());
        // The button passed in decides the answer: positive deletes, negative leaves everything as
        // it was.
        dialog.getButton(answer).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    List<ShadowContentResolver.DeleteStatement> mediaStoreDeletes() {
        // Every MediaStore delete the activity sent through its content resolver, in order.
        return shadowOf(main.getContentResolver()).getDeleteStatements();
    }

    @Test
    public void listsMp4RecordingsWithDurationAndSize() throws Exception {
        Inputs.clip("clip3.mp4", dir, "a.mp4");
        // Upper case .MP4 is listed too.
        Inputs.clip("clip15.mp4", dir, "b.MP4");
        // A non-video with an .mp4 name is still listed, showing "Not available" for both duration
        // and size.
        Files.write(new File(dir, "c.mp4").toPath(), "not a video".getBytes());
        // Mixed case .Mp4, a bare ".mp4", .3gp and .mp4.txt are all left out of the list.
        for (String skipped : asList("d.Mp4", ".mp4", "e.3gp", "f.mp4.txt")) {
            Inputs.clip("clip3.mp4", dir, skipped);
        }
        open();

        assertEquals(View.GONE, hint().getVisibility());
        HashSet<String> names = new HashSet<>();
        // all rows, also those below the screen's end
        for (int i = 0; i < grid().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, including
            // rows below the visible grid.
            names.add(text(grid().getAdapter().getView(i, null, grid()), R.id.textslide));
        }
        assertEquals(new HashSet<>(asList("a.mp4", "b.MP4", "c.mp4")), names);
        // Duration is formatted as hours:minutes:seconds and size in KB with two decimals.
        assertEquals("00:00:03", text(row("a.mp4"), R.id.duration));
        assertEquals("3.97 KB", text(row("a.mp4"), R.id.textweight));
        assertEquals("00:00:15", text(row("b.MP4"), R.id.duration));
        assertEquals("11.62 KB", text(row("b.MP4"), R.id.textweight));
        assertEquals("Not available", text(row("c.mp4"), R.id.duration));
        assertEquals("Not available", text(row("c.mp4"), R.id.textweight));
    }

    @Test
    public void emptyFolderShowsHint() {
        open();
        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, hint().getVisibility());
        assertEquals("No Video Captured!", hint().getText().toString());
    }

    @Test
    public void rowButtonsPlayShareAndTrim() throws Exception {
        File video = Inputs.clip("clip3.mp4", dir, "a.mp4");
        open();

        Intent play = click("a.mp4", R.id.slide);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(PROVIDER + "a.mp4"), play.getData());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent chooser = click("a.mp4", R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse(PROVIDER + "a.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent trim = click("a.mp4", R.id.edit);
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        // Trim opens TrimmerActivity with the file's path, not the content URI.
        assertEquals(video.getPath(), trim.getStringExtra("path"));
    }

    @Test
    public void deleteConfirmedRemovesFileMediaStoreRowAndRow() throws Exception {
        File a = Inputs.clip("clip3.mp4", dir, "a.mp4");
        File b = Inputs.clip("clip15.mp4", dir, "b.mp4");
        open();

        // Cancelling leaves the file on disk and both rows in the adapter.
        delete("a.mp4", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        assertEquals(2, grid().getAdapter().getCount());

        delete("a.mp4", DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertTrue(b.exists());
        // After the delete the grid shows only b.mp4, and the hint stays hidden while any row
        // remains.
        assertEquals(1, grid().getChildCount());
        assertEquals("b.mp4", text(grid().getChildAt(0), R.id.textslide));
        assertEquals(View.GONE, hint().getVisibility());
        ShadowContentResolver.DeleteStatement row = mediaStoreDeletes().get(0);
        // The MediaStore row is removed from the external Files table, matching its DATA column
        // against the absolute path.
        assertEquals(MediaStore.Files.getContentUri("external"), row.getUri());
        assertEquals(MediaStore.MediaColumns.DATA + "=?", row.getWhere());
        assertEquals(a.getAbsolutePath(), row.getSelectionArgs()[0]);

        delete("b.mp4", DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEquals(0, grid().getChildCount());
        // Deleting the last row brings the empty hint back.
        assertEquals(View.VISIBLE, hint().getVisibility());
        assertEquals("No Video Captured!", hint().getText().toString());
    }

    @Test
    public void deleteOfFileAlreadyGoneShowsSnackbarAndKeepsList() throws Exception {
        File a = Inputs.clip("clip3.mp4", dir, "a.mp4");
        open();
        // The file is removed behind the list's back, so the confirmed delete finds nothing on
        // disk.
        a.delete();
        delete("a.mp4", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(main.getWindow().getDecorView(), "No file exist"));
        assertEquals(1, grid().getChildCount());
        assertEquals(View.GONE, hint().getVisibility());
        // Because the file was already gone, no MediaStore delete is issued and the row stays.
        assertTrue(mediaStoreDeletes().isEmpty());
    }

    static boolean shows(View v, String text) {
        // A matching TextView counts only if isShown, which needs it and all its parents visible
        // and attached. A hidden match gives false but the search goes on through the remaining
        // siblings.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
