/*
 * Trims the video in one slot of the joiner and hands the result back to it. loadSourcePath picks
 * slot 1 or 2 from VideoJoinerActivity's static selection flags and loads that SelectedVideos path
 * into the K4LVideoTrimmer view. The done or trim button turns the trimmer's start position and
 * length into a stream-copy FFmpeg command that writes a timestamped clip into the temp folder. On
 * success that clip replaces the slot's path and VideoJoinerActivity opens with code 112, whose
 * RESULT_OK makes this activity finish as well.
 */
package bravetor.videojoiner.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import bravetor.videojoiner.R;
import bravetor.videojoiner.common.SelectedVideos;
import bravetor.videojoiner.videotrimmer.K4LVideoTrimmer;
import bravetor.videojoiner.videotrimmer.interfaces.K4LVideoListener;
import bravetor.videojoiner.videotrimmer.interfaces.TrimVideoListener;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.Date;

public class VideoTrimmerActivity extends AppCompatActivity implements View.OnClickListener, TrimVideoListener, K4LVideoListener {

    private K4LVideoTrimmer videoTrimmer;
    private ImageView btnBack, btnDone;
    private Button btnTrim;
    /**
     * 1 or 2 for the slot being trimmed, 0 when neither selection flag was set; with 0, neither a
     * successful trim nor the back button changes SelectedVideos.
     */
    private int selectionIndex = 0;

    private String sourcePath;
    private String startSeconds, endSeconds, durationSeconds;
    private String timestamp, outputPath;
    private String[] ffmpegCommand;

    /**
     * Same handler pattern as the joiner: the dialog is shown on start and dismissed on finish,
     * and a command started while another is running is dropped without notice.
     */
    private void runTrimFfmpeg(String[] command) {

        final ProgressDialog dialog = new ProgressDialog(VideoTrimmerActivity.this);
        FFmpeg ffmpeg = FFmpeg.getInstance(getApplicationContext());

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    MediaScannerConnection.scanFile(VideoTrimmerActivity.this,
                            new String[] { outputPath }, new String[] { "video/mp4" }, null);

                    // The trimmed clip replaces the slot's original path, so the joiner opened
                    // next shows and joins the trimmed file. Because it lives in the temp folder,
                    // VideoJoinerActivity.deleteTempFiles removes it after a successful join.
                    if(selectionIndex==1){
                        SelectedVideos.firstVideoPath = null;
                        SelectedVideos.firstVideoPath = outputPath;
                    }else if(selectionIndex==2){
                        SelectedVideos.secondVideoPath = null;
                        SelectedVideos.secondVideoPath = outputPath;
                    }

                    Log.e("output",  outputPath);

                    Intent joinerIntent = new Intent(VideoTrimmerActivity.this, VideoJoinerActivity.class);
                    // Opens a new joiner instance, which reads SelectedVideos again during
                    // onCreate; when it finishes with RESULT_OK, case 112 in onActivityResult
                    // finishes this activity too.
                    startActivityForResult(joinerIntent, 112);
                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onFailure(String s) {

                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }

                @Override
                public void onStart() {
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.setMessage("Loading...");
                    dialog.show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored if FFmpeg is already running
        }
    }

    /**
     * loadSourcePath must run before the trimmer is given a URI because it sets sourcePath; when
     * sourcePath stays null the trimmer gets no video.
     */
    private void initViews() {

        btnBack = (ImageView) findViewById(R.id.icBack);
        btnBack.setOnClickListener(this);
        btnDone = (ImageView) findViewById(R.id.icDone);
        btnDone.setOnClickListener(this);

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.videoTrimmer);

        btnTrim = (Button) findViewById(R.id.btnTrim);
        btnTrim.setOnClickListener(this);

        loadSourcePath();

        if (videoTrimmer != null) {
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);

            if(sourcePath != null)
                videoTrimmer.setVideoURI(Uri.parse(sourcePath));

