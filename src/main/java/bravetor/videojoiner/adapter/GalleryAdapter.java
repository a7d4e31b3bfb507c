/*
 * Binds a list of videos to rows that show a thumbnail, the file name, the size in megabytes and a
 * formatted duration, and turns a row tap into a selection. A tap on a video with a positive size
 * writes its path and name into the first or second slot of SelectedVideos, as chosen by
 * VideoJoinerActivity's static selecting flags, stores its duration and then notifies the
 * Listener. The adapter keeps the caller's list by reference.
 */
package bravetor.videojoiner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.videojoiner.R;
import bravetor.videojoiner.activity.VideoJoinerActivity;
import bravetor.videojoiner.model.VideoInfo;
import bravetor.videojoiner.common.SelectedVideos;
import bravetor.videojoiner.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter {

    Context context;
    Listener listener;
    /**
     * Overwritten on every bind, so it holds only the file of the most recently bound row.
     */
    File currentFile;
    /**
     * The constructor replaces this initial list with the caller's.
     */
    ArrayList<VideoInfo> videos = new ArrayList<>();


    public GalleryAdapter(Context context, ArrayList<VideoInfo> videos, Listener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    /**
     * Picks the unit from the logarithm of the size: with SI, 1,500,000 gives exp 2, prefix M and
     * "1.5 MB", while binary 2048 gives exp 1, "Ki" and "2.0 KiB". Sizes below one unit, negatives
     * included, print as plain bytes.
     */
    public static String formatFileSize(long size, boolean isSI) {
        int unit = isSI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (isSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    private String formatFileSizeMb(File file) {
        // Converts bytes to MiB and rounds to two decimals: 1,500,000 bytes is 1.4305, times 100
        // rounds to 143, which gives "1.43 MB". A missing file has length 0 and shows "0.0 MB".
        double fileSize = (file.length() / 1024.0) / 1024.0;      //MB
        fileSize = Math.round(fileSize * 100) / 100.0;
        return fileSize + " MB";
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(GalleryAdapter.ViewHolder holder, final int position) {
        final VideoInfo current = videos.get(position);
        // The thumbnail is decoded on every bind; decodeFile returns null for an unreadable path,
        // which leaves the image empty.
        Bitmap thumb = BitmapFactory.decodeFile(new File(current.thumbnailPath).getAbsolutePath());
        holder.thumbImage.setImageBitmap(thumb);
        // Name and MB size come from the file on disk, while the tap check below uses the size
        // string stored in VideoInfo.
        currentFile = new File(videos.get(position).path);
        Log.i("vbnm", "onBindViewHolder: " + currentFile.getName());
        holder.fileName.setText(currentFile.getName());
        String fMbSize = formatFileSizeMb(currentFile);
        holder.fileSize.setText(fMbSize);
        // Long.parseLong throws during binding if the stored size is not a number, so each
        // VideoInfo needs a numeric size.
        String fSize = formatFileSize(Long.parseLong(current.size), true);
        String fDuration = "";
        // A null duration leaves the text empty; any other value must parse as an int.
        if (current.duration != null) {

            fDuration = Utils.formatDuration(Integer.parseInt(current.duration));

        }
        holder.fileDuration.setText(fDuration);

        holder.position = position;                           // store the item's position in the holder
        // The listener captures the bind-time position. A size that doesn't parse as a long
        // throws, and a size of zero or less only shows a toast. If both selecting flags are set,
        // both slots take this video. The shared duration is always overwritten with this video's
        // duration.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Long.parseLong(videos.get(position).getSize()) > 0) {
                    String path = videos.get(position).getPath();
                    // Keeps the text after the last slash, so "/sdcard/Movies/clip.mp4" gives
                    // "clip.mp4"; a path with no slash stays whole because lastIndexOf returns -1.
                    String fname = path.substring(path.lastIndexOf("/") + 1);
                    String duration = videos.get(position).getDuration();
                    if (VideoJoinerActivity.isSelectingFirst) {
                        SelectedVideos.firstVideoName = fname;
                        SelectedVideos.firstVideoPath = path;
                    }
                    if (VideoJoinerActivity.isSelectingSecond) {
                        SelectedVideos.secondVideoName = fname;
                        SelectedVideos.secondVideoPath = path;
                    }
                    SelectedVideos.videoDuration = duration;
                    listener.onVideoSelected();
                } else {
                    Toast.makeText(context, "Please, Select Valid Video!", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * The row is inflated without attaching it to the parent, because the RecyclerView adds the
     * view itself.
     */
    public GalleryAdapter.ViewHolder newViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface Listener {
        void onVideoSelected();
    }

    /**
     * Looks up the row's views once per holder, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        int position;
        LinearLayout itemLayout;
        CircleImageView thumbImage;
        TextView fileName, fileDuration, fileSize;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemofvideo);
            thumbImage = (CircleImageView) itemView.findViewById(R.id.thumbImage);
            fileName = (TextView) itemView.findViewById(R.id.filename);
            fileName.setSelected(true);
            fileDuration = (TextView) itemView.findViewById(R.id.fileduration);
            fileDuration.setSelected(true);
            fileSize = (TextView) itemView.findViewById(R.id.filesize);
            fileSize.setSelected(true);

        }
    }
}
