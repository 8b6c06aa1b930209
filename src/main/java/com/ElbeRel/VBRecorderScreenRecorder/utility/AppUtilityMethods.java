package com.ElbeRel.VBRecorderScreenRecorder.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ElbeRel.VBRecorderScreenRecorder.GalleryActivity;
import com.ElbeRel.VBRecorderScreenRecorder.R;

import java.io.File;

/**
 * Created lazily on first call. It holds no state, so every caller gets the same instance.
 */
public class AppUtilityMethods {

    private static AppUtilityMethods appUtilityMethods;

    private AppUtilityMethods() {

    }

    public static AppUtilityMethods getInstance() {
        if (appUtilityMethods == null)
            appUtilityMethods = new AppUtilityMethods();

        return appUtilityMethods;
    }

    /**
     * Recordings, trims and merges go here. The folder is made when missing.
     */
    public File getFilePathOfVideo(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "VBRecorder/Videos");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Screenshots, crops and blurred images go here. The folder is made when missing.
     */
    public File getFilePathOfPhotos(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "VBRecorder/Photos");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public boolean isNetworkOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Started from the activity, so the result with code 200 reaches the activity's
     * onActivityResult with the picked file in the "path" extra.
     */
    public void openGalleryVideo(Activity activity) {
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class), 200);
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * Result code 210 reaches the activity.
     */
    public void openGallery(Activity activity) {
        pickImage(activity, 210);
    }

    /**
     * Same pick as openGallery, but code 220 lets the activity tell the two results apart.
     */
    public void openGallery2(Activity activity) {
        pickImage(activity, 220);
    }

    /**
     * A failed launch is only logged.
     */
    private void pickImage(Activity activity, int requestCode) {
        Intent pickIntoGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            activity.startActivityForResult(pickIntoGallery, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is shared as a content URI of the app's FileProvider, with a read grant for the
     * receiving app. text is added only when it is not null.
     */
    public void shareImage(Activity activity, String path, String text, String type) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".myfileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public void viewPhoto(Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".myfileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving viewer open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    /**
     * Opens the store app on this package; where no store app answers, its web page.
     */
    public void showAppInPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public DisplayMetrics getDisplayMatrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Truncated to whole pixels: 2dp is 6 px at a density of 3.
     */
    public int dipToPixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getDisplayMatrics(context));
    }

    public void showSnakeBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
