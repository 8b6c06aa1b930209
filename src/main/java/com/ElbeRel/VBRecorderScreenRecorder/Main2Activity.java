/*
 * Hosts a four-tab pager and passes the results of the pickers it launched on to the next screen.
 * onCreate loads the banner and shows it only while a network is up. It then builds the pager and
 * opens the tab named by the "Tab" int extra, and onNewIntent does the same when the activity is
 * reused. Before SystemOverlayMenuService starts, overlay access is checked: without it the system
 * settings screen opens first, and the service starts from onActivityResult once access is
 * granted.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The main screen: tabs for videos, screenshots, edit tools and settings. Starts the overlay
 * service and routes the edit tools' picks to their screens.
 */
public class Main2Activity extends AppCompatActivity {
    private static final int OVERLAY_PERMISSION_REQUEST = 1234;
    String[] titles = {"Videos", "Screenshots", "Edit", "Settings"};
    TabLayout tabLayout;
    ViewPager viewPager;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The fragments call showAdView from onCreateView, so adView is set before the pager.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        // Visibility follows connectivity at this moment only; GONE also frees the banner's space
        // in the layout.
        showAdView();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Without the extra, the first tab, Videos, is shown.
        viewPager.setCurrentItem(getIntent().getIntExtra("Tab", 0));

        // Before API 23 overlay access needs no runtime grant, so the service starts straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
        } else {
            startService(new Intent(this, SystemOverlayMenuService.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the activity.
        setIntent(intent);
        viewPager.setCurrentItem(intent.getIntExtra("Tab", 0));
    }

    public void showAdView() {
        if (AppUtilityMethods.getInstance().isNetworkOnline(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code is handled whatever resultCode holds, since the answer is read from
        // canDrawOverlays; if access is still missing, the service is not started.
        if (requestCode == OVERLAY_PERMISSION_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                startService(new Intent(this, SystemOverlayMenuService.class));
            }
        } else if (resultCode == RESULT_OK && requestCode == 200) {
            Intent intent = new Intent(this, TrimmerActivity.class);
            intent.putExtra("path", data.getStringExtra("path"));
            startActivity(intent);
        } else if (resultCode == RESULT_OK && requestCode == 205) {
            Intent intent = new Intent(this, MergeActivity.class);
            intent.putExtra("path", data.getStringExtra("path"));
            startActivity(intent);
        } else if (resultCode == RESULT_OK && requestCode == 210) {
            // 210 comes from openGallery; the picked image's URI goes to the crop screen.
            startCropActivity(data.getData());
        } else if (resultCode == RESULT_OK && requestCode == 220) {
            Uri uri = data.getData();
            String path;
            // 220 comes from openGallery2. TouchBlur needs a file path, so a file URI gives it
            // directly, and any other URI is looked up in the MediaStore data column, reading the
            // first row.
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }
            Intent intent = new Intent(this, TouchBlur.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }

    /**
     * As ImageFragment's: the crop is written to the photos folder as date-time plus ".jpeg".
     */
    private void startCropActivity(Uri uri) {
        File path = AppUtilityMethods.getInstance().getFilePathOfPhotos(this);
        // hh gives a 12-hour clock and a adds AM or PM, e.g. time 03-15-42-PM. The dot is added
        // unless the time already ends with one, so that name ends in "-03-15-42-PM.jpeg".
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String time = new SimpleDateFormat("hh-mm-ss-a").format(new Date());
        if (!time.endsWith(".")) {
            time += ".";
        }
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(path, date + "-" + time + "jpeg")));
        // The crop keeps the source image's aspect ratio and is written as JPEG.
        uCrop = uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        uCrop = uCrop.withOptions(options);
        uCrop.start(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 2 map to Videos, Screenshots and Edit; any other position, which with
         * getCount of 4 is only 3, gives Settings.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return VideoFragment.newInstance(titles[0]);
                case 1:
                    return ImageFragment.newInstance(titles[1]);
                case 2:
                    return EditFragment.newInstance(titles[2]);
                default:
                    return SettingFragment.newInstance(titles[3]);
            }
        }

        @Override
        public int getCount() {
            // The tab count follows titles, so a new title needs a matching case in getItem, or
            // every extra position also gets a SettingFragment.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
