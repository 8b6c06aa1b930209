/*
 * A thread that records a MediaProjection's screen to an MP4 file. run sets up an H.264 encoder
 * with an input surface and a virtual display that renders into that surface. It then drains
 * encoded output into a MediaMuxer until quit is called. The muxer gets its track and starts on
 * the encoder's first output-format change, and samples are written only after that. release runs
 * in a finally block whether recording ends normally or by exception.
 */
package com.ElbeRel.VBRecorderScreenRecorder.components;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenRecorder extends Thread {
    private static final String MIME_TYPE = "video/avc";
    /**
     * Replaced by the constructor's frameRate argument.
     */
    int mFrameRate = 50;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so a key frame is requested every 10 seconds.
     */
    private static final int IFRAME_INTERVAL = 10;
    private static final String TAG = "ScreenRecorder";
    private static final int TIMEOUT_US = 10000;
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private String mDstPath;
    private MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    private Surface mSurface;
    private MediaMuxer mMuxer;
    private boolean mMuxerStarted = false;
    private int mVideoTrackIndex = -1;
    /**
     * Atomic so a quit call from another thread is seen by the recording loop.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    @SuppressLint({"NewApi"})
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private VirtualDisplay mVirtualDisplay;

    /**
     * width and height, in pixels, size both the virtual display and the encoded video. bitrate is
     * in bits per second, and frameRate replaces the default of 50.
     */
    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath, int frameRate) {
        super("ScreenRecorder");
        this.mWidth = width;
        this.mHeight = height;
        this.mBitRate = bitrate;
        this.mDpi = dpi;
        this.mFrameRate = frameRate;
        this.mMediaProjection = mp;
        this.mDstPath = dstPath;
    }

    /**
     * Only sets the flag. The loop exits after its current dequeue returns (up to 10 ms, plus a 10
     * ms sleep after a timeout), then run releases everything.
     */
    public final void quit() {
        this.mQuit.set(true);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void run() {
        try {
            try {
                // The encoder must exist first because the virtual display below renders into its
                // mSurface.
                this.prepareEncoder();
                this.mMuxer = new MediaMuxer(this.mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                // IOException is rethrown unchecked; the finally block still releases whatever was
                // created.
                throw new RuntimeException(e);
            }

            // The display renders straight into the encoder's input surface.
            this.mVirtualDisplay = this.mMediaProjection.createVirtualDisplay("ScreenRecorder-display",
                    this.mWidth, this.mHeight, this.mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, this.mSurface, null, null);
            Log.d(TAG, "created virtual display: " + this.mVirtualDisplay);
            this.recordVirtualDisplay();
        } finally {
            this.release();

        }

    }

    @SuppressLint({"NewApi"})
    private void recordVirtualDisplay() {
        while (!this.mQuit.get()) {
            // A timeout of 10000 us is 10 ms. Other negative codes are ignored.
            int index = this.mEncoder.dequeueOutputBuffer(this.mBufferInfo, TIMEOUT_US);
            Log.i(TAG, "dequeue output buffer index=" + index);
            // The format change comes before the first data buffer and supplies what the muxer
            // needs to start.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                this.resetOutputFormat();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d(TAG, "retrieving buffers time out!");

                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            } else if (index >= 0) {
                // Sample data before the format change would have no track to go to.
                if (!this.mMuxerStarted) {
                    throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                }

                this.encodeToVideoTrack(index);
                // Each output buffer goes back to the codec after writing; render is false because
                // the output goes to the muxer, not to a surface.
                this.mEncoder.releaseOutputBuffer(index, false);
            }
        }

    }

    @SuppressLint({"NewApi"})
    private void encodeToVideoTrack(int index) {
        ByteBuffer encodedData = this.mEncoder.getOutputBuffer(index);
        // Codec config data already reached the muxer through the format passed to addTrack, so
        // it is not written as a sample.
        if ((this.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            this.mBufferInfo.size = 0;
        }

        if (this.mBufferInfo.size == 0) {
            Log.d(TAG, "info.size == 0, drop it.");
            encodedData = null;
        } else {
            Log.d(TAG, "got buffer, info: size=" + this.mBufferInfo.size + ", presentationTimeUs=" + this.mBufferInfo.presentationTimeUs + ", offset=" + this.mBufferInfo.offset);
        }

        if (encodedData != null) {
            // Narrows the buffer to the valid bytes. For example, offset 0 and size 4096 give
            // position 0 and limit 4096.
            encodedData.position(this.mBufferInfo.offset);
            encodedData.limit(this.mBufferInfo.offset + this.mBufferInfo.size);
            this.mMuxer.writeSampleData(this.mVideoTrackIndex, encodedData, this.mBufferInfo);
            Log.i(TAG, "sent " + this.mBufferInfo.size + " bytes to muxer...");
        }

    }

    @SuppressLint({"NewApi"})
    private void resetOutputFormat() {
        if (this.mMuxerStarted) {
            // A started muxer cannot add tracks, so a second format change throws.
            throw new IllegalStateException("output format already changed!");
        } else {
            MediaFormat newFormat = this.mEncoder.getOutputFormat();
            Log.i(TAG, "output format changed.\n new format: " + newFormat.toString());
            // addTrack must come before start; the returned index is used for every later
            // writeSampleData.
            this.mVideoTrackIndex = this.mMuxer.addTrack(newFormat);
            this.mMuxer.start();
            this.mMuxerStarted = true;
            Log.i(TAG, "started media muxer, videoIndex=" + this.mVideoTrackIndex);
        }
    }

    @SuppressLint({"NewApi"})
    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.mWidth, this.mHeight);
        // The Surface color format means input comes through createInputSurface rather than filled
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Log.d(TAG, "created video format: " + format);
        this.mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        this.mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must be called after configure and before start.
        this.mSurface = this.mEncoder.createInputSurface();
        Log.d(TAG, "created input surface: " + this.mSurface);
        this.mEncoder.start();
    }

    @SuppressLint({"NewApi"})
    private void release() {
        if (this.mEncoder != null) {
            this.mEncoder.stop();
            this.mEncoder.release();
            this.mEncoder = null;
        }

        if (this.mVirtualDisplay != null) {
            this.mVirtualDisplay.release();
        }

        if (this.mMuxer != null) {
            // A muxer that never started (quit or failed before the first format change) can't
            // be stopped, only released.
            if (this.mMuxerStarted) {
                // The muxer is stopped only if it was started; one that never started is only
                // released.
                this.mMuxer.stop();
            }
            this.mMuxer.release();
            this.mMuxer = null;
        }

    }
}
