/*
 * Drives single-video compression under Robolectric from the options screen through
 * SingleOngoingActivity and MyService to the done screen, using a 320x240 clip made in setUp.
 * optionsScreen keeps the lifecycle controller for tests that pause or destroy the screen. options
 * waits until the size estimate shows, and runService starts the service by hand, waits for its
 * future and idles until it stops running. Other tests cover name checks, the permission path,
 * slider bounds, the preview tick, the background notification and the restart alarm.
 */
package pritarel.app.videocompressor;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pritarel.app.videocompressor.activities.ActivityCompressionDone;
import pritarel.app.videocompressor.activities.SingleOngoingActivity;
import pritarel.app.videocompressor.activities.SingleOptionsActivity;
import pritarel.app.videocompressor.services.MyService;
import pritarel.app.videocompressor.utilsx.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleCompressionTest {

    private File appFolder;
    private File source;
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        appFolder = TestVideos.appFolder();
        source = TestVideos.make(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.mp4", 320, 240);
        application = shadowOf(RuntimeEnvironment.getApplication());
        // The screen sets itself up only once storage access is granted, as the permission test
        // shows by finding compress null while access is denied.
        application.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        TestVideos.delete(RuntimeEnvironment.getApplication().getExternalMediaDirs()[0]);
    }

    private ActivityController<SingleOptionsActivity> optionsScreen() {
        // The path goes in as a plain string extra, not as a Uri.
        return Robolectric.buildActivity(SingleOptionsActivity.class, new Intent().putExtra("videouri", source.getPath())).setup();
    }

    private SingleOptionsActivity options() throws Exception {
        SingleOptionsActivity options = optionsScreen().get();
        // The size estimate is filled in when a background task posts back, so this idles the main
        // looper until it appears.
        TestVideos.idleUntil(() -> options.tv_medium_file_size.getText().length() > 0);
        return options;
    }

    private MyService runService(Intent serviceIntent) throws Exception {
        // The service instance is returned so its foreground notification can be inspected; the
        // job publishes 0 through the static future on success.
        MyService service = Robolectric.buildService(MyService.class, serviceIntent).create().startCommand(0, 1).get();
        assertEquals(Integer.valueOf(0), MyService.compression_task_for_single_video.get(60, TimeUnit.SECONDS));
        // Lets the finished job's main-looper posts run before any assertion reads the screens.
        TestVideos.idleUntil(() -> !MyService.in_service_running);
        return service;
    }

    @Test
    public void mediumCompressionRunsThroughTheServiceToTheResult() throws Exception {
        // 30% of 80 Mbit/s passes Integer.MAX_VALUE when multiplied before the division.
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "80000000");
        SingleOptionsActivity options = options();
        assertEquals("320", options.actualvideowidth.getText().toString());
        options.findViewById(R.id.ll_medium_compress).performClick();
        options.compress.performClick();
        assertEquals(View.VISIBLE, options.nameview.getVisibility());
        options.compressvideoname.setText("holiday_small");
        options.compressvideostart.performClick();

        Intent ongoing = shadowOf(options).getNextStartedActivity();
        assertEquals(SingleOngoingActivity.class.getName(), ongoing.getComponent().getClassName());
        // The built command must carry the computed bitrate: 30% of the fed 80,000,000 is
        // 24,000,000.
        assertTrue(ongoing.getStringExtra("ffmpeg_command").contains(" -b:v 24000000 "));
        // Building the ongoing screen starts the service, which the shadow records instead of
        // running.
        Robolectric.buildActivity(SingleOngoingActivity.class, ongoing).setup();
        Intent serviceIntent = application.getNextStartedService();
        assertTrue(serviceIntent.getBooleanExtra("from_single_compression", false));
        runService(serviceIntent);

        File output = new File(appFolder, "holiday_small.mp4");
        // The medium preset halves each side here, so 320x240 becomes 160x120.
        assertEquals("160,120", TestVideos.size(output));
        // Progress need not reach 100, but the label must match the bar's value followed by " %".
        assertTrue(SingleOngoingActivity.circular_progress_bar.getProgress() >= 90);
        assertEquals(SingleOngoingActivity.circular_progress_bar.getProgress() + " %", SingleOngoingActivity.tv_percentage_single.getText().toString());
        Intent done = application.getNextStartedActivity();
        assertEquals(ActivityCompressionDone.class.getName(), done.getComponent().getClassName());
        ActivityCompressionDone result = Robolectric.buildActivity(ActivityCompressionDone.class, done).setup().get();
        assertEquals("holiday_small.mp4", ((TextView) result.findViewById(R.id.tv_done_name)).getText().toString());
    }

    @Test
    public void fileNameIsChecked() throws Exception {
        SingleOptionsActivity options = options();
        options.compress.performClick();
        // Creating taken.mp4 first makes the third name collide with an existing output.
        new File(appFolder, "taken.mp4").createNewFile();
        for (String[] nameAndError : new String[][]{{"", "Set File Name!"}, {"two words", "Check file name"},
                {"taken", "File name already exists "}}) {
            options.compressvideoname.setText(nameAndError[0]);
            options.compressvideostart.performClick();
            assertEquals(nameAndError[1], options.compressvideoname.getError().toString());
        }
        assertEquals(View.VISIBLE, options.nameview.getVisibility());
        assertNull(shadowOf(options).getNextStartedActivity());
    }

    @Test
    public void grantingThePermissionsSetsUpTheScreen() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        application.denyPermissions(storage);
        SingleOptionsActivity options = optionsScreen().get();
        // While access is denied, the screen leaves its views unbound.
        assertNull(options.compress);
        application.grantPermissions(storage);
        // 0 is PackageManager.PERMISSION_GRANTED for both storage permissions.
        options.onRequestPermissionsResult(options.PERMISSION_REQUEST_CODE, storage, new int[]{0, 0});
        TestVideos.idleUntil(() -> options.tv_medium_file_size.getText().length() > 0);
        assertEquals("320", options.actualvideowidth.getText().toString());
    }

    @Test
    public void leavingThePlayingPreviewStopsItsProgressTick() {
        ActivityController<SingleOptionsActivity> screen = optionsScreen();
        SingleOptionsActivity options = screen.get();
        options.findViewById(R.id.iv_play_icon_single).performClick();
        // Pressing play posts the repeating progress task on mHandler.
        assertTrue(options.mHandler.hasCallbacks(options.updateTimeTask));
        // Going through pause, stop and destroy must remove the pending task.
        screen.pause().stop().destroy();
        assertFalse(options.mHandler.hasCallbacks(options.updateTimeTask));
    }

    @Test
    public void customSlidersAreClamped() throws Exception {
        SingleOptionsActivity options = options();
        options.findViewById(R.id.ll_custom_compress).performClick();
        // 5 is raised to the minimum of 20, and 20% of 320x240 shows as 64 X 48.
        options.resolution_seekbar.setProgress(5);
        assertEquals(20, options.resolution_seekbar.getProgress());
        // The label starts with a string resource, which is stripped so only the size is compared.
        assertEquals("64 X 48", options.selected_resolution_single.getText().toString().replace(
                options.getString(R.string.resolution_single) + " ", ""));
        // The bitrate slider stays between 10 and 70.
        options.bitrateseekbar.setProgress(5);
        assertEquals(10, options.bitrateseekbar.getProgress());
        options.bitrateseekbar.setProgress(95);
        assertEquals(70, options.bitrateseekbar.getProgress());
        assertEquals("70%", options.bitratepercentage.getText().toString());
    }

    @Test
    public void jobEndingInTheBackgroundPostsTheCompletionNotification() throws Exception {
        // Marks the app as in the background, so the service posts a notification instead of
        // opening the done screen.
        Utils.activity_in_pause = true;
        File output = new File(appFolder, "background.mp4");
        // The intent is built by hand with a command, the clip's 2000 ms duration, and the source
        // and output paths.
        MyService service = runService(new Intent().putExtra("from_single_compression", true)
                .putExtra("ffmpeg_command", "-y -i '" + source.getPath() + "' -s 160x120 -vcodec libx264 '" + output.getPath() + "'")
                .putExtra("video_duration", 2000L)
                .putExtra("original_videopath", source.getPath())
                .putExtra("outputfilepath", output.getPath()));

        assertTrue(MyService.is_single_compression_done);
        assertNull(application.getNextStartedActivity());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The saved intent shows where tapping the notification leads.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityCompressionDone.class.getName(), opens.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(output.getPath())), opens.getSerializableExtra("compress_video_list"));
        assertFalse(MyService.in_service_running);
    }

    @Test
    public void removingTheTaskSchedulesTheServiceRestart() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Removing the task must schedule an alarm whose PendingIntent starts MyService again.
        service.onTaskRemoved(new Intent());
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(MyService.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }
}
