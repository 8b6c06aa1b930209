/*
 * Stand-in for the uCrop library's UCrop, which is not served here: start() opens this stand-in's own
 * UCropActivity, which writes the whole source image, at its own aspect ratio, to the destination.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Builds the request for the crop screen. The result comes back to the starting activity's
 * onActivityResult with REQUEST_CROP; getOutput reads the written image's uri from it.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_SOURCE = "com.yalantis.ucrop.source";
    static final String EXTRA_DESTINATION = "com.yalantis.ucrop.destination";
    static final String EXTRA_FORMAT = "com.yalantis.ucrop.format";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.output";

    private Uri source;
    private Uri destination;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * The crop screen always keeps the source's aspect ratio, so this only returns the request.
     */
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public UCrop withOptions(Options options) {
        format = options.format;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_DESTINATION, destination);
        intent.putExtra(EXTRA_FORMAT, format.name());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The uri the crop screen wrote to, from its RESULT_OK data.
     */
    public static Uri getOutput(Intent intent) {
        return (Uri) intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class Options {

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }
    }
}
