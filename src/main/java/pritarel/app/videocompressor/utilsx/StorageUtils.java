/*
 * Resolves output directories on external storage and creates them on demand. On API levels above
 * Q (30 and up) it uses the app's media directory on emulated storage, and below that it uses a
 * path under the external storage root. A third variant uses the app's internal files directory.
 * The store methods return a File for a name inside the chosen directory without creating the file
 * itself.
 */
package pritarel.app.videocompressor.utilsx;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    private Context context;
    String Package_name;
    public StorageUtils(Context context) {
        this.context = context;
        Package_name=context.getPackageName();

    }

    private File getStorageDir(String path){
        File mFile = new File(Environment.getExternalStorageDirectory(), path);
        // The result of mkdirs is ignored, so the returned directory may still not exist.
        if(!mFile.exists()){
            mFile.mkdirs();
        }
        return mFile;
    }

    public File storeToDirectory(String path,String filename){
        // If getStorageDir30 returns null, new File(null, filename) is just a relative path made
        // of the filename alone.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            return new File(getStorageDir30(path), filename);
        else return new File(getStorageDir(path), filename);
    }
    /**
     * Picks the first external media dir on the user's emulated storage (user 0, or the user of a
     * secondary profile). Returns null if none matches or if any step throws.
     */
    private File getStorageDir30(String path){
        File mFile = null;
        try {
            int pos=0;
             // When no entry matches, the loop ends with pos equal to the array length, and the
             // check below relies on that.
             for (pos=0;pos<context.getExternalMediaDirs().length;pos++){
                 if (context.getExternalMediaDirs()[pos].getAbsolutePath().matches("/storage/emulated/\\d+/Android/media/.*")){
                    break;
                 }
             }
            // When pos equals the length, no emulated-storage media directory was found and mFile
            // stays null.
            if (pos!=context.getExternalMediaDirs().length) {
                mFile = new File(context.getExternalMediaDirs()[pos], path);
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
            }
        }catch (Exception e){}
        return mFile;
    }
    /*using for package directory*/
    private File getPackageStorageDir(String path){
        // The path is resolved under getFilesDir; any exception here turns into a null return.
        try {
            File mFile = new File(context.getFilesDir()+"/", path);
            if(!mFile.exists()){
                mFile.mkdirs();
            }
            return mFile;
        }catch (Exception e){return null;}
    }
    public File storeToPackageDirectory(String path,String filename){
        try {
            // A null directory from getPackageStorageDir leaves a relative File made of the
            // filename alone.
            return new File(getPackageStorageDir(path), filename);
        }catch (Exception rt){
            rt.printStackTrace();
            return null;
        }
    }
    public File getCreateStorageDirectoryPath(String path){
        // This uses the same API-level split as storeToDirectory but returns the directory itself,
        // which can be null on API 30 and up.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            return getStorageDir30(path);
        else return getStorageDir(path);
    }
    public File getCreatePackageStorageDirectoryPath(String path){
            return getPackageStorageDir(path);
    }
}
