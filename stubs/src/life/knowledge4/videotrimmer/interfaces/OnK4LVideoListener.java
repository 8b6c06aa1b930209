/*
 * Stand-in for the K4L video trimmer library's OnK4LVideoListener, which is not served here.
 */
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {

    void onVideoPrepared();
}
