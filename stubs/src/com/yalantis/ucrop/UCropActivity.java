/*
 * Stand-in for the uCrop library's crop screen, which is not served here: it shows the source image
 * with Done and Cancel, and Done writes the whole image, at its own aspect ratio, to the destination.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by UCrop.start. Done answers RESULT_OK with the destination uri; Cancel, or an image that
 * cannot be read or written, answers RESULT_CANCELED.
 */
public class UCropActivity extends Activity {

    Uri source, destination;
    Bitmap.CompressFormat format;
    Bitmap bitmap;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = (Uri) intent.getParcelableExtra(UCrop.EXTRA_SOURCE);
        destination = (Uri) intent.getParcelableExtra(UCrop.EXTRA_DESTINATION);
        format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(UCrop.EXTRA_FORMAT));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            bitmap = decodeSource();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(bitmap);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        Button done = new Button(this);
        done.setText("Done");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveImage();
                    setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * The whole source image, unscaled; null when it is no image.
     */
    private Bitmap decodeSource() throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Compresses the whole decoded source, unscaled, so its aspect ratio is kept.
     */
    private void saveImage() throws IOException {
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        OutputStream out;
        if ("file".equals(destination.getScheme())) {
            out = new FileOutputStream(new File(destination.getPath()));
        } else {
            out = getContentResolver().openOutputStream(destination);
        }
        try {
            bitmap.compress(format, 90, out);
        } finally {
            out.close();
        }
    }
}
