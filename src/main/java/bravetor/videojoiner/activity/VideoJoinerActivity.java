/*
 * Lets the user fill two video slots and joins them into one MP4 with FFmpeg. Each slot's controls
 * set the static isSelectingFirst/isSelectingSecond flags and open MainAlbumActivity with request
 * code 112 or 114. VideoTrimmerActivity reads those flags to decide which SelectedVideos path it
 * replaces, and refreshSelectedVideos shows whatever paths those static fields hold. The join
 * button builds an FFmpeg filter command that scales both inputs to one frame size and
 * concatenates them. On success the output is media-scanned, temporary MP4s are deleted and
 * ShareActivity opens with code 116, and a RESULT_OK from any child activity makes this one finish
 * with RESULT_OK too.
 */
package bravetor.videojoiner.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videojoiner.R;
import bravetor.videojoiner.common.SelectedVideos;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener itself, so a single onClick switch on view IDs handles every control
 * that bindViews registers: back, both add frames, both choose buttons and the join button.
 */
public class VideoJoinerActivity extends AppCompatActivity implements View.OnClickListener {

    //-------------- VARIABLES -------------//

    public static String pendingVideoPath;

    /**
     * Static so they outlive this instance; each slot click sets one true and the other false, and
     * VideoTrimmerActivity.loadSourcePath reads them to pick slot 1 or 2. Both start false, in
     * which case the trimmer picks neither slot.
     */
    public static boolean isSelectingFirst = false;
    public static boolean isSelectingSecond = false;

    // output frame size for both inputs
    private String videoWidth = "600";
    /**
     * Passed to the FFmpeg scale filter as strings, so both clips come out 600 by 500 whatever
     * their source sizes, which the concat filter needs for its video inputs to match.
     */
    private String videoHeight = "500";

    private String timestamp, outputPath;
    /**
     * Filled from the static SelectedVideos fields when this instance is constructed, so the join
     * command uses the paths present at that moment rather than values assigned later while the
     * activity lives.
     */
    private String[] inputPaths =
            {SelectedVideos.firstVideoPath, SelectedVideos.secondVideoPath};

    //-------------- INTERSTITIAL AD -------------//

    private InterstitialAd interstitialAd;

    //-------------- VIEWS -------------//

    private ImageView icBack;
    private LinearLayout llAdd1, llAdd2;
    private FrameLayout frmAdd1, frmAdd2;

    private CardView cardView1, cardView2;
    private ImageView thumbnail1, thumbnail2;
    private TextView txtName1, txtSize1, txtName2, txtSize2;

    private Button btnChooseVideo1, btnChooseVideo2, btnJoiner;

    /**
     * Returns the regular files directly inside the given directory whose names end in ".mp4",
     * matched case-sensitively; subdirectories are not descended into. If listFiles returns null,
     * for example for a path that is not a readable directory, the result is an empty list.
     */
    private List<File> listMp4Files(File file) {
        List<File> tList = new ArrayList<>();
        File[] fList = file.listFiles();
        if (fList != null)
            for (File fi : fList) {
                if (!fi.isDirectory() && fi.getName().endsWith(".mp4")) {
                    tList.add(fi);
                }
            }
        return tList;
    }

