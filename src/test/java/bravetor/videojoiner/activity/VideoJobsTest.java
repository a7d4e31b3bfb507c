/*
 * Tests that drive the app's album, trimmer, joiner and share screens in Robolectric, on real
 * clips that ffmpeg makes through Host.run and that ffprobe then measures. The selected-video
 * slots and the selecting flags are static, so setUp clears the slots and each test sets the flags
 * before it builds a screen. Cuts and joins finish in the background, so tests poll with
 * Host.idleUntil until the next screen starts or the progress dialog closes. Each screen's intent
 * or result is then checked, along with the files it wrote or removed.
 */
package bravetor.videojoiner.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import bravetor.videojoiner.Host;
import bravetor.videojoiner.R;
import bravetor.videojoiner.common.SelectedVideos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pick, trim, join and share, each through the app's screens on small clips made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest {

    /**
     * appFolder is the app's folder on external storage; tempFolder sits inside it and is where
     * trimmed cuts are expected to land.
     */
    private File appFolder, tempFolder;

    @Before
    public void setUp() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        // The slots are static and would carry a path over from an earlier test; the null checks
        // on firstVideoPath depend on this reset.
        SelectedVideos.firstVideoPath = null;
        SelectedVideos.secondVideoPath = null;
        appFolder = new File(Environment.getExternalStorageDirectory(), SelectedVideos.appFolderName);
        tempFolder = new File(appFolder, SelectedVideos.tempFolderName);
        // clip() writes into tempFolder, so the folder must exist first; if it already exists,
        // mkdirs returns false and that is ignored.
        tempFolder.mkdirs();
    }

    /** A clip with video and audio, as a camera makes them. */
    private File clip(File folder, String name, int seconds) throws Exception {
        File file = new File(folder, name);
        // Joins a 320x240, 25 fps test pattern with a sine tone; -g 25 puts a keyframe every
        // second, -shortest ends at the shorter stream, and -y lets a rerun overwrite the file.
        Host.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                "-g", "25", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    private static double seconds(File video) throws Exception {
        // ffprobe prints only the container duration as a bare number followed by a newline, which
        // trim removes before parsing.
        return Double.parseDouble(Host.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath()).trim());
    }

    /**
     * The casts require the item's thumbnail to be a BitmapDrawable; a null result means that
     * drawable holds no bitmap.
     */
    private static Bitmap thumbnail(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.thumbImage)).getDrawable()).getBitmap();
    }

    private static String nextActivity(Activity activity) {
        // peek leaves the intent queued, so a later getNextStartedActivity still returns it; this
        // lets the helper serve as a polling condition.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pickListsTheMediaStoreAndFillsTheSlot() throws Exception {
        final File video = clip(tempFolder, "beach.mp4", 2);
        final File thumbnail = new File(tempFolder, "beach.png");
        // Pulls one frame as a PNG to act as the media store's thumbnail file.
        Host.run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", thumbnail.getPath());
        // A fake provider under the "media" authority answers the album's queries in place of the
        // device's store.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Row values are positional, so they line up only if the video query asks for id,
                // path, size and duration in ms, in that order.
                MatrixCursor cursor = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                    // 2000 ms should be shown as "0:02".
                    cursor.addRow(new Object[]{1L, video.getPath(), video.length(), 2000});
                    // Zero size and zero duration, the row the album must refuse.
                    cursor.addRow(new Object[]{2L, "/sdcard/empty.mp4", 0L, 0});
                    // 3,000,000,000 bytes is more than an int holds (2,147,483,647), so the size
                    // must be read as a long for this row to be accepted.
                    cursor.addRow(new Object[]{3L, "/sdcard/trip.mp4", 3_000_000_000L, 60000});
                } else {
                    // Every other query, the thumbnail one included, gets a single row with id 1
                    // and the PNG path.
                    cursor.addRow(new Object[]{1L, thumbnail.getPath()});
                }
                return cursor;
            }

            // nothing else is asked of the media store here
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // With the first slot selecting, a valid pick lands in firstVideoPath.
        VideoJoinerActivity.isSelectingFirst = true;
        VideoJoinerActivity.isSelectingSecond = false;
        // setup() runs create, start and resume, so the list is laid out and getChildAt returns
        // rows.
        MainAlbumActivity album = Robolectric.buildActivity(MainAlbumActivity.class).setup().get();
        RecyclerView list = (RecyclerView) album.findViewById(R.id.recyclerView);
        // All three rows are listed; invalid entries are refused only when clicked.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("beach.mp4", ((TextView) first.findViewById(R.id.filename)).getText().toString());
        assertEquals("0:02", ((TextView) first.findViewById(R.id.fileduration)).getText().toString());
        assertNotNull(thumbnail(first));
        assertNull(thumbnail(list.getChildAt(1)));

        list.getChildAt(1).findViewById(R.id.itemofvideo).performClick();
        assertEquals("Please, Select Valid Video!", ShadowToast.getTextOfLatestToast());
        assertNull(SelectedVideos.firstVideoPath);
        // a recording over 2 GB
        list.getChildAt(2).findViewById(R.id.itemofvideo).performClick();
        assertEquals("/sdcard/trip.mp4", SelectedVideos.firstVideoPath);

        // A later valid pick overwrites the slot, and its name as well.
        first.findViewById(R.id.itemofvideo).performClick();
        assertEquals(video.getPath(), SelectedVideos.firstVideoPath);
        assertEquals("beach.mp4", SelectedVideos.firstVideoName);
        // The trimmer is started for a result, which the next step answers.
        ShadowActivity.IntentForResult trimmer = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.intent.getComponent().getClassName());

        // The chain of screens unwinds once the trimmer's joiner is done
        shadowOf(album).receiveResult(trimmer.intent, Activity.RESULT_OK, new Intent());
        // An OK result from the trimmer makes the album finish with OK too, passing the result
        // back down the chain.
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
    }

    @Test
    public void trimCutsTheChosenSpanIntoTheTempFolder() throws Exception {
        File video = clip(appFolder, "city.mp4", 4);
        // With isSelectingSecond set, the trimmer works on the second slot.
        SelectedVideos.secondVideoPath = video.getPath();
        VideoJoinerActivity.isSelectingFirst = false;
        VideoJoinerActivity.isSelectingSecond = true;
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class).setup().get();

        // What the device's player learns of the file once it is prepared
        MediaPlayer player = new MediaPlayer();
        // Robolectric's player decodes nothing, so the duration from ffprobe (about 4000 ms) is
        // registered with no prepare delay, letting prepare succeed and report it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (seconds(video) * 1000), 0));
        player.setDataSource(video.getPath());
        player.prepare();
        VideoView preview = (VideoView) trimmer.findViewById(R.id.videoLoader);
        // The preview never really prepares under Robolectric, so its prepared listener is called
        // by hand with this player.
        shadowOf(preview).getOnPreparedListener().onPrepared(player);

        ((SeekBar) trimmer.findViewById(R.id.startBar)).setProgress(1000);
        ((SeekBar) trimmer.findViewById(R.id.endBar)).setProgress(3000);
        // A start pulled past the end stops at the end
        ((SeekBar) trimmer.findViewById(R.id.startBar)).setProgress(3500);
        ((SeekBar) trimmer.findViewById(R.id.startBar)).setProgress(1000);
        // Bar positions are in ms: 1000 to 3000 reads as 0:01 to 0:03, a 2-second span.
        assertEquals("0:01 - 0:03 (2 sec)", ((TextView) trimmer.findViewById(R.id.txtSelection)).getText().toString());

        trimmer.findViewById(R.id.btnTrim).performClick();
        // The cut runs in the background; polling stops once the joiner screen has been started.
        Host.idleUntil(() -> nextActivity(trimmer) != null);

        assertEquals(VideoJoinerActivity.class.getName(), shadowOf(trimmer).getNextStartedActivity().getComponent().getClassName());
        // On success the slot points at the cut, not at the source clip.
        File cut = new File(SelectedVideos.secondVideoPath);
        assertEquals(tempFolder, cut.getParentFile());
        assertTrue(cut.getName().matches("Cutter_.*\\.mp4"));
        // The 0.3 s tolerance covers frame and container rounding around the 2-second span.
        assertEquals(2.0, seconds(cut), 0.3);

        // A WebM clip's streams don't fit an .mp4, so the cut fails and the slot keeps the clip
        File webm = new File(appFolder, "screen.webm");
        // VP8 video with no audio track.
        Host.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2", "-c:v", "libvpx", webm.getPath());
        SelectedVideos.secondVideoPath = webm.getPath();
        // No prepared callback is sent to this trimmer; the click goes straight to the cut.
        VideoTrimmerActivity failing = Robolectric.buildActivity(VideoTrimmerActivity.class).setup().get();
        failing.findViewById(R.id.btnTrim).performClick();
        // Assumes the trim showed a dialog, since getLatestDialog must not be null here.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextActivity(failing));
        assertEquals(webm.getPath(), SelectedVideos.secondVideoPath);
    }

    @Test
    public void joinWritesBothClipsIntoOneAndOpensTheShareScreen() throws Exception {
        // Only the first slot is filled, because setUp cleared the second, so the join is refused
        // with a toast.
        SelectedVideos.firstVideoPath = clip(tempFolder, "Cutter_a.mp4", 2).getPath();
        VideoJoinerActivity missing = Robolectric.buildActivity(VideoJoinerActivity.class).setup().get();
        missing.findViewById(R.id.btnJoiner).performClick();
        assertEquals("Please, Select 2nd Videos!", ShadowToast.getTextOfLatestToast());

        // A clip with no sound fails the join; no share screen opens and the cuts are kept
        File silent = new File(tempFolder, "Cutter_silent.mp4");
        // Video only, with no sine input, so the clip has no audio stream.
        Host.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2", silent.getPath());
        SelectedVideos.secondVideoPath = silent.getPath();
        VideoJoinerActivity failing = Robolectric.buildActivity(VideoJoinerActivity.class).setup().get();
        failing.findViewById(R.id.btnJoiner).performClick();
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextActivity(failing));
        // A failed join leaves its input files on disk.
        assertTrue(silent.exists());

        SelectedVideos.secondVideoPath = clip(tempFolder, "Cutter_b.mp4", 3).getPath();
        VideoJoinerActivity joiner = Robolectric.buildActivity(VideoJoinerActivity.class).setup().get();
        // The second label shows the file name taken from the slot's path.
        assertEquals("Cutter_b.mp4", ((TextView) joiner.findViewById(R.id.txt_name_2)).getText().toString());
        joiner.findViewById(R.id.btnJoiner).performClick();
        Host.idleUntil(() -> nextActivity(joiner) != null);

        Intent share = shadowOf(joiner).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The "sharevideouri" extra carries the joined file's path.
        File joined = new File(share.getStringExtra("sharevideouri"));
        assertEquals(appFolder, joined.getParentFile());
        assertTrue(joined.getName().matches("Joiner_.*\\.mp4"));
        // 2 s plus 3 s gives 5 s.
        assertEquals(5.0, seconds(joined), 0.3);
        // A successful join deletes both cuts, while the slots still hold their old paths.
        assertFalse(new File(SelectedVideos.firstVideoPath).exists());
        assertFalse(new File(SelectedVideos.secondVideoPath).exists());
    }

    @Test
    public void shareSendsTheFileAndBackClosesTheChain() throws Exception {
        File video = clip(appFolder, "Joiner_x.mp4", 1);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("sharevideouri", video.getPath())).setup().get();

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The stream is a file Uri built from the same path.
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.icBack).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes with OK, the result that makes the earlier screens finish in turn.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
