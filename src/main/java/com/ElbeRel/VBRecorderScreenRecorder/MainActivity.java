/*
 * Keeps no state past one grant request: onCreate shows the system capture consent dialog at once,
 * and onActivityResult stores the manager and the granted projection in static fields of
 * SystemOverlayMenuService.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * Asks the system for screen capture and hands the grant to SystemOverlayMenuService; finishes
 * either way.
 */
public class MainActivity extends Activity {
    private static final int REQUEST_CODE = 1000;
    private MediaProjectionManager mProjectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            SystemOverlayMenuService.mMediaProjectionManager = mProjectionManager;
            SystemOverlayMenuService.mediaprojection = mProjectionManager.getMediaProjection(resultCode, data);
            // A broadcast goes out only when startcheck is set: icheck 1 sends "ScreenShot", 2
            // sends "Recording", and any other value sends nothing, leaving the stored projection
            // for later use.
            if (SystemOverlayMenuService.startcheck) {
                if (SystemOverlayMenuService.icheck == 1) {
                    sendBroadcast(new Intent("ScreenShot"));
                } else if (SystemOverlayMenuService.icheck == 2) {
                    sendBroadcast(new Intent("Recording"));
                }
            }
        }
        // On denial nothing is stored.
        finish();
    }
}
