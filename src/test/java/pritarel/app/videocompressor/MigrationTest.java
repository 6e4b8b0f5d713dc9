/*
 * Robolectric tests of MigrateOldData and MigrateActivity. setUp creates the old folder, named
 * folder_name, under external storage. Each test writes small files there, can mark the app as
 * updated by moving lastUpdateTime past firstInstallTime, and grants or withholds read permission.
 * The tests then check checkData's return code, what MigrateActivity shows and copies, and the
 * "FIRST_TIME" preference. tearDown deletes the app's first external media directory after each
 * test.
 */
package pritarel.app.videocompressor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pritarel.app.videocompressor.activities.HomeScreenActivity;
import pritarel.app.videocompressor.activities.MigrateActivity;
import pritarel.app.videocompressor.utilsx.MigrateOldData;
import pritarel.app.videocompressor.utilsx.StorageUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private Application app;
    private File oldFolder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestVideos.appFolder();
        oldFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.folder_name));
        oldFolder.mkdirs();
    }

    @After
    public void tearDown() {
        TestVideos.delete(app.getExternalMediaDirs()[0]);
    }

    private void updated() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A lastUpdateTime 60 seconds after firstInstallTime makes the package look updated rather
        // than freshly installed. checkData returns 0 only after this.
        info.lastUpdateTime = info.firstInstallTime + 60_000;
    }

    private boolean firstTime() {
        // Reads the same flag that MigrateOldData keeps. The default true stands for "not yet
        // migrated or skipped".
        return new MigrateOldData.SharePreferenceUtils(app).getBoolean("FIRST_TIME", true);
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created so nested paths such as CompressedVideos/clip.mp4 can be
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startOpensMigrationAndRestoreCopiesEveryFile() throws Exception {
        write(new File(oldFolder, "video.mp4"), "first video");
        write(new File(oldFolder, "CompressedVideos/clip.mp4"), "second");
        updated();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Intent migrate = shadowOf(home).getNextStartedActivity();
        assertEquals(MigrateActivity.class.getName(), migrate.getComponent().getClassName());

        MigrateActivity activity = Robolectric.buildActivity(MigrateActivity.class, migrate).setup().get();
        TextView size = activity.findViewById(R.id.tvSize);
        // The size appears asynchronously, so the test keeps running the looper until the text is
        // non-empty.
        TestVideos.idleUntil(() -> size.getText().length() > 0);
        // "first video" is 11 bytes and "second" is 6, giving 17 bytes, shown with one decimal as
        // "17.0 bytes".
        assertEquals("17.0 bytes", size.getText().toString());
        activity.findViewById(R.id.txtRestore).performClick();
        TextView progress = activity.findViewById(R.id.tvProgress);
        TestVideos.idleUntil(() -> "Data Restored Successfully".equals(progress.getText().toString()));

        File restored = new StorageUtils(app).getCreateStorageDirectoryPath(app.getString(R.string.folder_name));
        // The restore keeps relative paths, including the CompressedVideos subfolder.
        assertArrayEquals("first video".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(restored, "video.mp4").toPath()));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(restored, "CompressedVideos/clip.mp4").toPath()));
        // A successful restore clears FIRST_TIME, so the migration screen is not offered again.
        assertFalse(firstTime());
    }

    @Test
    public void restoreThatFailsSaysSoAndIsOfferedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // First failure case: the old folder is removed, so there is nothing to restore.
        TestVideos.delete(oldFolder);
        restoreFails();

        write(new File(oldFolder, "video.mp4"), "first video");
        File restored = new StorageUtils(app).getCreateStorageDirectoryPath(app.getString(R.string.folder_name));
        // Second failure case: a directory already occupies the target path of video.mp4, so that
        // file cannot be written.
        new File(restored, "video.mp4").mkdirs();
        restoreFails();
    }

    private void restoreFails() throws Exception {
        MigrateActivity activity = Robolectric.buildActivity(MigrateActivity.class).setup().get();
        activity.findViewById(R.id.txtRestore).performClick();
        TextView progress = activity.findViewById(R.id.tvProgress);
        TestVideos.idleUntil(() -> "Data Restore Failed".equals(progress.getText().toString()));
        // After a failed restore FIRST_TIME stays true, which keeps the migration on offer.
        assertTrue(firstTime());
    }

    @Test
    public void checkDataReturnsWhyItOpensNothing() {
        MigrateOldData check = new MigrateOldData(app);
        // Without permission the result is -2. With permission but no update it is -1 and the flag
        // is untouched. After an update it is 0 and the flag is cleared. A later call returns -1
        // because the flag is now false.
        assertEquals(-2, check.checkData());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(-1, check.checkData());
        assertTrue(firstTime());
        updated();
        assertEquals(0, check.checkData());
        assertFalse(firstTime());
        assertEquals(-1, check.checkData());
    }

    @Test
    public void skipClearsFirstTimeAndCloses() {
        MigrateActivity activity = Robolectric.buildActivity(MigrateActivity.class).setup().get();
        // Skipping clears FIRST_TIME without copying anything and finishes the activity.
        activity.findViewById(R.id.txtSkip).performClick();
        assertFalse(firstTime());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileSizesUseBinaryUnits() {
        MigrateActivity activity = Robolectric.buildActivity(MigrateActivity.class).setup().get();
        // The units are binary: 1536 / 1024 gives 1.5 KB and 1048576 / 1024 / 1024 gives 1.0 MB,
        // while 0 stays in bytes as "0.0 bytes".
        assertEquals("0.0 bytes", activity.calculateProperFileSize(0));
        assertEquals("1.5 KB", activity.calculateProperFileSize(1536));
        assertEquals("1.0 MB", activity.calculateProperFileSize(1048576));
    }
}
