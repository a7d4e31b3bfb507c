/*
 * The callbacks for a trim. K4LVideoTrimmer itself calls only onTrimError, when the video can't be
 * played.
 */
package bravetor.videojoiner.videotrimmer.interfaces;

import android.net.Uri;

public interface TrimVideoListener {

    void onTrimStarted();

    void onVideoTrimmed(Uri uri);

    void onTrimError(String message);

    void onTrimCancelled();
}
