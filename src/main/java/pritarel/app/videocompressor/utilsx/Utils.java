/*
 * Holds static values shared across the app: screen and mode numbers, progress flags, and size
 * tiers for resolution and bitrate percentages. It also provides two helpers, one that releases a
 * MediaMetadataRetriever and one that builds a path under the external storage root.
 */
package pritarel.app.videocompressor.utilsx;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Utils
{
    private static String folderpath;
    public static int compressedvideo=1;
    public static int previewactivity=1;
    public static int browse_video=2;
    public static int splashscreen=0;
    public static int allvideo=0;
    public static boolean ffmpegcommandcomplete = false;
    public static boolean activity_in_pause = true;
    private static boolean printlog = true;
    private static String TAG="videoxyz123";

    /**
     * The tiers shrink from large to small: 90, 50 and 30 percent for resolution, and 70, 30 and
     * 10 percent for bitrate.
     */
    public static int largefile_resolution_percentage=90;
    public static int mediumfile_resolution_percentage=50;
    public static int small_file_resolution_percentage=30;
    public static  int largefile_bitrate_percentage=70;
    public static  int mediumfile_bitrate_percentage=30;
    public static  int smallfile_bitrate_percentage=10;

    public interface NOTIFICATION_ID
    {
        int FOREGROUND_SERVICE = 101;
    }


    public static void log(String value,String tag)
    {
    }

    /**
     * Frees the retriever's native resources once its metadata has been read.
     */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            // release() is declared to throw IOException, which is printed here and not passed on.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String folderpath(String path){
        // The result is also stored in a static field shared by every instance. For example,
        // "Videos" gives the external storage root, then a separator, then "Videos".
        return folderpath = Environment.getExternalStorageDirectory() + File.separator + path;
    }


}
