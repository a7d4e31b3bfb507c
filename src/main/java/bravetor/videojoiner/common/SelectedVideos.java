/*
 * Static, process-wide state: every field but the two folder names starts null. Any screen may
 * overwrite these fields, so the order the screens run in decides what is read.
 */
package bravetor.videojoiner.common;

/**
 * The one selection shared by the video list, the trimmer and the joiner: the two slots, the
 * duration of the video picked last, and the folders under the storage root that the app writes to.
 */
public class SelectedVideos {

    public static String firstVideoPath, firstVideoName;
    public static String secondVideoPath, secondVideoName;
    public static String videoDuration;

    public static String appFolderName = "VideoJoiner";
    public static String tempFolderName = "temp";
}
