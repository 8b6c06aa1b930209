/*
 * Hosts a gallery screen that loads VideoFragment1 into content_main, shows a banner ad only when
 * the network is online, and styles the toolbar title. Fragments switch menu items through the
 * showMenu methods. These methods only take effect after onCreateOptionsMenu has stored the items.
 * onPrepareOptionsMenu resets visibility each time the menu is prepared: Done is shown only in
 * multi-select with more than one allowed photo, and the other items stay hidden.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

public class GalleryActivity extends AppCompatActivity {
    public static final String EXACT_SELECTION_PHOTOS = "exact_select_images";
    public static final String MAX_SELECTION_PHOTOS = "max_select_images";
    public static final String IS_MULTI_SELECT = "is_multi_select";
    public static final String SELECTED_IMAGES = "selected_images";

    /**
     * Integer constant exposed for other classes; its value carries no meaning inside this class.
     */
    public static final int MULTI_IMAGE_SELECT = 501;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.adView)
    AdView adView;
    protected MenuItem menuDone;
    protected MenuItem menuDelete;
    protected MenuItem menuVideo;
    protected MenuItem menuAudio;

    /**
     * These selection settings are read only by onPrepareOptionsMenu here. With maxSelectionPhotos
     * defaulting to 1, the Done item stays hidden unless both are changed.
     */
    public boolean isMultiSelect;
    public int exactSelectionPhotos;
    public int maxSelectionPhotos = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarStyle();

        adView = (AdView) findViewById(R.id.adView);
        // The request registers test device identifiers so those devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();


        adView.loadAd(adRequest);
        // Called after loadAd, so an offline device still issues the request but the banner is set
        // to GONE.
        showAdView();


        // Null back stack name, so this first fragment is not added to the back stack and Back
        // leaves the activity.
        replaceFragment(VideoFragment1.class.getName(), null, null);

    }

    public void showAdView() {
        if (AppUtilityMethods.getInstance().isNetworkOnline(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the Toolbar's private mTitleTextView field by reflection to set a default typeface. If
     * the field is missing, or is still null because no title view exists yet, the exception is
     * printed and null is returned.
     */
    protected TextView setActionBarStyle() {
        TextView textViewTitle = null;
        try {
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            textViewTitle = (TextView) titleField.get(toolbar);
            textViewTitle.setTypeface(Typeface.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textViewTitle;
    }

    /**
     * The fragment class name doubles as the transaction tag, so an existing instance is found and
     * removed before a fresh one is created. With a non-null backStack name the replace can be
     * undone with Back. commitAllowingStateLoss lets the commit run even after state is saved, at
     * the cost of losing it on restore.
     */
    public void replaceFragment(String fragmentClass, String backStack, Bundle bundle) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        fragment = Fragment.instantiate(this, fragmentClass, bundle);
        if (backStack != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, fragmentClass).addToBackStack(backStack).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, fragmentClass).commitAllowingStateLoss();
        }
    }


    /**
     * The menu items are null until onCreateOptionsMenu runs, so calls made earlier do nothing.
     */
    public void showMenuDone(boolean isDoneVisible) {

        if (menuDone != null)
            menuDone.setVisible(isDoneVisible);
    }



    public void showMenuDelete(boolean isDelete) {
        if (menuDelete != null)
            menuDelete.setVisible(isDelete);
    }

    public void showMenuAudio(boolean isAudio) {
        if (menuAudio != null)
            menuAudio.setVisible(isAudio);
    }

    public void showMenuVideo(boolean isVideo) {
        if (menuVideo != null)
            menuVideo.setVisible(isVideo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Item references are kept so the showMenu methods and onPrepareOptionsMenu can toggle
        // them later.
        menuDone = menu.findItem(R.id.action_done);
        menuDelete = menu.findItem(R.id.action_delete);
        menuVideo = menu.findItem(R.id.action_video);
        menuAudio = menu.findItem(R.id.action_audio);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Done is consumed here with no further action.
            case R.id.action_done:

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Example: isMultiSelect true with maxSelectionPhotos 3 shows Done, and maxSelectionPhotos
        // 1 hides it.
        showMenuDone(isMultiSelect && maxSelectionPhotos > 1);
        showMenuDelete(false);
        showMenuAudio(false);
        showMenuVideo(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-down animation applies to the finishing transition.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

    }
}
