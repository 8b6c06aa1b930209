/*
 * Lets the user blur parts of an image by hand and save the result as a new JPEG. The image named
 * by the "path" extra is loaded into photo1, and a custom Second view is sized to match it. A
 * radius-25 blurred copy of photo1 becomes that view's background, while the activity drives the
 * view's paint width, path and static pcanvas. Each brush button first bakes what the view
 * currently shows into pcanvas and then swaps the background between the blurred and unblurred
 * photo1. The seek bar sets the stroke width, done writes the rendered view to a file, and reset
 * paints the original pixels back.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationHelper;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ImageUtility;
import com.ElbeRel.VBRecorderScreenRecorder.view.Blur;
import com.ElbeRel.VBRecorderScreenRecorder.view.Second;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TouchBlur extends Activity{

    ImageView cancel,done;
    SeekBar seekbar;
    boolean seekcheck=true;
    /**
     * bit holds the latest capture or scaled copy of the view; temp holds the most recent blurred
     * copy of photo1.
     */
    Bitmap bit,temp;
    Second second;
    RelativeLayout secondlayout;
    TextView brushoriginal,brusherase,brushsize;
    View view;
    /**
     * Rotation-corrected source image, never drawn on here and reused for every blur, reset and
     * unblurred background.
     */
    Bitmap photo1;
    /**
     * Static, so other classes can read it; it starts as a mutable copy of photo1, is replaced by
     * the capture when done is pressed, and is recycled in onDestroy.
     */
    public static Bitmap photo;
    TextView reset;

    /**
     * Current background drawable of second, replaced on every brush switch and reset.
     */
    Drawable background;


    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchblur);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        // Ad visibility is decided once, from the network state at creation.
        showAdView();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String savedImagePath = getIntent().getStringExtra("path");
        // Screen width and screen height minus 100 pixels are passed as the bounds for loading the
        // image, and the loader also applies its EXIF rotation.
        photo1 = ImageUtility.getInstance().checkExifAndManageRotation(savedImagePath,displayMetrics.widthPixels,displayMetrics.heightPixels-100);
        photo=photo1.copy(photo1.getConfig(), true);
        second = (Second) findViewById(R.id.second);


        seekbar = (SeekBar)findViewById(R.id.seekbar);
        brushsize = (TextView) findViewById(R.id.brushsize);
        secondlayout =(RelativeLayout)findViewById(R.id.secondlayout);
        brusherase = (TextView)findViewById(R.id.brusherase);
        brushoriginal = (TextView)findViewById(R.id.brushoriginal);
        cancel = (ImageView) findViewById(R.id.back);
        done = (ImageView) findViewById(R.id.done);
        reset =(TextView)findViewById(R.id.reset);
        // onBackPressed already applies the slide-down transition, so it is requested a second
        // time here.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        // Brush width can range from 0 to 150 and starts at 20; the listener below turns 0 into 5.
        seekbar.setMax(150);
        seekbar.setProgress(20);
        // The drawing view and its container both take photo1's pixel size, so the view's area
        // equals the bitmap's.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) second.getLayoutParams();
        params.width =photo1.getWidth();
        params.height = photo1.getHeight();
        second.setLayoutParams(params);
        RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) secondlayout.getLayoutParams();
        params1.width =photo1.getWidth();
        params1.height = photo1.getHeight();
        secondlayout.setLayoutParams(params1);
        // This unblurred background is replaced straight away by the blurred one below, so the
        // screen opens showing the blurred image.
        BitmapDrawable ob = new BitmapDrawable(getResources(), photo1);
        second.setBackground(ob);
        second.invalidate();

        temp=Blur.fastblur(TouchBlur.this, photo1,25);
        background=new BitmapDrawable(getResources(), temp);
        second.setBackground(background);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar hides itself once the user lets go; the brushsize label shows it again.
                seekbar.setVisibility(View.GONE);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // A width of 0 is not allowed: progress is pushed to 5, which calls this listener
                // again with 5 and takes the else branch. Every change clears the current path so
                // the next stroke starts fresh at the new width.
                if (progress == 0) {
                    seekbar.setProgress(5);
                    second.mPaint.setStrokeWidth(5);
                    second.mPath.reset();
                    second.invalidate();
                } else {
                    second.mPaint.setStrokeWidth(progress);
                    second.mPath.reset();
                    second.invalidate();
                }

            }
        });
        brushsize.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                seekcheck = true;
                seekbar.setVisibility(View.VISIBLE);
            }
        });
        brushoriginal.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                originalBrush();
            }
        });

        brusherase.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                blurBrush();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The drawing cache renders the view, background plus anything drawn on it, and
                // the bitmap is taken from it before the cache is switched off.
                second.setDrawingCacheEnabled(true);
                bit = Bitmap.createBitmap(second.getDrawingCache());
                second.setDrawingCacheEnabled(false);
                photo = bit;
                File outputFolder = AppUtilityMethods.getInstance().getFilePathOfPhotos(TouchBlur.this);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh-mm-ss-a");
                String formattedDate = simpleDateFormat.format(new Date());
                String formattedTime = timeFormat.format(new Date());

                // The name is the date, a hyphen and the 12-hour time with its AM/PM marker, then
                // ".jpg"; the dot is added only when the time text does not already end with one.
                String outputFileName = formattedDate + "-" + (formattedTime.endsWith(".") ? formattedTime : formattedTime+".") + "jpg";
                File outputFile  = new File(outputFolder,outputFileName);
                // The file is saved, registered with the media gallery, and announced by
                // notification id 106, which opens it as an image.
                ImageUtility.getInstance().saveBitmapToPath(photo,outputFile.toString());
                ImageUtility.getInstance().updateGallery(TouchBlur.this,outputFile.toString());
                NotificationHelper.getInstance().showNotification(TouchBlur.this,outputFile,"Image Saved","Image Saved- Click to preview","image/*",106);
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Scales photo1 to the view's current size and paints it over the shared canvas,
                // wiping earlier work. It then restores width 20 and the blurred background,
                // matching the state right after onCreate.
                bit = Bitmap.createScaledBitmap(photo1,  second.getWidth(), second.getHeight(), false);
                Second.pcanvas.drawBitmap(bit, 0, 0, null);
                second.mPath.reset();
                second.invalidate();
                seekbar.setProgress(20);
                second.mPaint.setStrokeWidth(20);
                second.mPath.reset();
                second.invalidate();
                temp=Blur.fastblur(TouchBlur.this,photo1,25);
                background=new BitmapDrawable(getResources(), temp);
                second.setBackground(background);

            }
        });
    }

    /**
     * The ad stays visible only if the network is online when this runs.
     */
    public void showAdView() {
        if (AppUtilityMethods.getInstance().isNetworkOnline(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the view as blurBrush does, but uses the caller's bitmap as the new background.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void backgroundcheck(Bitmap result,int blurval1)
    {
        second.setDrawingCacheEnabled(true);
        bit = Bitmap.createBitmap(second.getDrawingCache());
        second.setDrawingCacheEnabled(false);
        bit = Bitmap.createScaledBitmap(bit,  second.getWidth(), second.getHeight(), false);
        Second.pcanvas.drawBitmap(bit, 0, 0, null);
        second.mPath.reset();
        second.invalidate();

        background=new BitmapDrawable(getResources(), result);
        second.setBackground(background);
    }

    /**
     * Captures the view's current rendering, scales it to the view's size and draws it onto
     * Second.pcanvas, then clears the path, so the work so far survives the background change. A
     * fresh radius-25 blur of photo1 is then set as the background.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void blurBrush()
    {
        second.setDrawingCacheEnabled(true);
        bit = Bitmap.createBitmap(second.getDrawingCache());
        second.setDrawingCacheEnabled(false);
        bit = Bitmap.createScaledBitmap(bit,  second.getWidth(), second.getHeight(), false);
        Second.pcanvas.drawBitmap(bit, 0, 0, null);
        second.mPath.reset();
        second.invalidate();

        temp=Blur.fastblur(TouchBlur.this,photo1,25);
        background=new BitmapDrawable(getResources(), temp);
        second.setBackground(background);

    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void originalBrush() {

        // Same flattening as blurBrush, but the background becomes the unblurred photo1.
        second.setDrawingCacheEnabled(true);
        bit = Bitmap.createBitmap(second.getDrawingCache());
        second.setDrawingCacheEnabled(false);
        bit = Bitmap.createScaledBitmap(bit,  second.getWidth(), second.getHeight(), false);
        Second.pcanvas.drawBitmap(bit, 0, 0, null);
        second.mPath.reset();
        second.invalidate();

        background=new BitmapDrawable(getResources(), photo1);
        second.setBackground(background);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it exists and is not already recycled, which frees its
        // pixel memory once the screen is gone.
        if (photo!=null && !photo.isRecycled()) {
            photo.recycle();
        }
        if (photo1!=null && !photo1.isRecycled()) {
            photo1.recycle();
        }

    }

    /**
     * Adds the slide-down transition to the normal back behaviour.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }
}
