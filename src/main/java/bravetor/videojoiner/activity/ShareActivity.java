/*
 * onCreate reads the path once into videoPath, which both the player and the share button use. The
 * player starts at once. The back icon routes through onBackPressed, so the icon and the Back key
 * set the same result.
 */
package bravetor.videojoiner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import bravetor.videojoiner.R;

import java.io.File;

/**
 * Plays the joined video (the path in the "sharevideouri" extra) and hands it to other apps.
 * Leaving returns RESULT_OK, so the screens behind it close.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private String videoPath;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.icBack:
                onBackPressed();
                break;

            case R.id.btnShare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                // The stream is a file URI built from the same path the player uses, sent with the
                // type video/mp4 through a chooser.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                startActivity(Intent.createChooser(share, getString(R.string.share_with)));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity, so the result goes back
        // with it.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getSupportActionBar().hide();

        videoPath = getIntent().getStringExtra("sharevideouri");

        findViewById(R.id.icBack).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.start();
    }
}
