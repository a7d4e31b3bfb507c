/*
 * Builds the video list from two media store queries and hands it to GalleryAdapter, with this
 * activity as the adapter's callback. loadVideos first maps thumbnail files by video id, then
 * reads the videos newest first and joins each one with its thumbnail. The trimmer opens under
 * request code 112. Any result other than RESULT_OK on that code leaves the list open for another
 * pick.
 */
package bravetor.videojoiner.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import bravetor.videojoiner.R;
import bravetor.videojoiner.adapter.GalleryAdapter;
import bravetor.videojoiner.model.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the device's videos. A tap fills the slot that VideoJoinerActivity's flags name and opens
 * VideoTrimmerActivity; a RESULT_OK from it closes this screen with RESULT_OK as well.
 */
public class MainAlbumActivity extends AppCompatActivity implements GalleryAdapter.Listener {

    private ArrayList<VideoInfo> loadVideos() {
        // The thumbnail files the media store keeps, by the id of their video
        Map<Long, String> thumbnails = new HashMap<>();
        // Indexes 0 and 1 below follow this projection's order. If one video has several thumbnail
        // rows, the last row read wins the map entry.
        Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA},
                null, null, null);
        if (thumbCursor != null) {
            while (thumbCursor.moveToNext()) {
                thumbnails.put(thumbCursor.getLong(0), thumbCursor.getString(1));
            }
            thumbCursor.close();
        }

        ArrayList<VideoInfo> videos = new ArrayList<>();
        // Indexes 0 to 3 follow the projection: id, path, size, duration. The id only looks up the
        // thumbnail and is not kept.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String thumbnailPath = thumbnails.get(cursor.getLong(0));
                // A video with no thumbnail row gets an empty path rather than null. The size is
                // turned into text with String.valueOf, so 1048576 bytes becomes "1048576".
                videos.add(new VideoInfo(cursor.getString(1),
                        thumbnailPath != null ? thumbnailPath : "",
                        String.valueOf(cursor.getLong(2)), cursor.getString(3)));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    public void onVideoSelected() {
        startActivityForResult(new Intent(MainAlbumActivity.this, VideoTrimmerActivity.class), 112);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 112 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_album);
        getSupportActionBar().hide();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadVideos runs here, on the UI thread, so the list reflects the store once, when the
        // screen opens.
        recyclerView.setAdapter(new GalleryAdapter(this, loadVideos(), this));
    }
}
