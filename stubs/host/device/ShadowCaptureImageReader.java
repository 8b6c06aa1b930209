// Stand-in for the device's screen capture, which Robolectric lacks: an ImageReader whose surface a
// projected display can fill. Frames arrive as CapturedImage (one RGBA_8888 plane); no surface is
// locked.
package device;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ImageReader.class)
public class ShadowCaptureImageReader {
    @RealObject
    private ImageReader realReader;

    private final List<CapturedImage> queued = new ArrayList<CapturedImage>();
    private final List<CapturedImage> acquired = new ArrayList<CapturedImage>();
    private ImageReader.OnImageAvailableListener listener;
    private Handler listenerHandler;
    private boolean closed;

    /** The reader's surface: it knows its reader, so that a display drawing into it reaches this reader. */
    static final class ReaderSurface extends Surface {
        final ImageReader reader;

        ReaderSurface(ImageReader reader) {
            this.reader = reader;
        }
    }

    /**
     * Nothing drawn into this surface reaches the reader, as it would on a device. Frames arrive
     * only through deliver, which ShadowMediaProjection calls after a virtual display is made on
     * this surface.
     */
    @Implementation
    protected Surface nativeGetSurface() {
        return new ReaderSurface(realReader);
    }

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener newListener, Handler handler) {
        synchronized (this) {
            if (newListener == null) {
                listenerHandler = null;
            } else if (handler != null) {
                listenerHandler = handler;
            } else {
                Looper looper = Looper.myLooper();
                if (looper == null) {
                    throw new IllegalArgumentException("handler is null but the current thread is not a looper");
                }
                listenerHandler = new Handler(looper);
            }
            listener = newListener;
        }
    }

    @Implementation
    protected Image acquireNextImage() {
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("ImageReader is closed");
            }
            if (queued.isEmpty()) {
                return null;
            }
            if (acquired.size() >= realReader.getMaxImages()) {
                throw new IllegalStateException(
                        "maxImages (" + realReader.getMaxImages() + ") has already been acquired, call #close before acquiring more.");
            }
            CapturedImage image = queued.remove(0);
            acquired.add(image);
            return image;
        }
    }

    @Implementation
    protected Image acquireLatestImage() {
        synchronized (this) {
            // Stale frames are discarded straight from the queue and are never handed out. When
            // maxImages are already acquired, acquireNextImage still throws, as a device reader
            // does.
            while (queued.size() > 1) {
                queued.remove(0);
            }
            return acquireNextImage();
        }
    }

    @Implementation
    protected void close() {
        List<CapturedImage> open;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            listener = null;
            listenerHandler = null;
            queued.clear();
            open = new ArrayList<CapturedImage>(acquired);
        }
        for (CapturedImage image : open) {
            image.close();
        }
        realReader.getSurface().release();
    }

    /**
     * A frame of the reader's width x height, 4 bytes a pixel, rowStride bytes a row, reaches the
     * reader; its listener, if any, is told on its handler. A closed or full reader drops it.
     */
    void deliver(ByteBuffer pixels, int rowStride, long timestampNs) {
        final ImageReader.OnImageAvailableListener toTell;
        Handler handler;
        synchronized (this) {
            if (closed || queued.size() + acquired.size() >= realReader.getMaxImages()) {
                return;
            }
            queued.add(new CapturedImage(this, realReader.getWidth(), realReader.getHeight(), pixels, rowStride, timestampNs));
            toTell = listener;
            handler = listenerHandler;
        }
        if (toTell != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toTell.onImageAvailable(realReader);
                }
            });
        }
    }

    void released(CapturedImage image) {
        synchronized (this) {
            acquired.remove(image);
        }
    }
}
