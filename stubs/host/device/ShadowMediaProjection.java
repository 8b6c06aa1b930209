// Stand-in for the device's screen capture, which Robolectric lacks: a granted projection's virtual
// display. It is made as the real MediaProjection makes it, without the sdk-35 demand for a
// registered callback; when it draws into an ImageReader's surface, one frame of the screen (the
// resumed activity's window, or a plain fill when none is resumed) reaches that reader.
package device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import java.nio.ByteBuffer;
import java.util.Collection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    /** What the screen shows where no window covers it. */
    private static final int PLAIN_FILL = Color.BLACK;

    @RealObject
    private MediaProjection realProjection;

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplayConfig.Builder config = new VirtualDisplayConfig.Builder(name, width, height, dpi).setFlags(flags);
        if (surface != null) {
            config.setSurface(surface);
        }
        VirtualDisplay display = realProjection.createVirtualDisplay(config, callback, handler);
        if (display != null && surface instanceof ShadowCaptureImageReader.ReaderSurface) {
            final ImageReader reader = ((ShadowCaptureImageReader.ReaderSurface) surface).reader;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Bitmap frame = screenFrame(reader.getWidth(), reader.getHeight());
                    // The plane holds the pixels in a Bitmap's own layout. On a device that is what
                    // an RGBA_8888 reader holds (R, G, B, A bytes), and Bitmap.copyPixelsFromBuffer
                    // gives the picture back; the host's Bitmap keeps another order (B, G, R, A under
                    // NATIVE graphics), and the plane follows it so that the same call works here.
                    ByteBuffer pixels = ByteBuffer.allocateDirect(frame.getRowBytes() * frame.getHeight());
                    frame.copyPixelsToBuffer(pixels);
                    pixels.rewind();
                    ShadowCaptureImageReader shadowReader = Shadow.extract(reader);
                    shadowReader.deliver(pixels, frame.getRowBytes(), SystemClock.elapsedRealtimeNanos());
                    frame.recycle();
                }
            });
        }
        return display;
    }

    /** The screen as it is now, scaled to width x height. Main thread only. */
    private static Bitmap screenFrame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(PLAIN_FILL);
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        if (!resumed.isEmpty()) {
            View decor = resumed.iterator().next().getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Canvas canvas = new Canvas(frame);
                canvas.scale(width / (float) decor.getWidth(), height / (float) decor.getHeight());
                decor.draw(canvas);
            }
        }
        return frame;
    }
}
