/*
 * Progress screen for one video's compression. It listens only for "update_progress_single" local
 * broadcasts, which keeps its updates apart from the batch screen's. When started with
 * "ffmpeg_command", it forwards all extras to MyService with from_single_compression set.
 * Otherwise it shows the title MyService stored, and onResume opens the result screen once after
 * MyService flags completion.
 */
package pritarel.app.videocompressor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.services.MyService;
import pritarel.app.videocompressor.utilsx.Utils;

/**
 * Shows the progress of one video's compression. Opened with an FFmpeg command it starts
 * MyService; opened from the progress notification it only shows the progress.
 */
public class SingleOngoingActivity extends AppCompatActivity {

    public static LocalBroadcastManager mLocalBroadcastManager_single;
    public static ProgressBar circular_progress_bar;
    public static TextView tv_percentage_single;
    public static TextView tv_title_single;
    public static BroadcastReceiver broadcastreceiver_single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing);
        circular_progress_bar = findViewById(R.id.circular_progress_bar);
        tv_percentage_single = findViewById(R.id.tv_ongoing_percentage);
        tv_title_single = findViewById(R.id.tv_ongoing_title);

        mLocalBroadcastManager_single = LocalBroadcastManager.getInstance(this);
        broadcastreceiver_single = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The percentage must parse as an integer. "75" shows "75 %" and sets the bar to
                // 75, while a null or non-numeric value throws NumberFormatException.
                String percentage = intent.getStringExtra("percenatge");
                tv_title_single.setText(intent.getStringExtra("title"));
                tv_percentage_single.setText(percentage + " %");
                circular_progress_bar.setProgress(Integer.parseInt(percentage));
            }
        };
        mLocalBroadcastManager_single.registerReceiver(broadcastreceiver_single, new IntentFilter("update_progress_single"));

        Intent received = getIntent();
        if (received.hasExtra("ffmpeg_command")) {
            Intent service = new Intent(this, MyService.class);
            service.putExtras(received);
            // This flag is added on top of the copied extras so the service receives it with the
            // command.
            service.putExtra("from_single_compression", true);
            startService(service);
            // This requires "original_videopath" whenever a command is given, because new
            // File(null) throws NullPointerException. For example, "/sdcard/a.mp4" shows "a.mp4".
            tv_title_single.setText(new File(received.getStringExtra("original_videopath")).getName());
        } else {
            tv_title_single.setText(MyService.video_title_service_single);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.activity_in_pause = false;
        if (MyService.is_single_compression_done) {
            // The flag is cleared first, so the result screen opens once per finished video.
            MyService.is_single_compression_done = false;
            ActivityCompressionDone.open(this);
        }
    }

    @Override
    protected void onPause() {
        Utils.activity_in_pause = true;
        super.onPause();
    }
}
