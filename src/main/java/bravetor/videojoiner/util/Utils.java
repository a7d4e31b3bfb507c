/*
 * Turns ms into clock-style text for the trimmer's selection label.
 */
package bravetor.videojoiner.util;

import java.util.Locale;

public class Utils {

    /**
     * Formats a duration in ms as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int ms) {
        // Integer division drops the leftover ms. For example, 3725999 ms gives 3725 s: hours 1,
        // minutes 62 % 60 = 2, seconds 5, printed "1:02:05". 65000 ms prints "1:05".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