            videoTrimmer.setVideoInformationVisibility(true);
        }

    }

    private void loadSourcePath(){

        if(VideoJoinerActivity.isSelectingFirst){
            sourcePath = SelectedVideos.firstVideoPath;
            selectionIndex = 1;
        }else if(VideoJoinerActivity.isSelectingSecond){
            sourcePath = SelectedVideos.secondVideoPath;
            selectionIndex = 2;
        }

    }

    /**
     * Same two-step creation as in the joiner, parent first, because mkdir does not create missing
     * parents.
     */
    private void createFolders() {

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SelectedVideos.appFolderName);//your parent directory
        if (!folder.exists()) {
            folder.mkdir();
        } else {
            Log.e("folder", "created");
        }

        File subDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SelectedVideos.appFolderName + "/" + SelectedVideos.tempFolderName);
        if (!subDir.exists()) {
            subDir.mkdir();
        } else {
            Log.e("subDir", "created");
        }

    }

    /**
     * TrimVideoListener callback: opens the given URI in an external video viewer and closes this
     * screen.
     */
    @Override
    public void onVideoTrimmed(Uri source) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        Intent intent = new Intent(Intent.ACTION_VIEW, source);
        intent.setDataAndType(source, "video/mp4");
        startActivity(intent);
        VideoTrimmerActivity.this.finish();
    }

    @Override
    public void onTrimError(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onTrimStarted() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 112:
                    setResult(RESULT_OK);
                    finish();
                    break;

            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Going back discards the slot's path altogether, not just the trim, so the joiner
            // shows that slot as empty again.
            case R.id.icBack:
                if(selectionIndex == 1){
                    SelectedVideos.firstVideoPath = null;
                }
                else if(selectionIndex == 2){
                    SelectedVideos.secondVideoPath = null;
                }
                finish();
                break;

            // Done and trim run identical steps.
            case R.id.icDone:
                createFolders();

                // Positions are divided by 1000 with integer truncation, so a start of 12,750 ms
                // becomes "12"; the value from getDiffrence is passed to -t unchanged.
                startSeconds = String.valueOf(videoTrimmer.getStartPosition()/1000);
                endSeconds = String.valueOf(videoTrimmer.getEndPosition()/1000);
                durationSeconds = String.valueOf(videoTrimmer.getDiffrence());

                timestamp = DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date()).toString();

                outputPath = (Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + SelectedVideos.appFolderName
                        + "/" + SelectedVideos.tempFolderName
                        + "/Cutter_"
                        + timestamp + ".mp4");

                // -ss and -t follow -i, so they set the output's start offset and length; -vcodec
                // copy and -acodec copy copy the streams without re-encoding, and -y overwrites an
                // existing output file.
                ffmpegCommand = new String[] {"-y", "-i", sourcePath, "-vcodec", "copy", "-acodec", "copy", "-ss", startSeconds, "-t", durationSeconds, outputPath};
                runTrimFfmpeg(ffmpegCommand);
                break;

            case R.id.btnTrim:
                createFolders();

                startSeconds = String.valueOf(videoTrimmer.getStartPosition()/1000);
                endSeconds = String.valueOf(videoTrimmer.getEndPosition()/1000);
                durationSeconds = String.valueOf(videoTrimmer.getDiffrence());

                timestamp = DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date()).toString();

                outputPath = (Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + SelectedVideos.appFolderName
                        + "/" + SelectedVideos.tempFolderName
                        + "/Cutter_"
                        + timestamp + ".mp4");

                ffmpegCommand = new String[] {"-y", "-i", sourcePath, "-vcodec", "copy", "-acodec", "copy", "-ss", startSeconds, "-t", durationSeconds, outputPath};
                runTrimFfmpeg(ffmpegCommand);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        getSupportActionBar().hide();

        initViews();
    }

    @Override
    public void onVideoLoaded() {

    }

    @Override
    public void onTrimCancelled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
