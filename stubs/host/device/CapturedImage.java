// Stand-in for the device's screen capture, which Robolectric lacks: one captured frame as an
// ImageReader hands it out: format RGBA_8888, a single plane, pixel stride 4.
package device;

import android.graphics.PixelFormat;
import android.media.Image;
import java.nio.ByteBuffer;

final class CapturedImage extends Image {
    private final ShadowCaptureImageReader owner;
    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;

    CapturedImage(ShadowCaptureImageReader owner, int width, int height, final ByteBuffer pixels, final int rowStride, long timestamp) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.planes = new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                throwISEIfImageIsInvalid();
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                throwISEIfImageIsInvalid();
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                throwISEIfImageIsInvalid();
                return pixels;
            }
        }};
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        throwISEIfImageIsInvalid();
        // The format is fixed at RGBA_8888 here, whereas an image from a device ImageReader
        // reports the format the reader was created with.
        return PixelFormat.RGBA_8888;
    }

    @Override
    public int getWidth() {
        throwISEIfImageIsInvalid();
        return width;
    }

    @Override
    public int getHeight() {
        throwISEIfImageIsInvalid();
        return height;
    }

    @Override
    public long getTimestamp() {
        throwISEIfImageIsInvalid();
        return timestamp;
    }

    @Override
    public int getTransform() {
        throwISEIfImageIsInvalid();
        return 0;
    }

    @Override
    public int getScalingMode() {
        throwISEIfImageIsInvalid();
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes.clone();
    }

    @Override
    public void close() {
        if (mIsImageValid) {
            mIsImageValid = false;
            owner.released(this);
        }
    }
}
