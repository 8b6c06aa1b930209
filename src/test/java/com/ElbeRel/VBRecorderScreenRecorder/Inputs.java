package com.ElbeRel.VBRecorderScreenRecorder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.FileProvider;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Test inputs: clips from src/test/resources/video copied where the app looks, plain JPEGs, and the
 * process-wide state a real device would start each run without.
 */
final class Inputs {

    /** Copies clip2.mp4, clip3.mp4 or clip15.mp4 into folder under the given name. */
    static File clip(String clip, File folder, String name) throws Exception {
        File file = new File(folder, name);
        InputStream in = Inputs.class.getResourceAsStream("/video/" + clip);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file;
    }

    /** A video's duration in ms, as its metadata gives it. */
    static long durationMs(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** A JPEG of one colour. */
    static File jpeg(File folder, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /**
     * Each test gets a new external storage folder, but the support FileProvider keeps the roots it
     * parsed in a static map; the app's statics outlive a test too.
     */
    @SuppressWarnings("unchecked")
    static void reset() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<String, ?>) cache.get(null)).clear();
        SystemOverlayMenuService.mediaprojection = null;
        SystemOverlayMenuService.mMediaProjectionManager = null;
        SystemOverlayMenuService.mRecorder = null;
        SystemOverlayMenuService.startcheck = false;
        SystemOverlayMenuService.icheck = 0;
        SystemOverlayMenuService.recording = true;
        Constant.recording = true;
        NotificationPanel.notification = null;
    }
}
