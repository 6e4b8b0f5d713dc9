/*
 * Shows the result of a finished compression job from two parallel path lists that MyService keeps
 * in static fields. open copies both lists into extras, and onCreate inflates one row per
 * compressed path with the output's file name, the size of the original at the same index and the
 * output's size, both formatted by SingleOptionsActivity.getFileSize. The My creations button and
 * Back both close this screen.
 */
package pritarel.app.videocompressor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.services.MyService;

/**
 * The result of a job: for each output its name, the original's size and the output's size.
 */
public class ActivityCompressionDone extends AppCompatActivity {

    /**
     * Opens this screen with the lists of the job MyService finished while the app was away.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, ActivityCompressionDone.class);
        // The lists are read from MyService at the moment of the call, under the same keys that
        // onCreate reads back.
        intent.putExtra("compress_video_list", MyService.compress_video_list_service);
        intent.putExtra("final_videos_list", MyService.final_videos_list_service);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compression_done);
        ArrayList<String> compressed = (ArrayList<String>) getIntent().getSerializableExtra("compress_video_list");
        ArrayList<String> originals = (ArrayList<String>) getIntent().getSerializableExtra("final_videos_list");

        LinearLayout list = findViewById(R.id.ll_done_list);
        // Index i is used in both lists, so originals must be at least as long as compressed and
        // in the same order. File.length() gives 0 for a path that no longer exists.
        for (int i = 0; i < compressed.size(); i++) {
            File output = new File(compressed.get(i));
            View item = getLayoutInflater().inflate(R.layout.item_compression_done, list, false);
            ((TextView) item.findViewById(R.id.tv_done_name)).setText(output.getName());
            ((TextView) item.findViewById(R.id.tv_done_original_size)).setText(
                    getString(R.string.original_size) + " " + SingleOptionsActivity.getFileSize(new File(originals.get(i)).length()));
            ((TextView) item.findViewById(R.id.tv_done_compressed_size)).setText(
                    getString(R.string.compressed_size) + " " + SingleOptionsActivity.getFileSize(output.length()));
            list.addView(item);
        }

        findViewById(R.id.ll_my_creations_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityCompressionDone.this, MyCreationActivity.class));
                // Finishing here means that leaving My creations does not return to this result
                // screen.
                finish();
            }
        });
        findViewById(R.id.ll_back_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always starts HomeScreenActivity and closes this screen, instead of returning to
        // whatever opened it.
        startActivity(new Intent(this, HomeScreenActivity.class));
        finish();
    }
}
