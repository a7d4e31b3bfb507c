/*
 * A plain holder that MainAlbumActivity fills from one media store row, with every value kept as
 * text. The fields are public, and getters exist only for path, size and duration; thumbnailPath
 * is read from the field.
 */
package bravetor.videojoiner.model;

/**
 * One video of the device's media store. Size is in bytes and duration in ms, both as the media
 * store gives them; thumbnailPath is empty when the store has no thumbnail for the video.
 */
public class VideoInfo {

    public String path, thumbnailPath, size, duration;

    public VideoInfo(String path, String thumbnailPath, String size, String duration) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }
}
