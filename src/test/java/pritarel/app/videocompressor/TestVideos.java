package pritarel.app.videocompressor;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import pritarel.app.videocompressor.utilsx.StorageUtils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Real clips made with Debian's ffmpeg, fed to Robolectric's media shadows, and the app folder. */
final class TestVideos {

    /** Gives the device's primary storage, so StorageUtils finds its media folder; empties it. */
    static File appFolder() {
        ShadowEnvironment.addExternalDir("/storage/emulated/0");
        Application app = RuntimeEnvironment.getApplication();
        File media = app.getExternalMediaDirs()[0];
        delete(media);
        return new StorageUtils(app).getCreateStorageDirectoryPath(app.getString(R.string.app_folder));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A 2 s clip of the given size, its duration, bitrate and a frame fed to the retriever shadow. */
    static File make(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=" + width + "x" + height + ":rate=15",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath());
        feed(file, width, height);
        return file;
    }

    /** Feeds the clip's duration, bitrate and a frame to the retriever shadow. */
    static void feed(File file, int width, int height) {
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(file.length() * 4));
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** Feeds what My creations reads through setDataSource(Context, Uri). */
    static void feedDuration(File file, String millis) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    }

    /** "width,height" of a video's first stream, read by ffprobe. */
    static String size(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", file.getPath()).trim();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
        return output;
    }

    /** Runs the main looper until the condition holds (background AsyncTasks post back to it). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
