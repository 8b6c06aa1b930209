package com.ElbeRel.VBRecorderScreenRecorder.model;

/**
 * One folder in the bucket grid: the image shown for it, its name and how many items it holds.
 */
public class GalleryBucket {

    public String previewPath;
    public String folderName;
    public int countItem;
}
