/*
 * Holds a static recording flag and two controls that stop the overlay service's recorder.
 * playcontrol clears both recording flags. pausecontrol sets this class's flag back to true.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

public class Constant {
    public static boolean recording = true;

    public static void playcontrol() {
        recording = false;
        SystemOverlayMenuService.recording = false;
        // Quitting and then nulling the shared reference makes a repeated call skip the recorder.
        if (SystemOverlayMenuService.mRecorder != null) {
            SystemOverlayMenuService.mRecorder.quit();
            SystemOverlayMenuService.mRecorder = null;
        }

    }

    public static void pausecontrol() {
        recording = true;
        if (SystemOverlayMenuService.mRecorder != null) {
            SystemOverlayMenuService.mRecorder.quit();
            SystemOverlayMenuService.mRecorder = null;
        }
    }
}
