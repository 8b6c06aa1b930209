package com.ElbeRel.VBRecorderScreenRecorder.model;

/**
 * One image in the selection grid: its file path and whether it is currently selected.
 */
public class FileImage {

    public String path;
    public boolean isSelected;
}
