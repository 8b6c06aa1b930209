/*
 * Trims a single video with the K4LVideoTrimmer widget and reports the result. The source path
 * comes from the gallery's selected list or from a "path" extra. The trimmer is set up with that
 * path, a maximum duration of 10 and the app's video folder as its destination. It calls back
 * through the listener methods: start shows a progress bar; a result is added to the gallery,
 * announced by notification and closes the screen; cancel and error hide the bar.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationHelper;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends Activity implements OnTrimVideoListener,OnK4LVideoListener {

    /**
     * A plain progress bar, not a dialog, shown while a trim runs.
     */
    private ProgressBar mProgressDialog;

    private K4LVideoTrimmer mVideoTrimmer;

    String trimonly,path;
    /**
     * Only stores the last flag passed to getResult.
     */
    boolean acheck = true;

    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        //Initializing adview
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        showAdView();

        Intent extraintent = getIntent();
        // A gallery selection takes priority over the plain extra, and only its first entry is
        // used, so an empty list would throw.
        if(extraintent!=null && extraintent.getExtras()!=null && extraintent.getExtras().containsKey(GalleryActivity.SELECTED_IMAGES)){
            ArrayList<String> selected = extraintent.getExtras().getStringArrayList(GalleryActivity.SELECTED_IMAGES);
            path = selected.get(0);
        }else{
            path = getIntent().getStringExtra("path");
        }
        mProgressDialog = (ProgressBar) findViewById(R.id.progress);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // If the layout has no timeline view, the trimmer is left unconfigured.
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(10);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setDestinationPath(AppUtilityMethods.getInstance().getFilePathOfVideo(TrimmerActivity.this).toString());
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }
    }

    public void showAdView() {
        if (AppUtilityMethods.getInstance().isNetworkOnline(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * View changes go through runOnUiThread because the thread these callbacks run on is chosen by
     * the trimmer.
     */
    @Override public void onTrimStarted() {

        runOnUiThread(new Runnable() {
            @Override public void run() {
                mProgressDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Gallery update and notification id 1111 (video/mp4) run on the calling thread and use
     * uri.getPath() as the file location; the activity then finishes.
     */
    @Override public void getResult(final Uri uri, boolean acheck) {
        this.acheck = acheck;

        runOnUiThread(new Runnable() {
            @Override public void run() {
                mProgressDialog.setVisibility(View.GONE);
            }
        });
        ImageUtility.getInstance().updateGallery(TrimmerActivity.this,uri.getPath());
        NotificationHelper.getInstance().showNotification(TrimmerActivity.this,new File(uri.getPath()),"Video Trimmed","Video Trimmed- Click to Preview","video/mp4",1111);
        finish();
    }

    /**
     * Releases the trimmer with destroy before closing with the slide-down transition.
     */
    @Override public void cancelAction() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mProgressDialog.setVisibility(View.GONE);
            }
        });
        mVideoTrimmer.destroy();
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * An error keeps the activity open and shows the message as a short toast.
     */
    @Override public void onError(final String message) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mProgressDialog.setVisibility(View.GONE);
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override public void run() {

            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

}
