/*
 * Robolectric tests that click HomeScreenActivity's buttons and feed picker results back through
 * ShadowActivity.receiveResult, then check which activity starts next and with which extras. The
 * first test covers a single file Uri, a two-item ClipData, a cancelled pick and My creations. The
 * second test registers a fake "media" ContentProvider to check that a content Uri is resolved
 * through its DATA column.
 */
package pritarel.app.videocompressor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

import pritarel.app.videocompressor.activities.HomeScreenActivity;
import pritarel.app.videocompressor.activities.MultipleOptionsActivity;
import pritarel.app.videocompressor.activities.MyCreationActivity;
import pritarel.app.videocompressor.activities.SingleOptionsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void picksOpenTheOptionScreensAndMyCreations() {
        // No storage permission is granted here, so the migration check opens nothing
        // (MigrationTest expects -2) and the first started activity is the picker.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.btn_compress_single).performClick();
        Intent pick = shadow.getNextStartedActivity();
        // The started intent is the chooser, and the GET_CONTENT request it wraps sits in
        // EXTRA_INTENT.
        Intent picker = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", picker.getType());
        // The result is delivered against the exact intent that was started, so it arrives with
        // the PICK_SINGLE_VIDEO request code.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Movies/a.mp4")));
        Intent single = shadow.getNextStartedActivity();
        assertEquals(SingleOptionsActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("/sdcard/Movies/a.mp4", single.getStringExtra("videouri"));

        home.findViewById(R.id.btn_compress_multiple).performClick();
        // Reading the next started activity also consumes the picker intent from the queue, so
        // later reads see only what onActivityResult started.
        pick = shadow.getNextStartedActivity();
        Intent many = new Intent();
        ClipData clip = ClipData.newRawUri("videos", Uri.parse("file:///sdcard/a.mp4"));
        clip.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.mp4")));
        many.setClipData(clip);
        shadow.receiveResult(pick, Activity.RESULT_OK, many);
        Intent multiple = shadow.getNextStartedActivity();
        assertEquals(MultipleOptionsActivity.class.getName(), multiple.getComponent().getClassName());
        // The path list keeps the ClipData item order, first the raw Uri given to newRawUri and
        // then the added item.
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), multiple.getSerializableExtra("final_list"));

        home.findViewById(R.id.btn_compress_single).performClick();
        // A cancelled result with null data returns early, so nothing is started after the picker.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        home.findViewById(R.id.btn_my_creations).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contentUriGivesTheMediaStorePath() {
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/" + uri.getLastPathSegment() + ".mp4"});
                return cursor;
            }
            @Override public String getType(Uri uri) { return "video/mp4"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        // The authority "media" matches the host of the content Uri used below, so the activity's
        // query reaches this provider.
        ShadowContentResolver.registerProviderInternal("media", media);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.btn_compress_single).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/42")));
        assertEquals("/storage/emulated/0/DCIM/42.mp4", shadowOf(home).getNextStartedActivity().getStringExtra("videouri"));
    }
}
