/*
 * Progress screen for a batch of videos. Its views and receiver sit in static fields, so the
 * static update methods write to the most recently created instance. The receiver applies each
 * "update_progress" local broadcast's title, percentage and count. onResume and onPause flip
 * Utils.activity_in_pause, and onResume opens ActivityCompressionDone once after MyService flags
 * the batch as done.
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

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.services.MyService;
import pritarel.app.videocompressor.utilsx.Utils;

/**
 * Shows the progress of a batch: the current file, "( i / n )" and its percentage. Opened with
 * the batch it starts MyService; opened from the progress notification it only shows the progress.
 */
public class MultipleOngoingActvity extends AppCompatActivity {

    /**
     * These statics are overwritten on each onCreate and stay pointing at that instance's views
     * until the next one.
     */
    public static LocalBroadcastManager mLocalBroadcastManager_multiple;
    public static ProgressBar circular_progress_bar_multiple;
    public static TextView tv_percen_multiple;
    public static TextView tv_title_multiple;
    public static TextView tv_count_multiple;
    public static BroadcastReceiver broadcastReceiver_Multiple;

    public static void update_count(String count) {
        tv_count_multiple.setText(count);
    }

    /**
     * The percentage must be an integer string. "42" shows "42 %" and sets the bar to 42, while a
     * non-numeric or null value throws NumberFormatException.
     */
    public static void update_methods(String title, String percentage) {
        tv_title_multiple.setText(title);
        tv_percen_multiple.setText(percentage + " %");
        circular_progress_bar_multiple.setProgress(Integer.parseInt(percentage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing);
        circular_progress_bar_multiple = findViewById(R.id.circular_progress_bar);
        tv_percen_multiple = findViewById(R.id.tv_ongoing_percentage);
        tv_title_multiple = findViewById(R.id.tv_ongoing_title);
        tv_count_multiple = findViewById(R.id.tv_ongoing_count);

        mLocalBroadcastManager_multiple = LocalBroadcastManager.getInstance(this);
        broadcastReceiver_Multiple = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extras are read under these exact keys, including "percenatge", so the
                // sender must use the same spelling.
                update_methods(intent.getStringExtra("title"), intent.getStringExtra("percenatge"));
                update_count(intent.getStringExtra("count"));
            }
        };
        mLocalBroadcastManager_multiple.registerReceiver(broadcastReceiver_Multiple, new IntentFilter("update_progress"));

        Intent received = getIntent();
        if (received.hasExtra("final_videos_multiple")) {
            Intent service = new Intent(this, MyService.class);
            // Every extra of the starting intent is copied to the service intent, not only the
            // batch list.
            service.putExtras(received);
            startService(service);
        } else {
            tv_title_multiple.setText(MyService.video_title_service_multiple);
            // Reopened without a batch, for example from the notification, the screen shows the
            // last title and count that MyService stored.
            tv_count_multiple.setText(MyService.count);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.activity_in_pause = false;
        // The flag is cleared before the result screen opens, so each finished batch opens it only
        // once.
        if (MyService.is_multiple_compression_done) {
            MyService.is_multiple_compression_done = false;
            ActivityCompressionDone.open(this);
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the flag is already true while the screen is leaving the
        // foreground.
        Utils.activity_in_pause = true;
        super.onPause();
    }
}
