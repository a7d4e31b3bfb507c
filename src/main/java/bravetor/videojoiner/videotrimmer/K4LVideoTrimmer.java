/*
 * A custom view that inflates a player, two seek bars and a label, and keeps the chosen span in
 * startPosition and endPosition, in ms. The player's prepared callback sets both bars' range to
 * the video's duration and selects all of it. From then on the bars feed onProgressChanged, which
 * clamps each bar against the other, seeks the preview to the start and refreshes the label.
 * Listeners must be set before setVideoURI's video is prepared, or onVideoLoaded is missed.
 */
package bravetor.videojoiner.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import bravetor.videojoiner.R;
import bravetor.videojoiner.util.Utils;
import bravetor.videojoiner.videotrimmer.interfaces.K4LVideoListener;
import bravetor.videojoiner.videotrimmer.interfaces.TrimVideoListener;

/**
 * Previews a video and lets the user choose the span to keep with two bars, one for the start and
 * one for the end. The cutting itself is left to the activity.
 */
public class K4LVideoTrimmer extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private SeekBar startBar, endBar;
    private TextView txtSelection;

    private TrimVideoListener trimVideoListener;
    private K4LVideoListener videoListener;

    // positions in ms
    private int startPosition, endPosition;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);

        videoView = (VideoView) findViewById(R.id.videoLoader);
        startBar = (SeekBar) findViewById(R.id.startBar);
        endBar = (SeekBar) findViewById(R.id.endBar);
        txtSelection = (TextView) findViewById(R.id.txtSelection);

        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = mp.getDuration();
                // The positions are reset before the bars move. The bars' own callbacks, fired by
                // setProgress, then compare against the new span rather than a previous video's.
                startPosition = 0;
                endPosition = duration;
                // The maximum is set before the progress, because a seek bar keeps its progress
                // within its maximum.
                startBar.setMax(duration);
                endBar.setMax(duration);
                startBar.setProgress(0);
                endBar.setProgress(duration);
                showSelection();
                if (videoListener != null) {
                    videoListener.onVideoLoaded();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (trimVideoListener != null) {
                    trimVideoListener.onTrimError("The video can't be played");
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        // A tap toggles playback. Moving the start bar seeks the preview there, so playing after a
        // move begins at the chosen start.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    public void setOnTrimVideoListener(TrimVideoListener trimVideoListener) {
        this.trimVideoListener = trimVideoListener;
    }

    public void setOnK4LVideoListener(K4LVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        txtSelection.setVisibility(visible ? VISIBLE : GONE);
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    /**
     * The chosen span in whole seconds.
     */
    public int getDiffrence() {
        // Integer division truncates: a start of 5000 and an end of 12999 give 7999 / 1000 = 7.
        return (endPosition - startPosition) / 1000;
    }

    /**
     * The start never passes the end, nor the end the start: a bar pulled past the other stops
     * there.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress inside this callback calls it again. With the end at 8000, pulling the start
        // to 9000 sets the start bar to 8000; that second call stores 8000 as the start and seeks
        // there. The return keeps the rejected 9000 from being stored.
        if (seekBar == startBar) {
            if (progress > endPosition) {
                startBar.setProgress(endPosition);
                return;
            }
            startPosition = progress;
            videoView.seekTo(startPosition);
        } else {
            if (progress < startPosition) {
                // Likewise, the end bar is sent back to the start and the repeated call stores it;
                // the end never moves the preview.
                endBar.setProgress(startPosition);
                return;
            }
            endPosition = progress;
        }
        showSelection();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showSelection() {
        // The label's format takes start and end as text and the span as whole seconds from
        // getDiffrence.
        txtSelection.setText(getContext().getString(R.string.trim_selection,
                Utils.formatDuration(startPosition), Utils.formatDuration(endPosition), getDiffrence()));
    }
}
