package com.ElbeRel.VBRecorderScreenRecorder.utility;

/**
 * Hands the tapped item (a FileImage or a GalleryBucket) back to whoever built the adapter.
 */
public interface ICallBack {

    void onComplete(Object object);
}
