/*
 * Shows a full-screen splash image and starts loading an interstitial ad at the same moment. After
 * SPLASH_DISPLAY_LENGTH it opens Main2Activity and closes itself. The ad is shown only if it has
 * finished loading within that delay.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends Activity
{
    /**
     * Delay in milliseconds before moving on, and also the time the ad gets to load.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.splash);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(view);

        interstitial = new InterstitialAd(SplashScreen.this);
        // The ad unit id is read from a string resource.
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);


        /* New Handler to start Main2Activity
         * and close this Splash-Screen after a delay.*/
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                /* Skip if the activity was destroyed in the meantime. */
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    if(isDestroyed()) {return; }
                }
                Intent mainIntent = new Intent(SplashScreen.this, Main2Activity.class);
                SplashScreen.this.startActivity(mainIntent);
                SplashScreen.this.finish();
                // An ad not loaded by now is never shown, because nothing calls this check again.
                if (interstitial.isLoaded())
                {
                    interstitial.show();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
