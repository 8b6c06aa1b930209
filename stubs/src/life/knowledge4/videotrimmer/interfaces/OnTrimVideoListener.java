/*
 * Stand-in for the K4L video trimmer library's OnTrimVideoListener, which is not served here.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/**
 * K4LVideoTrimmer calls onTrimStarted and cancelAction on the UI thread; getResult and onError come
 * from its background thread.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri, boolean check);

    void cancelAction();

    void onError(String message);
}
