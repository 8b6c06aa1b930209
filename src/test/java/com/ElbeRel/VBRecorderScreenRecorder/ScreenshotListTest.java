/*
 * Tests the screenshots tab of Main2Activity against image files written into the app's photo
 * folder. It covers which names are listed, the empty hint, the view and share intents through the
 * file provider, cropping with uCrop, and delete with its confirmation dialog. open builds the
 * activity, selects tab 1, keeps the ImageFragment's view and drains the activity starts queued
 * during startup, so later reads of started activities see only what row buttons start. Rows are
 * found by their textslide name. row looks only at attached children, while names asks the adapter
 * for every position.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screenshot list and its view, crop, share and delete: the screenshots tab. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotListTest {
    /**
     * Content URI prefix that shared photos must carry; the file name is appended.
     */
    static final String PROVIDER = "content://com.ElbeRel.VBRecorderScreenRecorder.myfileprovider/photos/";
    File dir;
    /**
     * Kept so the crop test can pause and resume the activity and make the list reload.
     */
    ActivityController<Main2Activity> controller;
    Main2Activity main;
    /**
     * Root view of the ImageFragment. If no such fragment is found it stays null, and every helper
     * that searches it fails.
     */
    View tab;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        dir = AppUtilityMethods.getInstance().getFilePathOfPhotos(RuntimeEnvironment.getApplication());
    }

    void open() {
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        main = controller.get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(main.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageFragment) tab = f.getView();
        }
        while (shadowOf(main).getNextStartedActivity() != null) ; // the overlay permission request
    }

    GridView grid() {
        return (GridView) tab.findViewById(R.id.gridView1);
    }

    TextView hint() {
        return (TextView) tab.findViewById(R.id.texthint);
    }

    HashSet<String> names() {
        HashSet<String> names = new HashSet<>();
        // all rows, also those below the screen's end
        for (int i = 0; i < grid().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position rather than
            // reuse one.
            names.add(text(grid().getAdapter().getView(i, null, grid()), R.id.textslide));
        }
        return names;
    }

    /**
     * Only rows attached to the grid are searched. A missing name fails the test with that name in
     * the message.
     */
    View row(String name) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            if (name.equals(text(grid().getChildAt(i), R.id.textslide))) return grid().getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void click(String name, int button) {
        row(name).findViewById(button).performClick();
        // Idles so the handler's posted work, such as a dialog or a started activity, exists
        // before the test reads it.
        shadowOf(main.getMainLooper()).idle();
    }

    void delete(String name) {
        click(name, R.id.delete);
        // Confirms with the positive button only after checking that the dialog is the delete
        // prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this file?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void listsJpgJpegPngWithSize() throws Exception {
        // Every file holds the same image whatever its name, so only the name decides the listing.
        // Lower and upper case extensions pass, while g.Jpg's mixed case, the bare ".png", .gif
        // and .mp4 are left out.
        for (String name : asList("a.jpg", "b.jpeg", "c.png", "d.JPG", "e.JPEG", "f.PNG", "g.Jpg", ".png", "h.gif", "i.mp4")) {
            Inputs.jpeg(dir, name, 40, 30, Color.RED);
        }
        // One size serves all rows because every file was written from the same image.
        long size = new File(dir, "a.jpg").length();
        open();

        assertEquals(View.GONE, hint().getVisibility());
        assertEquals(new HashSet<>(asList("a.jpg", "b.jpeg", "c.png", "d.JPG", "e.JPEG", "f.PNG")), names());
        View row = grid().getChildAt(0); // all are the same image
        // Size is shown in bytes with two decimals; a 631 byte file, for example, reads "631.00
        // Bytes".
        assertEquals(size + ".00 Bytes", text(row, R.id.textweight));
        assertEquals(View.GONE, row.findViewById(R.id.duration).getVisibility());
    }

    @Test
    public void emptyFolderShowsHint() {
        open();
        // No image files means an empty adapter, with the hint shown in place of the grid.
        assertEquals(0, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, hint().getVisibility());
        assertEquals("No ScreenShot Taken!", hint().getText().toString());
    }

    @Test
    public void rowButtonsViewAndShare() throws Exception {
        Inputs.jpeg(dir, "a.jpg", 40, 30, Color.RED);
        open();

        click("a.jpg", R.id.slide);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the provider's content URI, not a file path, with read
        // permission granted on the intent.
        assertEquals(Uri.parse(PROVIDER + "a.jpg"), view.getData());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click("a.jpg", R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the same content URI as its
        // stream.
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse(PROVIDER + "a.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cropWritesNewJpegThatTheListShows() throws Exception {
        Inputs.jpeg(dir, "a.jpg", 40, 30, Color.RED);
        open();

        click("a.jpg", R.id.edit);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the test builds the crop screen
        // itself from the intent the tab sent.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        findButton(crop.getWindow().getDecorView(), "Done").performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        String[] made = dir.list();
        // Sorting puts the time-stamped name, which starts with digits, before "a.jpg", so made[0]
        // is the cropped output.
        Arrays.sort(made);
        assertEquals(2, made.length);
        assertEquals("a.jpg", made[1]);
        // The new name follows a year-month-day-hour-minute-second pattern with AM or PM and a
        // .jpeg extension. The original is left untouched beside it.
        assertTrue(made[0], made[0].matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-(AM|PM)\\.jpeg"));
        assertTrue(new File(dir, made[0]).length() > 0);
        assertEquals(Uri.fromFile(new File(dir, made[0])), UCrop.getOutput(shadowOf(crop).getResultIntent()));

        // The list only shows the new file after a pause and resume, which makes the tab read the
        // folder again.
        controller.pause().resume();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(new HashSet<>(asList("a.jpg", made[0])), names());
    }

    static Button findButton(View v, String text) {
        // Depth-first search by button text. It returns the first match or null, and only descends
        // into ViewGroups.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void deleteRemovesFileMediaStoreRowAndRow() throws Exception {
        File a = Inputs.jpeg(dir, "a.jpg", 40, 30, Color.RED);
        open();

        delete("a.jpg");
        assertFalse(a.exists());
        assertEquals(0, grid().getChildCount());
        assertEquals(a.getAbsolutePath(),
                shadowOf(main.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
        assertEquals(View.VISIBLE, hint().getVisibility());
        assertTrue(hint().getText().toString().equalsIgnoreCase("No ScreenShot Taken!"));
    }

    @Test
    public void deleteOfFileAlreadyGoneShowsSnackbarAndKeepsList() throws Exception {
        File a = Inputs.jpeg(dir, "a.jpg", 40, 30, Color.RED);
        open();
        // The file is removed behind the list's back, so the confirmed delete finds nothing on
        // disk.
        a.delete();
        delete("a.jpg");
        // The snackbar text is found with the visibility check that VideoListTest shares.
        assertTrue(VideoListTest.shows(main.getWindow().getDecorView(), "No file exist"));
        assertEquals(new HashSet<>(asList("a.jpg")), names());
        assertEquals(View.GONE, hint().getVisibility());
        // Because the file was already gone, no MediaStore delete is issued and the row stays.
        assertTrue(shadowOf(main.getContentResolver()).getDeleteStatements().isEmpty());
    }
}
