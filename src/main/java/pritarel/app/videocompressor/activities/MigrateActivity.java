/*
 * Shows a screen that offers to copy the app's old folder on shared external storage into the
 * app's storage directory. On start it adds up the old folder's byte size in a background task and
 * counts its files, so the screen can show the size and later a copied/total progress count.
 * Restore first checks the read-storage permission and asks for it when absent. It then swaps the
 * panels and runs the recursive copy off the UI thread, posting progress back to it. The copy
 * helpers share the activity's counter and failure flag, which the finishing step reads to choose
 * the result text and whether to clear the FIRST_TIME preference.
 */
package pritarel.app.videocompressor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.utilsx.MigrateOldData;
import pritarel.app.videocompressor.utilsx.StorageUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Offers to copy everything under the app's folder at the external storage root into the directory
 * returned by StorageUtils. Both Skip and a successful restore set FIRST_TIME to false.
 */
public class MigrateActivity extends AppCompatActivity {

    TextView tvInfo1, tvInfo2, tvInfo3, tvInfo4, tvInfo5, tvSize, tvSize1, txtRestore, txtSkip;
    LinearLayout llClose;
    ScrollView sv1, sv2;
    MigrateOldData.SharePreferenceUtils sharePreferenceUtils;
    /**
     * Sum of all byte sizes under the old folder; written by CountDataSize's background step and
     * read in its onPostExecute to fill both size labels.
     */
    long totalLength = 0;
    /**
     * Total number of regular files under the old folder, set once in onCreate; it is the
     * denominator of the progress text.
     */
    int allFileCounts = 0;
    /**
     * Incremented on the copy thread after each file, not each directory, and read on the UI
     * thread by the progress update.
     */
    int copiedFileCount = 0;
    /**
     * Set by CopyAllFiles when copyDirectory throws; onPostExecute then shows the failure text and
     * leaves FIRST_TIME untouched.
     */
    boolean restoreFailed = false;
    TextView tvProgress;
    LottieAnimationView lav;
    StorageUtils storageUtils;
    /**
     * Unit names for calculateProperFileSize, indexed by how many times the size was divided by
     * 1024.
     */
    String[] fileSizeUnits = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrate);

        tvInfo1 = findViewById(R.id.tvInfo1);
        tvInfo2 = findViewById(R.id.tvInfo2);
        tvInfo3 = findViewById(R.id.tvInfo3);
        tvInfo4 = findViewById(R.id.tvInfo4);
        tvInfo5 = findViewById(R.id.tvInfo5);
        tvSize = findViewById(R.id.tvSize);
        tvSize1 = findViewById(R.id.tvSize1);
        txtRestore = findViewById(R.id.txtRestore);
        txtSkip = findViewById(R.id.txtSkip);
        sv1 = findViewById(R.id.sv1);
        sv2 = findViewById(R.id.sv2);
        tvProgress = findViewById(R.id.tvProgress);
        llClose = findViewById(R.id.llClose);
        lav = findViewById(R.id.lav);

        storageUtils = new StorageUtils(this);

        sharePreferenceUtils = new MigrateOldData.SharePreferenceUtils(this);
        tvInfo1.setText(Html.fromHtml("Restore your previously created videos/images/photos from <b>INTERNAL STORAGE</b> to application storage."));
        tvInfo2.setText(Html.fromHtml("As per the android 11 guideline, we have no more access to previous created videos/images/photos inside <b>INTERNAL STORAGE.<b>"));
        tvInfo3.setText(Html.fromHtml("After completion of the restore process, you can remove\ndata from <b>\"STORAGE PATH\"<b> or Gallery. But previously\ncreated videos/images/photos will still be accessible from\napplication storage.\n"));
        tvInfo4.setText(Html.fromHtml(" \nIf you do not restore data now then your previously created\nvideos/images/photos using this application are not shown\nbut you can still access it from <b>INTERNAL STORAGE.</b>\n"));
        tvInfo5.setText(Html.fromHtml("\nNewly created videos/images/photos you can access from\nthe application storage only as per android 11 guidelines."));

        // Runs in the background behind a dialog that cannot be cancelled, which is dismissed once
        // the size labels are filled.
        new CountDataSize().execute();

        File oldFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.folder_name));

        // Counted synchronously here, so allFileCounts is set before any copy can start; a missing
        // folder gives 0 because listFiles returns null for it.
        allFileCounts = countFiles(oldFolder);

        txtSkip.setOnClickListener(v -> {
            sharePreferenceUtils.putBoolean("FIRST_TIME", false);
            finish();
        });
        txtRestore.setOnClickListener(v -> {
            // Restore starts at once when reading storage is allowed; otherwise the request uses
            // code 1, and onRequestPermissionsResult starts the same restore when it is granted.
            if (EasyPermissions.hasPermissions(MigrateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                sv2.setVisibility(View.VISIBLE);
                sv1.setVisibility(View.GONE);
                new CopyAllFiles().execute();
            } else {
                EasyPermissions.requestPermissions(MigrateActivity.this, "", 1, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        // Close only ends the activity and does not touch FIRST_TIME, which a successful copy has
        // already cleared; it becomes visible only after the copy finishes.
        llClose.setOnClickListener(v -> {
            finish();
        });
    }


    /**
     * Adds up the old folder's sizes off the UI thread while the dialog blocks the screen.
     * Top-level files are added directly, and the children of top-level folders are added or
     * handed to folderLength, so the total covers every depth; e.g. a folder holding a 10-byte
     * file and a subfolder with a 5-byte file adds 15.
     */
    private class CountDataSize extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MigrateActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File directory = new File(
                    Environment.getExternalStorageDirectory() + File.separator +
                            getResources().getString(R.string.folder_name));

            // A missing folder leaves totalLength at 0, which is shown as "0.0 bytes".
            if (directory.exists()) {

                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {

                        File f = files[i];
                        if (f.isDirectory()) {

                            File[] in = f.listFiles();

                            // deeper subdirectories are summed by folderLength
                            for (int j = 0; j < in.length; j++) {

                                totalLength += in[j].isDirectory() ? folderLength(in[j]) : in[j].length();

                            }
                        } else {
                            totalLength += files[i].length();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both labels get the same formatted text.
            tvSize.setText("" + calculateProperFileSize(totalLength));
            tvSize1.setText("" + calculateProperFileSize(totalLength));
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Runs the recursive copy off the UI thread and reports the outcome on it when done.
     */
    private class CopyAllFiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            File oldFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.folder_name));
            File folder = storageUtils.getCreateStorageDirectoryPath(getResources().getString(R.string.folder_name));
            try {
                // A missing source folder or a failed copy ends the copy early; onPostExecute then
                // reports the failure and keeps FIRST_TIME, so the restore is offered again.
                copyDirectory(oldFolder, folder);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                restoreFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The animation is paused and the close control shown for both outcomes, so the user
            // can leave this screen either way.
            lav.pauseAnimation();
            llClose.setVisibility(View.VISIBLE);
            if (restoreFailed) {
                tvProgress.setText("Data Restore Failed");
                return;
            }
            sharePreferenceUtils.putBoolean("FIRST_TIME", false);
            tvProgress.setText("Data Restored Successfully");
        }
    }

    /**
     * Checks its arguments, then copies the tree below sourceDirectory into destinationDirectory,
     * creating the destination first. A missing source, or a file in either place, throws
     * IllegalArgumentException; I/O errors from copying files pass up as IOException.
     * copyDirectoryImpl calls it again for each subfolder, so the checks repeat at every level.
     */
    public void copyDirectory(File sourceDirectory, File destinationDirectory) throws IOException {
        if (!destinationDirectory.exists()) {
            destinationDirectory.mkdirs();
        }
        if (!sourceDirectory.exists()) {
            throw new IllegalArgumentException("sourceDir does not exist");
        }
        if (sourceDirectory.isFile() || destinationDirectory.isFile()) {
            throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
        }
        this.copyDirectoryImpl(sourceDirectory, destinationDirectory);
    }

    /**
     * Walks one level: each subfolder gets a folder of the same name in destDir and is copied
     * through copyDirectory, and each file is copied and counted. An empty or unlistable folder
     * copies nothing. The first failure stops the walk and leaves what was already copied in
     * place.
     */
    private void copyDirectoryImpl(File sourceDir, File destDir) throws IOException {
        File[] files = sourceDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File currentFile : files) {
            if (currentFile.isDirectory()) {
                File createDir = new File(destDir, currentFile.getName());
                System.out.println("CREATED DIR: " + createDir.getAbsolutePath());
                createDir.mkdir();
                copyDirectory(currentFile, createDir);
            } else {
                copySingleFile(currentFile, new File(destDir, currentFile.getName()));
                copiedFileCount++;
            }


            // Views may only be changed on the UI thread, so the progress text is posted there
            // after every entry, folders included; e.g. after 3 of 12 files it reads "Restoring
            // Data (3/12)".
            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    tvProgress.setText("Restoring Data (" + copiedFileCount + "/" + allFileCounts + ")");
                }
            });
        }
    }

    /**
     * Copies one file's bytes through file channels. Any error is logged and rethrown, so the walk
     * stops and the restore is marked failed; the finally block closes the channels either way.
     */
    private static void copySingleFile(File sourceFile, File destFile) throws IOException {
        System.out.println("COPY FILE: " + sourceFile.getAbsolutePath() + " TO: " + destFile.getAbsolutePath());
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // transferTo may move fewer bytes than asked, so it is called until the whole file is
            // copied. FileOutputStream has already truncated any existing destination.
            for (long position = 0; position < source.size(); ) {
                position += source.transferTo(position, source.size() - position, destination);
            }
        } catch (Exception e) {
            Log.d("checkHello", e + "");
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Counts regular files under directory at any depth, breadth-first with a queue instead of
     * recursion. Folders whose listing is null, such as unreadable ones, are skipped; directory
     * itself is never counted.
     */
    public static int countFiles(File directory) {
        int count = 0;

        ArrayDeque<File> arrayDeque = new ArrayDeque();

        arrayDeque.add(directory);

        while (!arrayDeque.isEmpty()) {
            File currentDirectory = arrayDeque.poll();
            File[] files = currentDirectory.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    arrayDeque.add(file);
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /** The size of every file under the directory, at any depth. */
    private static long folderLength(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                length += file.isDirectory() ? folderLength(file) : file.length();
            }
        }
        return length;
    }

    /**
     * Copies src to dst through 1 KB buffers; read returns -1 at the end, which ends the loop, and
     * try-with-resources closes both streams even on error.
     */
    public void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Divides by 1024 until the value is under 1024, then rounds to two decimals. For example,
     * 1536000 bytes becomes 1500 after one division and 1.46484375 after two, so index is 2 and
     * the result is "1.46 MB". Zero stays at index 0 and gives "0.0 bytes". A long tops out near 8
     * EB, so the index stays in range.
     */
    public String calculateProperFileSize(long initialFileSizeInBytes) {
        double fileSizeInBytes = (double) initialFileSizeInBytes; // creating a new variable, so that if needed, you can use the initial value of file size; both can be used, depending upon requirement

        int index = 0; // will be used to get the byte unit of size

        // loop terminates either if value of file size becomes less than 1024 or when no further byte unit is left
        while (index < fileSizeUnits.length && fileSizeInBytes >= 1024) {
            fileSizeInBytes = fileSizeInBytes / 1024; // if file size was 2100 bytes, then dividing it by 1024 would result into 2 kilo bytes (2048 bytes)
            index++; // increase the index to get the next byte unit, i.e. from byte to KB
        }

        fileSizeInBytes = Math.round(fileSizeInBytes * 100) / 100d; // it is a simply a way of rounding off the file size value to 2 decimal places (it makes look clean!!)
        return fileSizeInBytes + " " + fileSizeUnits[index]; // will return something like 2.93 KB (if calculatedFileSize was 3000 bytes)

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MigrateActivity.this);

        // A denial does nothing, leaving the offer panel on screen so Restore can be tapped again.
        if (requestCode == 1) {
            // Only the first result is checked because exactly one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sv2.setVisibility(View.VISIBLE);
                sv1.setVisibility(View.GONE);
                new CopyAllFiles().execute();
            }
        }
    }

    /**
     * Back is ignored because super is not called; the screen is left only through Skip or, after
     * a restore, Close.
     */
    @Override
    public void onBackPressed() {

    }
}
