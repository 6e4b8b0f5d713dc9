/*
 * Drives batch compression end to end under Robolectric. Each test opens the options screen on the
 * two clips made in setUp, picks a preset or slider values and names the batch in the overlay.
 * Then save, runServiceToItsEnd and the done screen follow the job from the ongoing screen through
 * MyService to its output files. Outputs are checked by their real pixel size, read with ffprobe.
 * Tests share the app folder and read static fields of the activities and the service, so each
 * check depends on the call order in its own test.
 */
package pritarel.app.videocompressor;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pritarel.app.videocompressor.activities.ActivityCompressionDone;
import pritarel.app.videocompressor.activities.MultipleOngoingActvity;
import pritarel.app.videocompressor.activities.MultipleOptionsActivity;
import pritarel.app.videocompressor.services.MyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultipleCompressionTest {

    /**
     * Emptied by TestVideos.appFolder before each test; every expected output name is looked up
     * here.
     */
    private File appFolder;
    /**
     * Kept mutable so a test can swap one path before the options screen is built; index 0 is the
     * 320x240 clip and index 1 the 256x144 one.
     */
    private ArrayList<String> sources;
    /**
     * Records started activities and services instead of running them, so tests take each intent
     * from it in start order.
     */
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        appFolder = TestVideos.appFolder();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The first name has a space, which the default-name test relies on to see the batch title
        // used in its place.
        sources = new ArrayList<>(Arrays.asList(TestVideos.make(cache, "first clip.mp4", 320, 240).getPath(),
                TestVideos.make(cache, "second.mp4", 256, 144).getPath()));
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Removes the whole external media directory, including the app folder and every output
        // written there.
        TestVideos.delete(RuntimeEnvironment.getApplication().getExternalMediaDirs()[0]);
    }

    private MultipleOptionsActivity options() throws Exception {
        MultipleOptionsActivity options = Robolectric.buildActivity(MultipleOptionsActivity.class,
                new Intent().putExtra("final_list", sources)).setup().get();
        // The page fragment is set only after the main looper runs, and later steps read it
        // through call_fragment.
        TestVideos.idleUntil(() -> options.call_fragment != null);
        return options;
    }

    /** Saves the name overlay; returns the service intent MultipleOngoingActvity started. */
    private Intent save(MultipleOptionsActivity options) {
        options.findViewById(R.id.ll_save_title_dilaog).performClick();
        // Building the ongoing screen is what starts the service, so the service intent is taken
        // from the shadow afterwards.
        Intent ongoing = shadowOf(options).getNextStartedActivity();
        assertEquals(MultipleOngoingActvity.class.getName(), ongoing.getComponent().getClassName());
        Robolectric.buildActivity(MultipleOngoingActvity.class, ongoing).setup();
        return application.getNextStartedService();
    }

    private void runService(Intent serviceIntent) throws Exception {
        // Zero is the result a batch with no failing clip yields.
        assertEquals(Integer.valueOf(0), runServiceToItsEnd(serviceIntent));
    }

    private Integer runServiceToItsEnd(Intent serviceIntent) throws Exception {
        // Flags 0 and start id 1; the job runs off the main thread and publishes its result
        // through the static future.
        Robolectric.buildService(MyService.class, serviceIntent).create().startCommand(0, 1);
        // Throws TimeoutException if the batch takes over 60 s.
        Integer result = MyService.compression_task_for_multiple_videos.get(60, TimeUnit.SECONDS);
        // Runs the posts the job leaves on the main looper, such as the count text and the done
        // screen start, before any assertion reads them.
        TestVideos.idleUntil(() -> !MyService.in_service_running);
        return result;
    }

    @Test
    public void largeCompressionOfTwoVideosRunsThroughTheServiceToTheResult() throws Exception {
        // 70% of 40 Mbit/s passes Integer.MAX_VALUE when multiplied before the division.
        ShadowMediaMetadataRetriever.addMetadata(sources.get(1), MediaMetadataRetriever.METADATA_KEY_BITRATE, "40000000");
        MultipleOptionsActivity options = options();
        // The expected sizes show the high preset keeping about 90% of each side: 320x240 becomes
        // 288x216 and 256x144 becomes 230x130.
        options.findViewById(R.id.ll_high_compress_multiple).performClick();
        options.findViewById(R.id.compress_multiple).performClick();
        options.et_video_name_multiple.setText("trip");
        runService(save(options));

        // Outputs take the typed name with the source's index appended.
        assertEquals("288,216", TestVideos.size(new File(appFolder, "trip_0.mp4")));
        assertEquals("230,130", TestVideos.size(new File(appFolder, "trip_1.mp4")));
        // Read after the second clip, whose fed bitrate of 40,000,000 gives 28,000,000 at 70%.
        assertEquals(28000000, MyService.videobitratenew);
        assertEquals("( 2 / 2 )", MultipleOngoingActvity.tv_count_multiple.getText().toString());
        // The done screen starts only when no clip failed; the failing-batch test expects none.
        Intent done = application.getNextStartedActivity();
        assertEquals(ActivityCompressionDone.class.getName(), done.getComponent().getClassName());
        ActivityCompressionDone result = Robolectric.buildActivity(ActivityCompressionDone.class, done).setup().get();
        LinearLayout list = result.findViewById(R.id.ll_done_list);
        assertEquals(2, list.getChildCount());
        // Rows follow source order, so row 1 carries the second clip's output name.
        assertEquals("trip_1.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.tv_done_name)).getText().toString());
    }

    @Test
    public void batchWithAFileThatFailsIsReportedAsFailed() throws Exception {
        // A path with no dot at all, as a camera may name its videos.
        File noExtension = Files.createTempDirectory("clips").resolve("clip").toFile();
        // Java deletes on exit in reverse order of registration, so the file goes before its
        // directory.
        noExtension.getParentFile().deleteOnExit();
        noExtension.deleteOnExit();
        // Copying the real clip keeps its content valid, so only the missing extension sets this
        // clip apart.
        Files.copy(new File(sources.get(0)).toPath(), noExtension.toPath());
        // The shadow keys metadata by path, so the new path needs its own duration, bitrate and
        // frame.
        TestVideos.feed(noExtension, 320, 240);
        sources.set(0, noExtension.getPath());
        MultipleOptionsActivity options = options();
        options.findViewById(R.id.compress_multiple).performClick();
        options.et_video_name_multiple.setText("mixed");

        // Result 1 comes with the second output still written, so a failing clip does not stop the
        // rest of the batch.
        assertEquals(Integer.valueOf(1), runServiceToItsEnd(save(options)));
        assertTrue(new File(appFolder, "mixed_1.mp4").exists());
        // No done screen follows a batch with a failure; a toast reports it instead.
        assertNull(application.getNextStartedActivity());
        assertEquals("33Try with a different video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultNameKeepsEachSourceName() throws Exception {
        MultipleOptionsActivity options = options();
        options.findViewById(R.id.compress_multiple).performClick();
        // The expected names show the first source, whose name has a space, taking the batch title
        // while the second keeps "second"; both still get the index suffix.
        options.cb_set_default_name.setChecked(true);
        runService(save(options));

        String title = RuntimeEnvironment.getApplication().getString(R.string.batch_compress_title);
        assertTrue(new File(appFolder, title + "_0.mp4").exists());
        assertTrue(new File(appFolder, "second_1.mp4").exists());
    }

    @Test
    public void emptyOrSpacedTypedNameIsRefused() throws Exception {
        MultipleOptionsActivity options = options();
        options.findViewById(R.id.compress_multiple).performClick();
        // Each pair is a typed name and the error the field must show; an empty name and a name
        // with a space are both refused.
        for (String[] nameAndError : new String[][]{{"", "Set File Name!"}, {"my trip", "Check file name"}}) {
            options.et_video_name_multiple.setText(nameAndError[0]);
            options.findViewById(R.id.ll_save_title_dilaog).performClick();
            assertEquals(nameAndError[1], options.et_video_name_multiple.getError().toString());
        }
        // The overlay stays open and no ongoing screen starts, so the name can be retyped.
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_name_dialog_view).getVisibility());
        assertNull(shadowOf(options).getNextStartedActivity());
    }

    @Test
    public void customSlidersAreClampedAndSizeTheOutput() throws Exception {
        MultipleOptionsActivity options = options();
        options.findViewById(R.id.ll_custom_compress_multiple).performClick();
        SeekBar resolution = options.findViewById(R.id.custom_seekbar_multiple);
        SeekBar bitrate = options.findViewById(R.id.bitrate_seekbar_custom);
        // Asking 95 of the resolution slider stores 80.
        resolution.setProgress(95);
        assertEquals(80f, MultipleOptionsActivity.saved_resolution_percentage, 0f);
        // The bitrate value is held between 30 and 90: 10 is raised to 30 and 95 lowered to 90.
        bitrate.setProgress(10);
        assertEquals(30, MultipleOptionsActivity.saved_bitrate_percentage);
        bitrate.setProgress(95);
        assertEquals(90, MultipleOptionsActivity.saved_bitrate_percentage);

        // 50% of 320x240 gives the 160x120 asserted for the first output.
        resolution.setProgress(50);
        options.findViewById(R.id.compress_multiple).performClick();
        options.et_video_name_multiple.setText("half");
        runService(save(options));
        assertEquals("160,120", TestVideos.size(new File(appFolder, "half_0.mp4")));
    }

    @Test
    public void changingPageRefreshesTheDetailPanel() throws Exception {
        MultipleOptionsActivity options = options();
        assertEquals("320", MultipleOptionsActivity.video_width_multiple.getText().toString());
        assertEquals(0, ((Fragment) options.call_fragment).getArguments().getInt("position"));
        options.findViewById(R.id.next_btn).performClick();
        // The next page arrives as a new fragment after the looper runs, so the test waits for its
        // position argument to read 1 before reading the panel.
        TestVideos.idleUntil(() -> ((Fragment) options.call_fragment).getArguments().getInt("position") == 1);
        // The panel fields are static, so they show whichever page was bound last.
        assertEquals("256", MultipleOptionsActivity.video_width_multiple.getText().toString());
        assertEquals("144", MultipleOptionsActivity.videoheight_multiple.getText().toString());
    }
}
