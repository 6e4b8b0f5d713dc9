/*
 * Entry screen: it runs the migration check, then lets the user pick videos through the system
 * content chooser. onActivityResult turns each returned Uri into a file path with add_path. By
 * request code, it passes either the first path to SingleOptionsActivity as "videouri" or the
 * whole list to MultipleOptionsActivity as "final_list". A cancelled pick, missing data or a
 * result with no resolvable path starts nothing.
 */
package pritarel.app.videocompressor.activities;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.utilsx.MigrateOldData;

/**
 * The app's start: checks for old videos to move, then offers one video, several videos or My
 * creations.
 */
public class HomeScreenActivity extends AppCompatActivity {

    /**
     * These request codes are the only way onActivityResult knows which options screen to open.
     * Any other code starts nothing.
     */
    public static final int PICK_SINGLE_VIDEO = 1;
    public static final int PICK_MULTIPLE_VIDEOS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Runs on every create of this screen. MigrationTest shows that it starts MigrateActivity
        // only when permission is granted and the app was updated.
        new MigrateOldData(this).checkData();

        findViewById(R.id.btn_compress_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick_videos(false, PICK_SINGLE_VIDEO);
            }
        });
        findViewById(R.id.btn_compress_multiple).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick_videos(true, PICK_MULTIPLE_VIDEOS);
            }
        });
        findViewById(R.id.btn_my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreenActivity.this, MyCreationActivity.class));
            }
        });
    }

    public void pick_videos(boolean multiple, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // With false, the picker is asked for one video, which is handled below as a single-item
        // result.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // When ClipData is present, getData is ignored and the paths keep the clip's item order.
        // For example, two file Uris a.mp4 and b.mp4 give [/sdcard/a.mp4, /sdcard/b.mp4].
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                add_path(paths, clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            add_path(paths, data.getData());
        }
        if (paths.isEmpty()) {
            return;
        }
        // A single pick that came back with several items still uses only paths.get(0).
        if (requestCode == PICK_SINGLE_VIDEO) {
            Intent intent = new Intent(this, SingleOptionsActivity.class);
            intent.putExtra("videouri", paths.get(0));
            startActivity(intent);
        } else if (requestCode == PICK_MULTIPLE_VIDEOS) {
            Intent intent = new Intent(this, MultipleOptionsActivity.class);
            intent.putExtra("final_list", paths);
            startActivity(intent);
        }
    }

    /**
     * A file: Uri gives its path; a content: Uri the MediaStore _data column. A Uri with neither
     * is left out.
     */
    public void add_path(ArrayList<String> paths, Uri uri) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            // Any other scheme is queried for the DATA column, and only the first row is read. A
            // null cursor or an empty result leaves path null, and the Uri is skipped.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path != null) {
            paths.add(path);
        }
    }
}
