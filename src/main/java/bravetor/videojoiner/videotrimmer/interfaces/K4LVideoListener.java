/*
 * The callback K4LVideoTrimmer fires each time its video is prepared and both bars span it.
 */
package bravetor.videojoiner.videotrimmer.interfaces;

public interface K4LVideoListener {

    void onVideoLoaded();
}
