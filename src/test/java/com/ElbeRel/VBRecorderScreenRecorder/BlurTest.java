/*
 * Drives TouchBlur through Robolectric with native graphics. setUp writes the stripe image to the
 * cache folder and opens the activity on it, stroke draws straight lines on the Second view, and
 * save presses done and reads back the JPEG written to the photos folder. Each stripe's red
 * channel is near 0 or 255, so assertOriginal and assertBlurred can tell an untouched pixel from a
 * mixed one.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.view.Second;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blur brush of TouchBlur on a 320x160 JPEG of black and white stripes 40 px wide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTest {

    private Activity activity;
    private Second second;
    private File photos;

    @Before
    public void setUp() throws Exception {
        Inputs.reset();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap stripes = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 160; y++)
                stripes.setPixel(x, y, (x / 40) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
        File input = new File(context.getCacheDir(), "stripes.jpg");
        FileOutputStream out = new FileOutputStream(input);
        stripes.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        photos = AppUtilityMethods.getInstance().getFilePathOfPhotos(context);
        activity = Robolectric.buildActivity(TouchBlur.class,
                new Intent(context, TouchBlur.class).putExtra("path", input.getPath())).setup().get();
        // Idling the main looper lets layout finish, so the view has its size when checked.
        shadowOf(Looper.getMainLooper()).idle();
        second = (Second) activity.findViewById(R.id.second);
        // The view is as wide as the image, so x in a stroke is also x in the saved image.
        assertEquals(320, second.getWidth());
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // All three events carry the same time; the path runs from the start through the midpoint
        // to the end, a straight line.
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses done, decodes the one JPEG the photos folder then holds and removes it. */
    private Bitmap save() {
        click(R.id.done);
        File[] files = photos.listFiles();
        // Exactly one file is expected, which holds because save deletes the file after reading
        // it.
        assertEquals(1, files.length);
        // The name is the date and the 12-hour time with AM or PM, two digits per time field,
        // ending in .jpg.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-[AP]M\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        files[0].delete();
        return saved;
    }

    private static void assertOriginal(Bitmap b, int x, int y) {
        int red = (b.getPixel(x, y) >> 16) & 0xff;
        // x/40 picks the stripe: x 39 gives 0, black, so red must be under 20; x 40 gives 1,
        // white, so red must be over 235. The margin allows for JPEG loss.
        assertTrue(x + "," + y + ": " + red, (x / 40) % 2 == 0 ? red < 20 : red > 235);
    }

    private static void assertBlurred(Bitmap b, int x, int y) {
        int red = (b.getPixel(x, y) >> 16) & 0xff;
        // Between 50 and 205 means neither near-black nor near-white, so the stripes have been
        // mixed.
        assertTrue(x + "," + y + ": " + red, red > 50 && red < 205);
    }

    @Test
    public void strokeIsBlurredInSavedImageAndResetRestoresOriginal() {
        stroke(10, 80, 310, 80);
        Bitmap saved = save();
        assertEquals(320, saved.getWidth());
        // x 39 and 40 lie on either side of a stripe edge; rows 20 and 140 are 60 px off the
        // stroke and must stay as they were.
        for (int x : new int[]{20, 39, 40, 60, 200}) {
            assertBlurred(saved, x, 80);
            assertOriginal(saved, x, 20);
            assertOriginal(saved, x, 140);
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(106);
        assertEquals("Image Saved", n.tickerText.toString());
        assertEquals("Image Saved- Click to preview", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        click(R.id.reset);
        saved = save();
        for (int x : new int[]{20, 39, 40, 60, 200}) {
            assertOriginal(saved, x, 80);
            assertOriginal(saved, x, 20);
        }
    }

    @Test
    public void originalBrushRevealsOriginalBlurBrushBlurAgainAndBrushSize() {
        stroke(10, 80, 310, 80);
        click(R.id.brushoriginal);
        stroke(100, 70, 100, 90);
        click(R.id.brusherase);
        stroke(200, 70, 200, 90);
        Bitmap saved = save();
        // The original brush undid the blur at x 100, x 150 keeps the first stroke's blur, and the
        // erase brush blurred x 200 again.
        assertOriginal(saved, 100, 80);
        assertBlurred(saved, 150, 80);
        assertBlurred(saved, 200, 80);

        click(R.id.brushsize);
        SeekBar seekbar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertEquals(View.VISIBLE, seekbar.getVisibility());
        seekbar.setProgress(60);
        stroke(100, 20, 300, 20);
        seekbar.setProgress(0);
        // Setting 0 reads back as 5, so the bar's lowest brush size is 5.
        assertEquals(5, seekbar.getProgress());
        stroke(100, 140, 300, 140);
        saved = save();
        // At progress 60 the brush reaches (150,45), 25 px below the stroke at y 20; at the
        // smallest size, (150,150), 10 px off the stroke at y 140, stays untouched.
        assertBlurred(saved, 150, 45);
        assertBlurred(saved, 150, 140);
        assertOriginal(saved, 150, 150);
    }
}
