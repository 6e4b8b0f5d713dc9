/*
 * Decides at startup whether files in a legacy folder on shared external storage need moving, and
 * opens MigrateActivity when they do. checkData needs read permission, Android 11 or later, an app
 * that was updated rather than freshly installed, and a FIRST_TIME preference that is still true.
 * When the folder is missing, empty or cannot be listed, it clears FIRST_TIME so later calls stop
 * early. The nested SharePreferenceUtils wraps one named preferences file with typed getters and
 * setters, and each setter writes a single key.
 */
package pritarel.app.videocompressor.utilsx;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.activities.MigrateActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class MigrateOldData {
    Context context;
    SharePreferenceUtils sharePreferenceUtils;
    StorageUtils storageUtils;
    public MigrateOldData(Context context){
        this.context=context;
        sharePreferenceUtils=new SharePreferenceUtils(context);
        storageUtils=new StorageUtils(context);
    }
    /**
     * The return code tells the caller what happened: -2 means no read permission, -1 means the
     * version, update or FIRST_TIME condition failed, 0 means there was nothing to migrate, and 1
     * means MigrateActivity was started.
     */
    public int checkData(){
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // FIRST_TIME defaults to true, so a preferences file that has never been written
            // counts as a first run.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R && isInstallFromUpdate(context) && sharePreferenceUtils.getBoolean("FIRST_TIME",true)){
                // The folder is the external storage root joined to the folder_name string
                // resource.
                File folder=new File(Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.folder_name));
                if (folder.exists()){
                    File[] files=folder.listFiles();
                    if (files!=null){
                        // On the path that starts the activity, FIRST_TIME is not cleared here, so
                        // a later call would again return 1 while the folder still holds files.
                        if(files.length>0){
                            Log.d("CHECK_LOG","1");
                            context.startActivity(new Intent(context, MigrateActivity.class));
                            return 1;
                        }else {
                            // Clearing the flag makes every later call return -1 without touching
                            // storage.
                            sharePreferenceUtils.putBoolean("FIRST_TIME",false);
                            Log.d("CHECK_LOG","2");
                            return 0;}
                    } else {
                        sharePreferenceUtils.putBoolean("FIRST_TIME",false);
                        Log.d("CHECK_LOG","2");
                        return 0;}
                }else {
                    sharePreferenceUtils.putBoolean("FIRST_TIME",false);
                    Log.d("CHECK_LOG","2");
                    return 0;}
            }else{
                Log.d("CHECK_LOG","3");
                return -1;}
        }else{
            Log.d("CHECK_LOG","4");
            return -2;}
    }
    /**
     * A fresh install has equal first-install and last-update times, and any update makes them
     * differ. If the package lookup fails, the method reports false. The context parameter hides
     * the field of the same name.
     */
    public boolean isInstallFromUpdate(Context context) {
        boolean isUpdated;
        try {
            isUpdated=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            isUpdated = false;
            e.printStackTrace();
        }
        return isUpdated;
    }
    /**
     * Every instance opens the same named preferences file, so values written through one instance
     * can be read through any other.
     */
    public static class SharePreferenceUtils
    {
        private Context context;
        private SharedPreferences mPreferences;


        public SharePreferenceUtils(Context context) {
            this.context = context;
            mPreferences = context.getSharedPreferences("DiscoVideoMaker", Context.MODE_MULTI_PROCESS);
        }

        /**
         * The method returns only the internal files directory path as a string; despite its name,
         * it checks nothing.
         */
        private String isExists() {
            return context.getFilesDir().toString();

        }

        public Boolean contains(String key)
        {
            return mPreferences.contains(key);
        }

        public String getString(String prefKey, String defaultVal)
        {
            return mPreferences.getString(prefKey, defaultVal);
        }

        public void putInt(String prefKey, int val)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(prefKey, val);
            apply(editor);
        }

        public int getInt(String prefKey, int defaultVal)
        {
            return mPreferences.getInt(prefKey, defaultVal);
        }

        public void putString(String prefKey, String val)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(prefKey, val);
            apply(editor);
        }

        /**
         * defaultVal is unboxed to a long, so passing null throws a NullPointerException. The same
         * applies to putLong's val and to getBoolean's defaultVal.
         */
        public Long getLong(String prefKey, Long defaultVal)
        {
            return mPreferences.getLong(prefKey, defaultVal);
        }

        public void putLong(String prefKey, Long val)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong(prefKey, val);
            apply(editor);
        }

        public boolean getBoolean(String prefKey, Boolean defaultVal)
        {
            return mPreferences.getBoolean(prefKey, defaultVal);
        }

        public void putBoolean(String prefKey, boolean val)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(prefKey, val);
            apply(editor);
        }

        /** writes the edits synchronously, then queues them asynchronously as well */

        private void apply(SharedPreferences.Editor editor)
        {
            editor.commit();
            editor.apply();
        }

    }
}