    /**
     * Runs the command asynchronously on the shared FFmpeg instance; the dialog is created here
     * but only shown in onStart and dismissed in onFinish, so it spans the whole run. If another
     * FFmpeg command is already running, execute throws, the exception is swallowed and nothing
     * happens: no dialog and no output.
     */
    private void runJoinFfmpeg(String[] command) {

        final ProgressDialog dialog = new ProgressDialog(VideoJoinerActivity.this);
        FFmpeg ffmpeg = FFmpeg.getInstance(getApplicationContext());

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    // Registers the new file with the media scanner so gallery apps can list it;
                    // the temp folder is then cleared, which leaves the joined file alone because
                    // it was written to the app folder itself.
                    MediaScannerConnection.scanFile(VideoJoinerActivity.this,
                            new String[]{outputPath}, new String[]{"video/mp4"}, null);
                    deleteTempFiles();
                    Intent intent = new Intent(VideoJoinerActivity.this, ShareActivity.class);
                    intent.putExtra("sharevideouri", outputPath);
                    // Code 116 is handled in onActivityResult: when ShareActivity returns
                    // RESULT_OK, this activity finishes as well.
                    startActivityForResult(intent, 116);
                    showInterstitialAd();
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
                    // The dialog is not cancelable, so it stays up until onFinish() dismisses it.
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
     * Looks up every view and wires click handling to this activity, then calls
     * refreshSelectedVideos, which must come last because it uses the cards, thumbnails and text
     * views assigned here.
     */
    private void bindViews() {
        icBack = (ImageView) findViewById(R.id.icBack);
        icBack.setOnClickListener(this);

        llAdd1 = (LinearLayout) findViewById(R.id.llAdd1);
        llAdd2 = (LinearLayout) findViewById(R.id.llAdd2);

        frmAdd1 = (FrameLayout) findViewById(R.id.frm_add1);
        frmAdd1.setOnClickListener(this);

        frmAdd2 = (FrameLayout) findViewById(R.id.frm_add2);
        frmAdd2.setOnClickListener(this);

        cardView1 = (CardView) findViewById(R.id.card_view_1);
        cardView2 = (CardView) findViewById(R.id.card_view_2);

        thumbnail1 = (ImageView) findViewById(R.id.videoimage_1);
        thumbnail2 = (ImageView) findViewById(R.id.videoimage_2);

        txtName1 = (TextView) findViewById(R.id.txt_name_1);
        txtName2 = (TextView) findViewById(R.id.txt_name_2);
        txtSize1 = (TextView) findViewById(R.id.txt_size_1);
        txtSize2 = (TextView) findViewById(R.id.txt_size_2);

        btnChooseVideo1 = (Button) findViewById(R.id.btnChooseVideo_1);
        btnChooseVideo1.setOnClickListener(this);

        btnChooseVideo2 = (Button) findViewById(R.id.btnChooseVideo_2);
        btnChooseVideo2.setOnClickListener(this);

        btnJoiner = (Button) findViewById(R.id.btnJoiner);
        btnJoiner.setOnClickListener(this);

        refreshSelectedVideos();
    }

    /**
     * For each slot, a non-null path hides the add placeholder and shows a card with a Glide
     * thumbnail, the file name and its size; a null path shows the placeholder instead. Size is
     * bytes divided by 1024, then divided again if above 1024, both truncating: 3,500,000 bytes
     * gives 3417 KB, shown as "3MB", while exactly 1024 KB stays "1024KB".
     */
    private void refreshSelectedVideos() {

        if (SelectedVideos.firstVideoPath != null) {
            llAdd1.setVisibility(View.GONE);
            cardView1.setVisibility(View.VISIBLE);

            File file = new File(SelectedVideos.firstVideoPath);
            Glide
                    .with(VideoJoinerActivity.this)
                    .load(SelectedVideos.firstVideoPath)
                    .into(thumbnail1);
            txtName1.setText(file.getName());

            int file_size = (int) (file.length() / 1024);
            if (file_size > 1024) {
                file_size = file_size / 1024;
                txtSize1.setText(file_size + "MB");
            } else {
                txtSize1.setText(file_size + "KB");
            }

        } else {
            llAdd1.setVisibility(View.VISIBLE);
            cardView1.setVisibility(View.GONE);
        }

        if (SelectedVideos.secondVideoPath != null) {
            llAdd2.setVisibility(View.GONE);
            cardView2.setVisibility(View.VISIBLE);

            File file = new File(SelectedVideos.secondVideoPath);
            Glide.with(VideoJoinerActivity.this)
                    .load(SelectedVideos.secondVideoPath)
                    .into(thumbnail2);
            txtName2.setText(file.getName());

            int file_size = (int) (file.length() / 1024);
            if (file_size > 1024) {
                file_size = file_size / 1024;
                txtSize2.setText(file_size + "MB");
            } else {
                txtSize2.setText(file_size + "KB");
            }

        } else {
            llAdd2.setVisibility(View.VISIBLE);
            cardView2.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the app folder on external storage and then its temp subfolder; the order matters
     * because File.mkdir does not create missing parents, so the subfolder call fails if the app
     * folder is absent.
     */
    private void createStorageFolders() {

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
     * Deletes the .mp4 files directly inside the temp subfolder, where VideoTrimmerActivity writes
     * its trimmed clips; if the folder is missing it is created instead. Files with other
     * extensions and nested folders are left in place.
     */
    private void deleteTempFiles() {

        File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SelectedVideos.appFolderName + "/" + SelectedVideos.tempFolderName + "/");
        if (filePath.exists()) {

            String dn;

            dn = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + SelectedVideos.appFolderName + "/" + SelectedVideos.tempFolderName + "/";


            List<File> files = listMp4Files(new File(dn));
            for (int i = 0; i < (files.size()); i++) {
                try {
                    files.get(i).delete();
                } catch (Exception e) {
                    Log.i("Tag Exception", e.toString());
                }
            }

        } else {
            filePath.mkdir();
        }

    }

    /**
     * Creates the interstitial with the placement ID from string resources and starts loading it;
     * onCreate calls this before bindViews so the ad can load before the first click that tries to
     * show one.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        // onInterstitialDismissed repeats the loadAd() call made at the end of this method. The
        // other callbacks do nothing.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();

    }

    /**
     * show() is called only when the ad object exists and isAdLoaded() returns true. Otherwise the
     * call is a no-op.
     */
    private void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

    }

    /**
     * Codes 112 and 114 come from the slot pickers and 116 from ShareActivity; on RESULT_OK each
     * passes RESULT_OK on to this activity's caller and finishes. Any other result code, such as a
     * cancelled pick, leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 112:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 114:
                    setResult(RESULT_OK);
                    finish();
                    break;

                case 116:
                    setResult(RESULT_OK);
                    finish();
                    break;

            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.icBack:
                setResult(RESULT_OK);
                finish();
                break;

            // A slot's add frame and its choose button do the same thing: mark which slot is being
            // filled, open the album picker and try to show an interstitial.
            case R.id.frm_add1:
                isSelectingFirst = true;
                isSelectingSecond = false;
                startActivityForResult(new Intent(VideoJoinerActivity.this, MainAlbumActivity.class), 112);
                showInterstitialAd();
                break;

            case R.id.btnChooseVideo_1:
                isSelectingFirst = true;
                isSelectingSecond = false;
                startActivityForResult(new Intent(VideoJoinerActivity.this, MainAlbumActivity.class), 112);
                showInterstitialAd();
                break;

            case R.id.frm_add2:
                isSelectingSecond = true;
                isSelectingFirst = false;
                startActivityForResult(new Intent(VideoJoinerActivity.this, MainAlbumActivity.class), 114);
                showInterstitialAd();
                break;

            case R.id.btnChooseVideo_2:
                isSelectingSecond = true;
                isSelectingFirst = false;
                startActivityForResult(new Intent(VideoJoinerActivity.this, MainAlbumActivity.class), 114);
                showInterstitialAd();
                break;

            // Folders are created before the path check so the output directory exists whenever
            // FFmpeg runs. A command is built only when both slots are set; otherwise a toast
            // names what is missing and no join starts.
            case R.id.btnJoiner:
                createStorageFolders();

                if (SelectedVideos.firstVideoPath != null && SelectedVideos.secondVideoPath != null) {

                    // Formatted as hour_minute_second_day_month_year so output names differ from
                    // second to second.
                    timestamp = DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date()).toString();

                    outputPath = (Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + SelectedVideos.appFolderName + "/"
                            + "Joiner_" + timestamp + ".mp4");

                    // Stream 0 of each input is scaled to videoWidth by videoHeight and given a
                    // 1:1 sample aspect ratio, and concat joins video and audio with the first
                    // clip first; stream 1 of each input is taken as its audio. The result is
                    // re-encoded with libx264 at CRF 28 using the ultrafast preset, and -y
                    // overwrites any file already at outputPath.
                    String[] ffmpegCommand = {"-i", inputPaths[0], "-i", inputPaths[1],
                            "-filter_complex", "[0:0]scale=" + videoWidth + ":" + videoHeight
                            + "[v1];[1:0]scale=" + videoWidth + ":" + videoHeight
                            + "[v2];[v1] setsar=1/1[sarfix1];[v2] setsar=1/1[sarfix2];"
                            + "[sarfix1] [0:1] [sarfix2] [1:1] concat=n=2:v=1:a=1 [v] [a]",
                            "-map", "[v]", "-map", "[a]",
                            "-c:v", "libx264", "-crf", "28", "-preset", "ultrafast", "-y", outputPath};

                    runJoinFfmpeg(ffmpegCommand);
                    break;

                } else if (SelectedVideos.firstVideoPath == null && SelectedVideos.secondVideoPath == null) {
                    Toast.makeText(VideoJoinerActivity.this, "Please, Select Videos!", Toast.LENGTH_SHORT).show();
                } else if (SelectedVideos.firstVideoPath == null) {
                    Toast.makeText(VideoJoinerActivity.this, "Please, Select 1st Video!", Toast.LENGTH_SHORT).show();
                } else if (SelectedVideos.secondVideoPath == null) {
                    Toast.makeText(VideoJoinerActivity.this, "Please, Select 2nd Videos!", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_joiner);
        getSupportActionBar().hide();

        loadInterstitialAd();
        bindViews();
    }

}
