/*
 * Tests the My creations screen, which lists the videos in the app folder. video copies a clip
 * there with a chosen modified time and a fed duration, open builds the screen and waits for
 * either the list or the empty view, and item waits for a row to be laid out. One test walks
 * through row order, duration text, multi-select delete, share and preview, and the others cover
 * the empty folder, select-all and back presses.
 */
package pritarel.app.videocompressor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import pritarel.app.videocompressor.activities.HomeScreenActivity;
import pritarel.app.videocompressor.activities.MyCreationActivity;
import pritarel.app.videocompressor.activities.PreviewActivity;
import pritarel.app.videocompressor.adapters.MyCreationAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    private File appFolder;

    @Before
    public void setUp() {
        appFolder = TestVideos.appFolder();
        // The selection list is static, so selections left by an earlier test would otherwise
        // carry over.
        MyCreationAdapter.delete_compressed_videos_list.clear();
    }

    @After
    public void tearDown() {
        TestVideos.delete(RuntimeEnvironment.getApplication().getExternalMediaDirs()[0]);
    }

    /**
     * The modified time decides the row order, and the duration is fed for the Uri the screen's
     * retriever reads rather than for the bare path.
     */
    private File video(File clip, String name, String millis, long modified) throws Exception {
        File file = new File(appFolder, name);
        Files.copy(clip.toPath(), file.toPath());
        file.setLastModified(modified);
        TestVideos.feedDuration(file, millis);
        return file;
    }

    private MyCreationActivity open() throws Exception {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // Either end state counts, since an empty folder never fills the list.
        TestVideos.idleUntil(() -> activity.findViewById(R.id.nocompressedfile).getVisibility() == View.VISIBLE
                || activity.cardviewadapter != null && list(activity).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView list(MyCreationActivity activity) {
        return activity.findViewById(R.id.compressedvideolist);
    }

    private static View item(MyCreationActivity activity, int position) throws Exception {
        // Rows are bound only after a layout pass on the main looper, so the holder may be missing
        // at first.
        TestVideos.idleUntil(() -> list(activity).findViewHolderForAdapterPosition(position) != null);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String duration(MyCreationActivity activity, int position) throws Exception {
        return ((TextView) item(activity, position).findViewById(R.id.tv_duration)).getText().toString();
    }

    @Test
    public void listSelectDeleteAndPreview() throws Exception {
        File clip = TestVideos.make(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4", 160, 120);
        // The modified times put recent first and old last in the list.
        File old = video(clip, "old.mp4", "65000", 1_000_000_000L);
        File middle = video(clip, "middle.mp4", "3725000", 2_000_000_000L);
        File recent = video(clip, "recent.mp4", "5000", 3_000_000_000L);
        MyCreationActivity activity = open();

        assertEquals(3, list(activity).getAdapter().getItemCount());
        // Durations in ms: 5000 is 5 s, 3,725,000 is 1 h 2 min 5 s and 65,000 is 1 min 5 s; the
        // hour part shows only when it is non-zero.
        assertEquals("00 : 05", duration(activity, 0));
        assertEquals("01 : 02 : 05", duration(activity, 1));
        assertEquals("01 : 05", duration(activity, 2));

        // A long click starts selection with row 0, and a plain click then adds row 2, so the
        // count reads 2.
        item(activity, 0).performLongClick();
        item(activity, 2).performClick();
        assertEquals(View.VISIBLE, MyCreationActivity.fl_bottom_view_selection.getVisibility());
        assertEquals("2", MyCreationActivity.tv_video_count_compressed.getText().toString());

        activity.findViewById(R.id.ll_delete_compressed_videos).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        // Waits on both the adapter count and the child views, since removing rows finishes on the
        // looper.
        TestVideos.idleUntil(() -> list(activity).getAdapter().getItemCount() == 1 && list(activity).getChildCount() == 1);
        assertFalse(recent.exists());
        assertFalse(old.exists());
        assertTrue(middle.exists());
        assertEquals(View.GONE, MyCreationActivity.fl_bottom_view_selection.getVisibility());

        item(activity, 0).findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser; the send intent sits inside it as EXTRA_INTENT and carries a
        // content Uri from the app's provider, not a file path.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("pritarel.app.videocompressor.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(MyCreationActivity.is_share_clicked);

        // With no selection active, a plain click opens the preview with the remaining file's
        // path.
        item(activity, 0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(middle.getPath(), preview.getStringExtra("videouri"));
        // Only checks that the preview screen sets up from that intent.
        Robolectric.buildActivity(PreviewActivity.class, preview).setup();
    }

    @Test
    public void emptyFolderShowsTheNoFileView() throws Exception {
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nocompressedfile).getVisibility());
    }

    @Test
    public void selectAllTogglesAndBackLeavesSelectionThenGoesHome() throws Exception {
        File clip = TestVideos.make(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4", 160, 120);
        video(clip, "a.mp4", "1000", 1_000_000_000L);
        video(clip, "b.mp4", "2000", 2_000_000_000L);
        MyCreationActivity activity = open();

        // The long click selects row 0; the select-all bar then selects both rows, and a second
        // press clears them all and hides the bar.
        item(activity, 0).performLongClick();
        activity.findViewById(R.id.ll_selection_view).performClick();
        assertEquals(2, MyCreationAdapter.delete_compressed_videos_list.size());
        assertEquals(R.drawable.iv_checked_all_compressed_video,
                shadowOf(MyCreationActivity.iv_select_all_compressed_videos.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.ll_selection_view).performClick();
        assertEquals(0, MyCreationAdapter.delete_compressed_videos_list.size());
        assertEquals(View.GONE, MyCreationActivity.fl_selection_view.getVisibility());

        item(activity, 1).performLongClick();
        // The first back press only leaves selection mode and starts nothing; the second goes home
        // and finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, MyCreationActivity.fl_selection_view.getVisibility());
        assertEquals(0, MyCreationAdapter.delete_compressed_videos_list.size());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        activity.onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
