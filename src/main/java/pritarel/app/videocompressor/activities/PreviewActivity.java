/*
 * Plays the video at the path in extra "videouri" as soon as the screen is created. A single text
 * view toggles playback, and its label names the action the next tap will take. onPause pauses
 * playback and resets the label to play, so the video does not keep running off screen.
 */
package pritarel.app.videocompressor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import pritarel.app.videocompressor.R;

/**
 * Plays the compressed video whose path comes in extra "videouri".
 */
public class PreviewActivity extends AppCompatActivity {

    VideoView video_view_preview;
    TextView tv_play_pause_preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        video_view_preview = findViewById(R.id.video_view_preview);
        tv_play_pause_preview = findViewById(R.id.tv_play_pause_preview);

        video_view_preview.setVideoPath(getIntent().getStringExtra("videouri"));
        play_video();

        tv_play_pause_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice uses the VideoView's actual playing state rather than the label, so
                // the two cannot drift apart.
                if (video_view_preview.isPlaying()) {
                    pause_video();
                } else {
                    play_video();
                }
            }
        });
        findViewById(R.id.ll_back_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void play_video() {
        video_view_preview.start();
        // The label switches to pause because that is what the next tap will do.
        tv_play_pause_preview.setText(R.string.pause);
    }

    public void pause_video() {
        video_view_preview.pause();
        tv_play_pause_preview.setText(R.string.play);
    }

    @Override
    protected void onPause() {
        pause_video();
        super.onPause();
    }
}
