/*
 * Helpers shared by the Robolectric tests. prepare readies the ffmpeg library and the app for one
 * test's application, idleUntil waits for work posted to the main thread, and run calls host
 * programs. prepare must run before activities are built, since it resets the library's singleton
 * and places the ffmpeg link in that application's files folder.
 */
package bravetor.videojoiner;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric. On a device FFmpegAndroid's loadBinary puts its ffmpeg in the
 * app's files folder; here Debian's ffmpeg is linked there. The device has no Google Play services.
 */
public final class Host {

    private Host() {
    }

    public static void prepare(Context context) throws Exception {
        // FFmpeg keeps the first context it is given; each Robolectric app has its own files folder
        Field instance = FFmpeg.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field, so null clears it for every caller; the next getInstance builds an
        // instance around this test's context.
        instance.set(null, null);
        // Made once here: the library's debug check (Util.isDebug) writes flags &= FLAG_DEBUGGABLE
        // into the app's ApplicationInfo, which Robolectric's package manager shares, so that no
        // activity would start after the first ffmpeg command
        ApplicationInfo info = context.getApplicationInfo();
        int flags = info.flags;
        FFmpeg.getInstance(context);
        // Restores the flags saved just before the call, whatever the library wrote into them.
        info.flags = flags;
        // The ad library's bind for the advertising id fails, as on a device without Play services
        shadowOf((Application) context.getApplicationContext())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        File link = new File(context.getFilesDir(), "ffmpeg");
        // createSymbolicLink fails if the name already exists, so an earlier link or file is
        // removed first.
        link.delete();
        Files.createSymbolicLink(link.toPath(), Paths.get("/usr/bin/ffmpeg"));
    }

    /** Runs the main looper until the condition holds, for a minute at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        // Each round sleeps 50 ms, then runs what is queued on the main looper, such as results
        // posted from background threads. On timeout it returns quietly, so the caller's
        // assertions report the failure.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs a command of the host, such as ffmpeg or ffprobe, and returns what it printed. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Errors are merged into the output, and all of it is read before waiting. A nonzero exit
        // throws with that output as the message.
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        if (process.waitFor() != 0) {
            throw new IllegalStateException(out);
        }
        return out;
    }
}
