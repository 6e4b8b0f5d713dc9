/*
 * Previews one video, reads its size, bitrate, duration and frame rate, and lets the user pick a
 * compression level before handing an FFmpeg command to SingleOngoingActivity. Setup runs only
 * once both storage permissions are granted, either straight from onCreate or from the permission
 * result callback. initialization reads the launching intent's "videouri" extra, loads the
 * preview, fills the detail and preset labels, and attaches listeners. The four option tiles set
 * selectedoption, and the compress button opens a file-name panel whose confirmation reaches
 * compressvideo. The shared fields videowidth, videoheight, videobitrate and videoduration are
 * written during setup and read by every later size and command computation, so they keep their
 * defaults when metadata reading fails.
 */
package pritarel.app.videocompressor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.services.MyService;
import pritarel.app.videocompressor.utilsx.Codec;
import pritarel.app.videocompressor.utilsx.ConstantsValues;
import pritarel.app.videocompressor.utilsx.StorageUtils;
import pritarel.app.videocompressor.utilsx.Utils;

/**
 * Every view registered with setOnClickListener(this) is routed to the single onClick below, which
 * branches on the view id. Preview taps, spinner choices and slider drags use their own anonymous
 * listeners instead.
 */
public class SingleOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String KEY_PLAY_WHEN_READY = "play_when_ready";
    public static final String KEY_WINDOW = "window";
    public static final String KEY_POSITION = "position";

    /**
     * Holds the activity itself, set first in onCreate. It is used for toasts, the FileProvider
     * authority, the storage folder path and system services.
     */
    public Context context;
    public  Uri selectedvideouri;
    public Uri uri_videoplay;
    public String input_filepath;
    public String TAG=getClass().getName();
    /**
     * videowidth and videoheight come from a decoded frame, and videobitrate comes from the
     * metadata in bits per second. Zero means unknown, and the preset labels, the compress button
     * and compressvideo all check width and height above zero before using them.
     */
    public  int videowidth,videoheight,videobitrate;
    public  Intent serviceIntent;
    /**
     * Duration in milliseconds as read from the metadata. It stays null if reading fails before it
     * is set, and it is later sent both as the -t value and as the base for the progress
     * percentage.
     */
    public Long videoduration;
    public int videoframerate;
    public long timeinsecond;
    /**
     * Extension of the input path, including its dot. It is reused for the output name, so the
     * compressed file keeps the source container type.
     */
    public  String fileextension;
    /**
     * Full output path, built from the app folder, the typed name and fileextension. It is written
     * by both check_file_already_exists and compressvideo.
     */
    public  String outputfilepath;
    /**
     * Playback position in milliseconds saved by pause_video. onResume seeks back to it when it is
     * non-zero.
     */
    public  int stop_position;
    public DefaultTrackSelector trackSelector;
    public int videorotationvalue;
    public   boolean videocomplete=false;
    /**
     * Becomes true only when the user confirms the exit dialog. From then on onBackPressed goes
     * straight to the default back handling instead of closing panels or asking again.
     */
    public   boolean dialogboxresult=false;

    public ProgressDialog pDialog;
    LinearLayout ll_select_spinner_view;
    LinearLayout ll_custom_resolution_view;
    Spinner spinner_resolution;
    /**
     * Resolution strings in the form "W X H", built by set_resolution_list. The list stays null
     * when the video's dimensions are unknown.
     */
    public ArrayList<String> spinner_resolution_list;
    public RadioGroup radioGroup;
    public MyAdapter resolution_adapter;
    public LinearLayout compress;
    public TextView orignalvideosize;
    public TextView compressvideosize;
    /**
     * Target bitrate and size for the output. compressvideo overwrites them for every option, so
     * the values set by the sliders only last until a compression starts.
     */
    public int videobitratenew,videowidthnew,videoheightnew;
    public SeekBar bitrateseekbar,resolution_seekbar;
    public  NestedScrollView nestedscrollview;
    public  TextView  selected_resolution_single,tv_resolution_percentage;
    public TextView selectedbitrate,bitratepercentage;
    VideoView video_view;
    CardView cv_video_view;
    ImageView iv_play_icon_single;
    SeekBar seekbar_preview_single;

    //main layout
    public LinearLayout mainlayout;
    public LinearLayout ll_low_compress,ll_medium_compress,ll_high_compress,ll_custom_compress;
    public ImageView rbn_low_compress,rbn_medium_compress,rbn_high_compress,rbn_custom_compress;
    public TextView lowcompress,tv_small_file_size,mediumcompress,tv_medium_file_size,highcompress,
    tv_large_file_size,customcompress;
    public LinearLayout customview,optionview,custom_resolution_view;
    public ImageView backclick;
    public TextView cancelprogress;
    public LinearLayout progressview,nameview;
    public EditText compressvideoname,et_width_compress,et_height_compress;
    public LinearLayout cancelnamedialog,compressvideostart;
    public LinearLayout cancel_resolution_dialog,ll_save_resolution;
    public LinearLayout namedialog;
    /**
     * 1 is low, 2 is medium, 3 is high and 4 is custom, as set in onClick. It starts at 1, which
     * matches the low tile that initialization highlights.
     */
    public int selectedoption=1;
    public int videorotation=1;
    public  int videoframeratenew,custom_video_width,custom_video_height;
    public TextView actualvideosize,actualvideowidth,actualvideoheight,actualvideobitrate;
    public FrameLayout videoframe,customviewback;

    public DataSource.Factory mediaDataSourceFactory;
    public TrackGroupArray lastSeenTrackGroupArray;
    public BandwidthMeter bandwidthMeter;
    public Surface surface;

    public boolean shouldAutoPlay;
    /**
     * mHandler is created with the field and drives updateTimeTask. handler is created in
     * initialization.
     */
    public Handler handler,mHandler=new Handler();
    public int currentWindow;
    public long playbackPosition;
    public Timeline.Window window;
    public boolean playWhenReady,videoispause=false,mediaplayerisready=false,activitypause=false;


    public int progressvalse=1;
    public int percen=0;
    public MediaMetadataRetriever retriever;
    TextView tv_amplitude;
    TextView endtime_preview_single,start_time_preview_single;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleoptions);
        context=this;
        // Initialization runs here only when both storage permissions are already granted.
        // Otherwise this call only requests them, and onRequestPermissionsResult sets up the screen.
        if (CheckPermission()) {
            Createappfolder();
            initialization();
        } else {
            RequestPermission();
        }
    }

    /**
     * Starts playback, hides the play overlay and schedules the first tick of the position
     * updater.
     */
    public void playVideo(){
        video_view.start();
        iv_play_icon_single.setVisibility(View.GONE);
        updateProgressBar();
    }
    public void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Reposts itself every 100 ms until removed, at the latest in onDestroy. The max is refreshed
     * on each tick because the duration is only known once playback has been prepared.
     */
    public Runnable updateTimeTask = new Runnable() {
        public void run() {
            seekbar_preview_single.setProgress(video_view.getCurrentPosition());
            start_time_preview_single.setText(format_video_position(video_view.getCurrentPosition()));

            seekbar_preview_single.setMax(video_view.getDuration());
            mHandler.postDelayed(this, 100);
        }
    };

    Runnable run1 = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Takes milliseconds and returns mm:ss, or hh:mm:ss once an hour is reached, with each field
     * zero-padded. For example, 65,000 gives 01:05 and 3,725,000 gives 01:02:05. Hours are taken
     * modulo 24, so 25 hours shows as 01.
     */
    public String format_video_position(int time_in_mills)
    {
        String finaltime;
        int seconds = (time_in_mills / 1000) % 60;
        int minutes = (time_in_mills / (60 * 1000)) % 60;
        int hours = (time_in_mills / (60 * 60 * 1000)) % 24;
        String sec, min, hou;
        sec = seconds < 10 ? "0" + seconds : seconds + "";
        min = minutes < 10 ? "0" + minutes : minutes + "";
        hou = hours < 10 ? "0" + hours : hours + "";

        if (hours > 0)
        {
            finaltime =hou + ":" + min + ":" + sec;
            return finaltime;
        }
        else
        {
            finaltime = min + ":" + sec;
            return finaltime;
        }


    }
    /**
     * Runs after permissions are confirmed. It binds views and click listeners first, because the
     * later steps write into those views. It then reads the video, fills the labels and lists, and
     * attaches the remaining listeners. Each block has its own try, so a failure in one leaves the
     * later blocks to run with whatever fields were set.
     */
    public void initialization()
    {
        // A shared static flag in Utils, reset to false each time this screen is set up.
        Utils.ffmpegcommandcomplete=false;
        nestedscrollview = findViewById(R.id.nestedscrollview);
        video_view = findViewById(R.id.video_view);
        cv_video_view = findViewById(R.id.cv_video_view);
        seekbar_preview_single = findViewById(R.id.seekbar_preview_single);
        start_time_preview_single = findViewById(R.id.start_time_preview_single);
        endtime_preview_single = findViewById(R.id.endtime_preview_single);
        iv_play_icon_single = findViewById(R.id.iv_play_icon_single);

        videoframe = findViewById(R.id.videoframe);
        ll_select_spinner_view = findViewById(R.id.ll_select_spinner_view);
        ll_custom_resolution_view = findViewById(R.id.ll_custom_resolution_view);
        radioGroup = findViewById(R.id.radiogroup_resolution);
        spinner_resolution = findViewById(R.id.spinner_resolution);
        tv_amplitude = findViewById(R.id.tv_amplitude);
        compress = findViewById(R.id.compress);
        resolution_seekbar = findViewById(R.id.resolution_seekbar);
        bitrateseekbar = findViewById(R.id.bitrateseekbar);
        selected_resolution_single = findViewById(R.id.selected_resolution_single);
        tv_resolution_percentage = findViewById(R.id.tv_resolution_percentage);
        selectedbitrate = findViewById(R.id.selectedbitrate);
        bitratepercentage = findViewById(R.id.bitratepercentage);
        mainlayout = findViewById(R.id.mainlayout);
        ll_low_compress = findViewById(R.id.ll_low_compress);
        ll_medium_compress = findViewById(R.id.ll_medium_compress);
        ll_high_compress = findViewById(R.id.ll_high_compress);
        ll_custom_compress = findViewById(R.id.ll_custom_compress);
        rbn_low_compress = findViewById(R.id.rbn_low_compress);
        rbn_medium_compress = findViewById(R.id.rbn_medium_compress);
        rbn_high_compress = findViewById(R.id.rbn_high_compress);
        rbn_custom_compress = findViewById(R.id.rbn_custom_compress);
        lowcompress = findViewById(R.id.lowcompress);
        tv_small_file_size = findViewById(R.id.tv_small_file_size);
        mediumcompress = findViewById(R.id.mediumcompress);
        tv_medium_file_size = findViewById(R.id.tv_medium_file_size);
        highcompress = findViewById(R.id.highcompress);
        tv_large_file_size = findViewById(R.id.tv_large_file_size);
        customcompress = findViewById(R.id.customcompress);
        customview = findViewById(R.id.customview);
        optionview = findViewById(R.id.optionview);
        custom_resolution_view = findViewById(R.id.custom_resolution_view);
        customviewback = findViewById(R.id.customviewback);
        backclick = findViewById(R.id.backclick);
        progressview = findViewById(R.id.progressview);
        orignalvideosize = findViewById(R.id.orignalvideosize);
        compressvideosize = findViewById(R.id.compressvideosize);
        cancelprogress = findViewById(R.id.cancelprogress);
        nameview = findViewById(R.id.nameview);
        compressvideoname = findViewById(R.id.compressvideoname);
        et_width_compress = findViewById(R.id.et_width_compress);
        et_height_compress = findViewById(R.id.et_height_compress);
        cancelnamedialog = findViewById(R.id.cancelnamedialog);
        compressvideostart = findViewById(R.id.compressvideostart);
        cancel_resolution_dialog = findViewById(R.id.cancel_resolution_dialog);
        ll_save_resolution = findViewById(R.id.ll_save_resolution);
        actualvideosize = findViewById(R.id.actualvideosize);
        actualvideowidth = findViewById(R.id.actualvideowidth);
        actualvideoheight = findViewById(R.id.actualvideoheight);
        actualvideobitrate = findViewById(R.id.actualvideobitrate);
        namedialog = findViewById(R.id.namedialog);

        ll_low_compress.setOnClickListener(this);
        ll_medium_compress.setOnClickListener(this);
        ll_high_compress.setOnClickListener(this);
        ll_custom_compress.setOnClickListener(this);
        videoframe.setOnClickListener(this);
        compress.setOnClickListener(this);
        customviewback.setOnClickListener(this);
        backclick.setOnClickListener(this);
        cancelprogress.setOnClickListener(this);
        cancelnamedialog.setOnClickListener(this);
        compressvideostart.setOnClickListener(this);
        cancel_resolution_dialog.setOnClickListener(this);
        ll_save_resolution.setOnClickListener(this);

        // Clears all four tiles and then marks the low tile, matching the initial selectedoption
        // of 1.
        reset_compress_click();
        ll_low_compress.setBackgroundResource(R.drawable.curvedbackground_selected);
        lowcompress.setTextColor(getResources().getColor(R.color.colorAccent));
        rbn_low_compress.setImageResource(R.drawable.iv_radiobtn_filled);
        rbn_low_compress.setColorFilter(getResources().getColor(R.color.colorAccent));

        handler=new Handler();
        // Any failure while reading the extra or loading the preview is swallowed here, leaving
        // the preview empty while setup continues.
        try {
        // content URI for playback; plain file URI when the provider cannot serve the path
        try {
            // The extra is read with get(...).toString(), so a missing extra throws. The inner
            // catch repeats the same call, which throws again, and that exception lands in the
            // outer catch.
            selectedvideouri=Uri.parse(getIntent().getExtras().get("videouri").toString());
            // getUriForFile throws when the path is outside the provider's configured roots. The
            // catch then falls back to a file URI for the same path.
            uri_videoplay=FileProvider.getUriForFile(context,context.getPackageName()+".provider",new File(getIntent().getExtras().get("videouri").toString()));
        } catch (Exception e) {
            selectedvideouri=Uri.parse(getIntent().getExtras().get("videouri").toString());
            uri_videoplay=Uri.fromFile((new File(getIntent().getExtras().get("videouri").toString())));
        }
        // The raw extra string is used as a filesystem path by MediaMetadataRetriever,
        // MediaExtractor and File below, so it must be a plain path, not a content URI.
        input_filepath = selectedvideouri.toString();
        // Keeps the dot, for example ".mp4". A path with no dot gets an empty extension.
        fileextension = input_filepath.contains(".") ? input_filepath.substring(input_filepath.lastIndexOf(".")) : "";

            Utils.log("in_single_activity", "selectedvideouri:" + selectedvideouri);
            Utils.log("in_single_activity", "input_filepath:" + input_filepath);
            Utils.log("in_single_activity", "uri_videoplay:" + uri_videoplay);
            Utils.log("in_single_activity", "fileextension:" + fileextension);

            video_view.setVideoPath(uri_videoplay.toString());
            // Moves the paused preview to 1 ms before any playback starts.
            video_view.seekTo(1);

        } catch (Exception e) {

        }

        //getting duration of video
        try {
            // Reads duration, bitrate, frame size, duration again and frame rate in that order. A
            // missing key returns null and parseInt throws, which skips every later step in this
            // block. The fields that were not reached keep 0 or null.
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input_filepath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int timeInMillisec = Integer.parseInt(time );

            // Same formatting as format_video_position. The start label gets a matching
            // zero with the same number of fields.
            int seconds = (timeInMillisec / 1000) % 60;
            int minutes = (timeInMillisec / (60 * 1000)) % 60;
            int hours = (timeInMillisec / (60 * 60 * 1000)) % 24;
            String sec, min, hou;
            sec = seconds < 10 ? "0" + seconds : seconds + "";
            min = minutes < 10 ? "0" + minutes : minutes + "";
            hou = hours < 10 ? "0" + hours : hours + "";

            if (hours > 0)
            {
                endtime_preview_single.setText(hou + ":" + min + ":" + sec);
                start_time_preview_single.setText("00:00:00");
            }
            else {
                endtime_preview_single.setText(min + ":" + sec);
                start_time_preview_single.setText("00:00");
            }


            videobitrate=Integer.parseInt( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // Width and height are taken from the bitmap of a representative frame, not from
            // metadata keys. A null frame throws here and lands in the catch.
            Bitmap thumb=retriever.getFrameAtTime();
            videowidth =thumb.getWidth();
            videoheight=thumb.getHeight();
            videoduration=Long.parseLong(retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(input_filepath);
                int totalTracksCount = mex.getTrackCount();
                // Only tracks whose MIME type starts with "video/" and that carry a frame-rate key
                // are read. With several such tracks the last one wins, and with none
                // videoframerate stays 0.
                for (int i = 0; i < totalTracksCount; ++i) {
                    MediaFormat mf = mex.getTrackFormat(i);
                    if (mf.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                        if (mf.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            videoframerate = mf.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mex.release();
            }
            get_bitrate_in_Kb_Mb(videobitrate);
            // Integer division, so for example 90,500 ms gives 90 seconds.
            timeinsecond = (videoduration / 1000);
            // Fills the three preset labels 100 ms later on the main thread, and only when both
            // dimensions were read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((videowidth > 0) && (videoheight > 0)) {
                        set_small_file_resolutions();
                        set_medium_file_resolutions();
                        set_large_file_resolutions();
                    }
                }
            }, 100);

        } catch (Exception e) {
            Utils.log(TAG,"Eexception in mediametadate message: "+e.getMessage());

        }
        // Releases the retriever on both the success path and the failure path.
        Utils.releaseRetriever(retriever);
        try {
            // displaydetail runs before InitializeListener attaches the slider listeners, so it
            // writes the slider labels itself.
            displaydetail();

            // When the dimensions are unknown the list is never built. The get(0) call below then
            // throws, the catch logs it, and InitializeListener is skipped.
            if ((videowidth > 0) && (videoheight > 0)) {
                set_resolution_list(videowidth, videoheight);
            }

            ll_select_spinner_view.setVisibility(View.VISIBLE);
            ll_custom_resolution_view.setVisibility(View.GONE);

            // The adapter shares the list built by set_resolution_list. MyAdapter reads that same
            // field for each row.
            resolution_adapter = new MyAdapter(this, R.layout.view_spinneritem, spinner_resolution_list);
            resolution_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_resolution.setAdapter(resolution_adapter);
            tv_amplitude.setText(spinner_resolution_list.get(0));
            spinner_resolution.setSelection(0);
            spinner_resolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    tv_amplitude.setText(spinner_resolution_list.get(position));
                    resolution_adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            InitializeListener();

        } catch (Exception e) {

            Utils.log(TAG, "inside of exception:" + e.getMessage());
        }

        // At the end of playback it rewinds to the start, clears the seekbar, restores the play
        // overlay and re-reads the duration labels from the file.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {

                video_view.pause();
                iv_play_icon_single.setVisibility(View.VISIBLE);
                iv_play_icon_single.setImageResource(R.drawable.play_icon_compress);
                video_view.seekTo(0);
                seekbar_preview_single.setProgress(0);
                show_initial_time_labels();
            }
        });


        // A tap pauses the preview if it is playing, or starts it otherwise. The play icon below
        // uses the same logic.
        cv_video_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (video_view.isPlaying())
                {
                    video_view.pause();
                    iv_play_icon_single.setVisibility(View.VISIBLE);
                    iv_play_icon_single.setImageResource(R.drawable.play_icon_compress);
                }
                else
                {
                    playVideo();
                }
            }
        });

        iv_play_icon_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (video_view.isPlaying())
                {
                    video_view.pause();
                    iv_play_icon_single.setVisibility(View.VISIBLE);
                    iv_play_icon_single.setImageResource(R.drawable.play_icon_compress);
                }
                else
                {
                    playVideo();
                }

            }
        });

        // Progress is in milliseconds, because updateTimeTask sets the maximum to the video
        // duration.
        seekbar_preview_single.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticker so that periodic updates do not move the thumb while the user
                // drags it.
                mHandler.removeCallbacks(updateTimeTask);

                if (video_view.isPlaying())
                {
                    video_view.pause();
                    iv_play_icon_single.setVisibility(View.VISIBLE);
                    iv_play_icon_single.setImageResource(R.drawable.play_icon_compress);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mHandler.removeCallbacks(updateTimeTask);
                // Seeks to the dropped position and restarts the ticker. Removing the callback
                // first keeps only one chain of updateTimeTask posted.
                video_view.seekTo(seekbar_preview_single.getProgress());
                updateProgressBar();

            }
        });
    }

    /**
     * Re-reads the duration from input_filepath and resets the end label and a matching zero start
     * label. A failure leaves both labels as they were, and the retriever is released either way.
     */
    public void show_initial_time_labels()
    {


        try
        {
            //getting duration of video
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input_filepath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int timeInMillisec = Integer.parseInt(time );

            int seconds = (timeInMillisec / 1000) % 60;
            int minutes = (timeInMillisec / (60 * 1000)) % 60;
            int hours = (timeInMillisec / (60 * 60 * 1000)) % 24;
            String sec, min, hou;
            sec = seconds < 10 ? "0" + seconds : seconds + "";
            min = minutes < 10 ? "0" + minutes : minutes + "";
            hou = hours < 10 ? "0" + hours : hours + "";

            if (hours > 0)
            {
                endtime_preview_single.setText(hou + ":" + min + ":" + sec);
                start_time_preview_single.setText("00:00:00");
            }
            else {
                endtime_preview_single.setText(min + ":" + sec);
                start_time_preview_single.setText("00:00");
            }
        }
        catch (Exception e)
        {}
        Utils.releaseRetriever(retriever);
    }
    /**
     * Attaches the name-field, slider and radio-group listeners, plus touch handling for the name
     * panel. It runs only when initialization got through the spinner setup without an exception.
     */
    public  void InitializeListener() {
        compressvideoname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {

                compressvideoname.clearFocus();
                // On the keyboard's done action the keyboard is hidden and the same checks run as
                // for the start button. Other actions return false and are left to the system.
                if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    ready_for_compress();
                    return true;
                }
                return false;
            }
        });

        resolution_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {

                // Works only with known dimensions. Any position of 20 or less is clamped to 20,
                // and the setProgress call re-enters this listener with 20.
                if ((videowidth > 0) && (videoheight > 0))
                {
                    int percent = i;
                    if(percent<=20)
                    {
                        resolution_seekbar.setProgress(20);
                        percent  = 20;
                    }

                    tv_resolution_percentage.setText(percent  + "%");
                    // Scales both sides and rounds odd results up by one. For example, 1280 x 720
                    // at 33% gives 422 and 237, and 237 becomes 238.
                    int videowidth1 = (videowidth * percent) / 100;
                    int videoheight1 = (videoheight * percent) / 100;
                    if (videowidth1 % 2 != 0) {
                        videowidth1 = videowidth1 + 1;
                    }
                    if (videoheight1 % 2 != 0) {
                        videoheight1 = videoheight1 + 1;
                    }
                    // compressvideo's custom case recomputes the size from the seekbar progress
                    // rather than reading these fields.
                    videowidthnew=videowidth1;
                    videoheightnew=videoheight1;
                    selected_resolution_single.setText(getResources().getString(R.string.resolution_single)+" "+videowidth1  + " X " + videoheight1);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The bitrate slider is clamped between 10 and 70 percent. Values of 70 or more are
        // snapped to 70, go through the same calculation and then return early.
        bitrateseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                int percent = i;
                if(percent<=10)
                {
                    bitrateseekbar.setProgress(10);
                    percent  = 10;
                }

                if(percent>=70) {
                    bitrateseekbar.setProgress(70);

                    percent = 70;
                    // For example, a 4,000,000 bit/s source at 70% gives 2,800,000. The product is
                    // taken as a long, so a high source bitrate does not wrap to a negative value.
                    int selectedbitratevariable = (int) ((long) videobitrate * percent / 100);
                    String convertstring = String.valueOf(selectedbitratevariable);

                    // A negative value has its minus sign stripped before it is formatted for the
                    // label.
                    if(convertstring.contains("-")) {
                        selectedbitrate.setText(getResources().getString(R.string.bitratepersecond) + "  " + humanReadableByteCountBin(Integer.parseInt(convertstring.substring(1))) + "/s");
                    }else {
                        selectedbitrate.setText(getResources().getString(R.string.bitratepersecond) + "  " + humanReadableByteCountBin(selectedbitratevariable) + "/s");

                    }
                    bitratepercentage.setText(percent + "%");
                    videobitratenew = selectedbitratevariable;
                    return;

                }

                int selectedbitratevariable = (int) ((long) videobitrate * percent / 100);
                String convertstring = String.valueOf(selectedbitratevariable);
                if(convertstring.contains("-")) {
                    selectedbitrate.setText(getResources().getString(R.string.bitratepersecond) + "  " + humanReadableByteCountBin(Integer.parseInt(convertstring.substring(1))) + "/s");

                }else {
                    selectedbitrate.setText(getResources().getString(R.string.bitratepersecond) + "  " + humanReadableByteCountBin(selectedbitratevariable) + "/s");
                }

                bitratepercentage.setText(percent + "%");
                videobitratenew = selectedbitratevariable;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Switches between the preset spinner and the custom width and height panel.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                // The branch is chosen by comparing the checked button's visible text, ignoring
                // case, with R.string.selectresolution. Changing either text changes which panel
                // appears.
                RadioButton radioButton = findViewById(id);
                String selectedString = radioButton.getText().toString();
                if (selectedString.equalsIgnoreCase(getResources().getString(R.string.selectresolution))) {
                    ll_select_spinner_view.setVisibility(View.VISIBLE);
                    ll_custom_resolution_view.setVisibility(View.GONE);
                } else {
                    ll_select_spinner_view.setVisibility(View.GONE);
                    ll_custom_resolution_view.setVisibility(View.VISIBLE);

                    // The custom fields start out filled with the source dimensions.
                    et_width_compress.setText(String.valueOf(videowidth));
                    et_height_compress.setText(String.valueOf(videoheight));
                }
            }
        });

        nameview.setOnClickListener(this);
        namedialog.setOnClickListener(this);
        // Returning true consumes every touch that reaches these panels themselves, so such
        // touches do not fall through to the views behind them.
        namedialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
        nameview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted, and true only when every entry in
     * Permissionstring is granted.
     */
    public boolean CheckPermission() {
        for(String st:Permissionstring){
            if ((ContextCompat.checkSelfPermission(getApplicationContext(), st) == PackageManager.PERMISSION_GRANTED)) {
                ;
            } else {
                return false;
            }
        }
        return true;
    }
    public  String[] Permissionstring = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public  final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Nothing is requested below API 23. On those versions dangerous permissions are granted at
     * install time, so CheckPermission has already returned true.
     */
    public  void RequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(Permissionstring, PERMISSION_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Any denied entry ends handling early. The rationale dialog re-requests the
                // permissions when OK is pressed. Once all are granted the screen is set up.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(permissions[i])) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                RequestPermission();
                                            }
                                        });
                                return;
                            }
                        }
                        return;
                    }
                }
                // Re-checks every permission before setting up the screen, including the case
                // where the result array is empty.
                if (CheckPermission()) {
                    Createappfolder();
                    initialization();
                }
                break;
        }
    }
    /**
     * Cancel only closes the dialog. The screen then stays without setup until permissions are
     * granted.
     */
    public   void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Makes sure the output folder named by R.string.app_folder exists under the StorageUtils
     * location. mkdirs also creates any missing parent folders.
     */
    public  void Createappfolder() {
        StorageUtils storageUtils = new StorageUtils(context);
        File outfolder = storageUtils.getCreateStorageDirectoryPath(context.getResources().getString(R.string.app_folder));
        if (!outfolder.exists()) {
            outfolder.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {

        // Each option tile sets selectedoption, shows or hides the custom panel, clears all tiles
        // and then highlights the chosen one.
        switch (v.getId())
        {
            case R.id.ll_low_compress:
                selectedoption = 1;
                optionview.setVisibility(View.VISIBLE);
                customview.setVisibility(View.GONE);

                reset_compress_click();
                ll_low_compress.setBackgroundResource(R.drawable.curvedbackground_selected);
                lowcompress.setTextColor(getResources().getColor(R.color.colorAccent));
                rbn_low_compress.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_low_compress.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;

            case R.id.ll_medium_compress:

                selectedoption = 2;
                optionview.setVisibility(View.VISIBLE);
                customview.setVisibility(View.GONE);

                reset_compress_click();
                ll_medium_compress.setBackgroundResource(R.drawable.curvedbackground_selected);
                mediumcompress.setTextColor(getResources().getColor(R.color.colorAccent));
                rbn_medium_compress.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_medium_compress.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;

            case R.id.ll_high_compress:

                selectedoption = 3;
                optionview.setVisibility(View.VISIBLE);
                customview.setVisibility(View.GONE);

                reset_compress_click();
                ll_high_compress.setBackgroundResource(R.drawable.curvedbackground_selected);
                highcompress.setTextColor(getResources().getColor(R.color.colorAccent));
                rbn_high_compress.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_high_compress.setColorFilter(getResources().getColor(R.color.colorAccent));

                break;
            case R.id.ll_custom_compress:

            // Pre-sets the custom bitrate to 70% of the source, matching the slider's starting
            // position from displaydetail. The product is taken as a long, so it does not wrap.
            videobitratenew = (int) ((long) videobitrate * 70 / 100);
            selectedoption = 4;
            optionview.setVisibility(View.VISIBLE);
            customview.setVisibility(View.VISIBLE);

            reset_compress_click();
            ll_custom_compress.setBackgroundResource(R.drawable.curvedbackground_selected);
            customcompress.setTextColor(getResources().getColor(R.color.colorAccent));
            rbn_custom_compress.setImageResource(R.drawable.iv_radiobtn_filled);
            rbn_custom_compress.setColorFilter(getResources().getColor(R.color.colorAccent));

                // The scroll is posted 100 ms later, so it runs after the newly visible custom
                // panel has been laid out and counts toward the scroll range.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        nestedscrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                },100);

            break;

            case R.id.videoframe:

            break;
            case R.id.compress:
                // The video is paused first. The name panel opens only when the dimensions are
                // known; otherwise a toast explains why.
                pause_video();
                if ((videowidth > 0) && (videoheight > 0))
                {
                    setview_for_file_name();
                }
                else
                {
                    Toast.makeText(context,"Selected Video has no resolution.Try with a different video.",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.customviewback:
                break;
            case R.id.backclick:

                onBackPressed();
                break;
            case R.id.cancelprogress:

                // Only hides the progress panel. It does not stop anything running.
                progressview.setVisibility(View.GONE);
                break;
            case R.id.nameview:


            Utils.log(TAG, "inside nameview onTouch listener");

            break;
            case R.id.namedialog:


                Utils.log(TAG, "inside namedialog onTouch listener");

            break;
            case R.id.cancelnamedialog:
                nameview.setVisibility(View.GONE);
                hideKeyboardFrom(this,compressvideoname);
                break;
            case R.id.compressvideostart:
                ready_for_compress();

                break;
            case R.id.cancel_resolution_dialog: {
                hideKeyboardFrom(this,et_width_compress);
                hideKeyboardFrom(this,et_height_compress);
            }
            break;
            case R.id.ll_save_resolution: {

            }
            break;
        }
    }
    /**
     * Checks the typed name in order: empty, then containing a space, then already taken. The
     * first failing check sets an error on the field, and only a name that passes all three closes
     * the panel and starts compression.
     */
    public void ready_for_compress()
    {
        pause_video();
        hideKeyboardFrom(this,compressvideoname);
        String givenfilename=compressvideoname.getText().toString();
        Utils.log(TAG,"compressvideoname:"+givenfilename);
        if(givenfilename.length()>0)
        {
            if (givenfilename.contains(" "))
            {
                compressvideoname.setError("Check file name");
            }
            else
            {
                // The check also writes outputfilepath as a side effect, although compressvideo
                // rebuilds that path itself.
                if(check_file_already_exists(compressvideoname))
                {
                    compressvideoname.setError("File name already exists ");
                }
                else
                {
                    nameview.setVisibility(View.GONE);
                    compressvideo(givenfilename);
                }
            }
        }
        else
        {
            compressvideoname.setError("Set File Name!");
        }
    }
    /**
     * Builds the same path that compressvideo writes to, namely app folder, separator, typed name
     * and source extension, and reports whether a file already exists there. It creates the folder
     * first if it is missing.
     */
    public boolean check_file_already_exists(EditText editText)
    {

        String fileName = editText.getText().toString();
        Createappfolder();
        StorageUtils storageUtils = new StorageUtils(this);
        File sdCard = storageUtils.getCreateStorageDirectoryPath(context.getResources().getString(R.string.app_folder));
        String outputPath = sdCard.getAbsolutePath();
        outputfilepath=outputPath+File.separator+fileName+fileextension;

        return new File(outputfilepath).exists();
    }
    /**
     * Opens the name panel with a default name of the compressprefix string followed by a
     * timestamp. It places the cursor at the end of the name and forces the keyboard open.
     */
    public void setview_for_file_name() {

        nameview.setVisibility(View.VISIBLE);
        nameview.setClickable(true);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The pattern uses hh, the 12-hour clock with no AM/PM marker, so 14:05:09 appears as
        // 020509.
        String timestamp = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        compressvideoname.setText(getResources().getString(R.string.compressprefix)+timestamp);
        compressvideoname.setCursorVisible(true);
        compressvideoname.requestFocus();
        compressvideoname.setSelection(compressvideoname.getText().length());
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }
    /**
     * Puts all four tiles back to the unselected look: transparent border, black text, empty radio
     * icon and no tint. Callers then highlight a single tile.
     */
    public  void reset_compress_click() {

        rbn_low_compress.clearColorFilter();
        rbn_medium_compress.clearColorFilter();
        rbn_high_compress.clearColorFilter();
        rbn_custom_compress.clearColorFilter();

        ll_low_compress.setBackgroundResource(R.drawable.curvedbordertransparant);
        ll_medium_compress.setBackgroundResource(R.drawable.curvedbordertransparant);
        ll_high_compress.setBackgroundResource(R.drawable.curvedbordertransparant);
        ll_custom_compress.setBackgroundResource(R.drawable.curvedbordertransparant);

        lowcompress.setTextColor(getResources().getColor(R.color.black));
        mediumcompress.setTextColor(getResources().getColor(R.color.black));
        highcompress.setTextColor(getResources().getColor(R.color.black));
        customcompress.setTextColor(getResources().getColor(R.color.black));

        rbn_low_compress.setImageResource(R.drawable.iv_radiobtn_unfilled);
        rbn_medium_compress.setImageResource(R.drawable.iv_radiobtn_unfilled);
        rbn_high_compress.setImageResource(R.drawable.iv_radiobtn_unfilled);
        rbn_custom_compress.setImageResource(R.drawable.iv_radiobtn_unfilled);
    }
    /**
     * Uses the given view's window token, so the view must be attached to a window for the
     * keyboard to close.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public void Videodetail(Uri videouri)
    {
        String path=videouri.toString();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            videobitrate=Integer.parseInt( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            Bitmap thumb=retriever.getFrameAtTime();
            videowidth =thumb.getWidth();
            videoheight=thumb.getHeight();
            videoduration=Long.parseLong(retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(path);
                int totalTracksCount = mex.getTrackCount();
                for (int i = 0; i < totalTracksCount; ++i) {
                    MediaFormat mf = mex.getTrackFormat(i);
                    if (mf.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                        if (mf.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            videoframerate = mf.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mex.release();
            }
            get_bitrate_in_Kb_Mb(videobitrate);
            timeinsecond = (videoduration / 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((videowidth > 0) && (videoheight > 0)) {
                        set_small_file_resolutions();
                        set_medium_file_resolutions();
                        set_large_file_resolutions();
                    }
                }
            }, 100);

        } catch (Exception e) {
            Utils.log(TAG,"Eexception in mediametadate message: "+e.getMessage());

        }
        Utils.log(TAG,"video Detail:\n videoDuration:"+videoduration+"\n Videobitrate:"+videobitrate+"\n videowidth:"+videowidth+"\n videoheight:"+videoheight+"\n videoframerate:"+videoframerate);

    }
    private void rotateScreen(Uri selectedVideoUri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this,selectedVideoUri);
            Bitmap thumb=retriever.getFrameAtTime();
            videowidth =thumb.getWidth();
            videoheight=thumb.getHeight();
        }
        catch (RuntimeException ex) {
            Log.e("MediaMetadataRetriever", "- Failed to rotate the video");
        }
    }


    /**
     * Scales the source bitrate and size by the small-file percentages in Utils, rounds odd sizes
     * up to even, and writes resolution and bitrate as two lines. For example, a percentage of 50
     * on 1280 x 720 would give 640 X 360. The medium and large methods below work the same way
     * with their own percentages.
     */
    public void set_small_file_resolutions()
    {
        int smallbitrate = (int) ((long) videobitrate * Utils.smallfile_bitrate_percentage / 100);
        int smallfilewidth = (videowidth * Utils.small_file_resolution_percentage) / 100;
        int smallfileheight = (videoheight * Utils.small_file_resolution_percentage) / 100;
        if (smallfilewidth%2!=0)
        {
            smallfilewidth=smallfilewidth+1;
        }
        if (smallfileheight%2!=0)
        {
            smallfileheight=smallfileheight+1;
        }
        String smallfileresolution= getResources().getString(R.string.resolution_single) + " " + smallfilewidth + " X " + smallfileheight;
        String smallbitraterate = getResources().getString(R.string.bitrate) + " : " + humanReadableByteCountBin(smallbitrate) + "/s";
        tv_small_file_size.setText(smallfileresolution + "\n" + smallbitraterate);

    }
    public void set_medium_file_resolutions()
    {
        int mediumfilebitrate = (int) ((long) videobitrate * Utils.mediumfile_bitrate_percentage / 100);
        int mediumfilewidth = (videowidth * Utils.mediumfile_resolution_percentage) / 100;
        int mediumfileheight = (videoheight * Utils.mediumfile_resolution_percentage) / 100;
        if (mediumfilewidth%2!=0)
        {
            mediumfilewidth=mediumfilewidth+1;
        }
        if (mediumfileheight%2!=0)
        {
            mediumfileheight=mediumfileheight+1;
        }
        String mediumfileresolution= getResources().getString(R.string.resolution_single) + " " + mediumfilewidth + " X " + mediumfileheight;
        String mediumfilebitraterate = getResources().getString(R.string.bitrate) + " : " + humanReadableByteCountBin(mediumfilebitrate) + "/s";
        tv_medium_file_size.setText(mediumfileresolution + "\n" + mediumfilebitraterate);

    }
    public void set_large_file_resolutions()
    {
        int largefilebitrate = (int) ((long) videobitrate * Utils.largefile_bitrate_percentage / 100);
        int largefilewidth = (videowidth * Utils.largefile_resolution_percentage) / 100;
        int largefileheight = (videoheight * Utils.largefile_resolution_percentage) / 100;
        if (largefilewidth%2!=0)
        {
            largefilewidth=largefilewidth+1;
        }
        if (largefileheight%2!=0)
        {
            largefileheight=largefileheight+1;
        }
        String largefileresolution= getResources().getString(R.string.resolution_single) + " " + largefilewidth + " X " + largefileheight;
        String largefilebitraterate = getResources().getString(R.string.bitrate) + " : " + humanReadableByteCountBin(largefilebitrate) + "/s";
        tv_large_file_size.setText(largefileresolution + "\n" + largefilebitraterate);

    }

    /**
     * Picks the unit from the base-1024 logarithm of the value and formats it with at most one
     * decimal place. For example, 4,000,000 gives a log ratio of about 2.19, so the unit is "Mb"
     * and 4,000,000 / 1,048,576 is shown as 3.8 Mb.
     */
    public static String get_bitrate_in_Kb_Mb (long bytesize)
    {
        String[] unit = new String[]{"B","Kb","Mb","Gb","Tb" };

        double d=Math.log10(bytesize);
        double d2=Math.log10(1024);

        int units=(int)(d/d2);

        DecimalFormat newFormat = new DecimalFormat("#,##################0.#");
        double value=bytesize/(Math.pow(1024,units));

        return newFormat.format(value)+" "+unit[units];

    }
    /**
     * Values below 1024 in magnitude are returned as plain numbers, for example "500 b".
     * Long.MIN_VALUE is mapped to Long.MAX_VALUE, because Math.abs cannot negate it. Each loop
     * step that passes the threshold test divides the value by 1024 with a shift and moves one
     * letter along "KMGTPE".
     */
    private String humanReadableByteCountBin(long bytes) {
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            return bytes + " b";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        // The sign is restored after scaling, so negative input gives a negative figure.
        value *= Long.signum(bytes);

        // One more division by 1024.0 gives the one-decimal figure, paired with the current unit
        // letter. String.format uses the default locale, so the decimal separator can differ
        // between devices.
        return String.format("%.1f %cb", value / 1024.0, ci.current());
    }
    /**
     * Sets both sliders and their labels to 70% and shows the 70% size and bitrate, then fills the
     * source size, width, height and bitrate labels. Failures in the slider part are ignored, so
     * the detail labels below are still written.
     */
    public  void displaydetail() {
        try {

            resolution_seekbar.setProgress(70);
            bitrateseekbar.setProgress(70);
            tv_resolution_percentage.setText("70%");
            bitratepercentage.setText("70%");
            if ((videowidth > 0) && (videoheight > 0)) {
                int videowidth1 = (videowidth * 70) / 100;
                int videoheight1 = (videoheight * 70) / 100;
                if (videowidth1 % 2 != 0) {
                    videowidth1 = videowidth1 + 1;
                }
                if (videoheight1 % 2 != 0) {
                    videoheight1 = videoheight1 + 1;
                }
                selected_resolution_single.setText(getResources().getString(R.string.resolution_single) + " " + videowidth1 + " X " + videoheight1);

            }

            // Worked example: with a source of 2,000,000 bit/s, 70% gives 1,400,000, which is
            // shown through humanReadableByteCountBin.
            int selectedbitratevariable = (int) ((long) videobitrate * 70 / 100);
            String convertstring = String.valueOf(selectedbitratevariable);
            if (convertstring.contains("-")) {
                selectedbitrate.setText(getResources().getString(R.string.bitratepersecond) + "  " + humanReadableByteCountBin(Integer.parseInt(convertstring.substring(1))) + "/s");

            } else {
                selectedbitrate.setText(getResources().getString(R.string.bitratepersecond) + "  " + humanReadableByteCountBin(selectedbitratevariable) + "/s");

            }
        } catch (Exception e) {

        }

        // Resets the target bitrate to the full source bitrate. compressvideo overwrites it later
        // whatever option is chosen.
        videobitratenew = videobitrate;
        Utils.log("in_singlr_options", "input_filepath " + input_filepath);
        Utils.log("in_singlr_options", "selectedvideouri " + selectedvideouri);
        Utils.log("in_singlr_options", "selectedvideouri.tostring " + selectedvideouri.toString());
        Utils.log("in_singlr_options", "selectedvideouri.getpath " + selectedvideouri.getPath());

        // Uses the input path as a filesystem path. File.length() returns 0 when the file cannot
        // be read, and getFileSize then shows "0".
        File file= new File(input_filepath);
        Long videosize=file.length();
        actualvideosize.setText(getFileSize(videosize));
        actualvideowidth.setText(videowidth+"");
        actualvideoheight.setText(videoheight+"");
        actualvideobitrate.setText(get_bitrate_in_Kb_Mb(videobitrate)+"/s");

    }

    /**
     * Builds strings from 100% downward in steps of 0.1, while the factor stays above 0.2,
     * rounding each odd side up to even. For example, 1920 x 1080 starts with "1920 X 1080", "1728
     * X 972" and "1536 X 864". Floating subtraction leaves the last factor slightly above 0.2, so
     * a roughly 20% entry is included.
     */
    public void set_resolution_list(int videowidth1, int videoheight1) {

        Utils.log(TAG, "radiobtn id of width:" + videowidth1 + "height:" + videoheight1);

        spinner_resolution_list = new ArrayList<String>();

        double resol = 1.0;
        while (resol > 0.2) {

            int videowidth = (int) (videowidth1 * resol);
            int videoheight = (int) (videoheight1 * resol);

            if (videowidth % 2 != 0) {
                videowidth = videowidth + 1;
            }
            if (videoheight % 2 != 0) {
                videoheight = videoheight + 1;
            }
            String freshstring = videowidth + " X " + videoheight;

            spinner_resolution_list.add(freshstring);

            resol = resol - 0.1;

        }
    }

    /**
     * Registers global FFmpeg callbacks that turn the elapsed encoding time into a percentage on
     * pDialog. Log messages are received and ignored. pDialog must exist before statistics arrive,
     * which the Compression_Task constructor ensures by creating it before calling this method.
     */
    public void set_ffmpeg_callbacks() {

        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics newStatistics) {

                if (newStatistics == null) {

                    return;
                }
                int timeinmilsecond = newStatistics.getTime();

                if (timeinmilsecond > 0) {
                    int vduration = videoduration.intValue();
                    // The percentage is elapsed time times 100, divided by the duration and
                    // rounded half-up to a whole number. For example, 15,000 ms of a 60,000 ms
                    // video gives 25.
                    String progress_percent = new BigDecimal(timeinmilsecond).multiply(new BigDecimal(100)).divide(new BigDecimal(vduration), 0, BigDecimal.ROUND_HALF_UP).toString();
                    pDialog.setMessage(String.format("Compressing video : %s %%  ", progress_percent));

                }
            }
        });
        Config.enableLogCallback(new LogCallback() {
            public void apply(LogMessage message) {

            }
        });
    }

    /**
     * Creating the task shows the progress dialog on the calling thread, and execute then runs
     * FFmpeg in the background.
     */
    public void execFFmpegBinary(final String ffmpegcommand) {

    Utils.log("executFFmpegBinary", "inside ffmpeg");

    try {

        new Compression_Task(ffmpegcommand).execute();

    } catch (Exception e) {
    }

}
    /**
     * Runs one FFmpeg command off the main thread. The constructor shows a dialog that cannot be
     * cancelled and registers the callbacks, and onPostExecute always dismisses the dialog.
     */
    public class Compression_Task extends AsyncTask<Void, Void, Integer> {

        String ffmpeg_command;
        public Compression_Task(String ffmpeg_command)
        {
            this.ffmpeg_command = ffmpeg_command;
            pDialog = new ProgressDialog(SingleOptionsActivity.this);
            percen=0;
            pDialog.setTitle("Compressing Video");
            pDialog.setMessage("Compressing video :  0 %");
            pDialog.setCancelable(false);
            pDialog.show();
            set_ffmpeg_callbacks();
        }


        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // FFmpeg.execute blocks until the command ends and returns its exit code, where 0
            // means success.
            return FFmpeg.execute(ffmpeg_command);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Success does nothing here, a result of 1 shows a toast, and the dialog is dismissed
            // in every case.
            if(result==0)
            {
            }
            else
                if(result==1)
            {

                Toast.makeText(context,"11Try with a different video",Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }

    /**
     * Spinner adapter whose row and drop-down row both use the view_spinneritem layout.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(@NonNull Context context, int textViewResourceId, @NonNull ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }


        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int i, View view, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused.
            View myview = getLayoutInflater().inflate(R.layout.view_spinneritem, parent, false);
            TextView tv_spinner_item = myview.findViewById(R.id.tv_spinner_item);
            tv_spinner_item.setText(spinner_resolution_list.get(i));
            return myview;
        }
    }

    /**
     * Non-positive sizes return "0". Otherwise the unit comes from the base-1024 logarithm. For
     * example, 1,500,000 bytes gives group 2, and 1,500,000 / 1,048,576 is shown as 1.4 MB.
     */
    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Asks for confirmation before leaving. "No" only records false. "Yes" records true and calls
     * onBackPressed again, which then takes the default back path.
     */
    public  void show_back_dialog()
    {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_back);

        LinearLayout btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               dialog.dismiss();
                dialogboxresult=false;
            }
        });
        TextView dialogheader = dialog.findViewById(R.id.tv_title);
        LinearLayout btn_yes = dialog.findViewById(R.id.btn_yes);
        TextView dialogTitle = dialog.findViewById(R.id.txt2);
        dialogheader.setText("Exit Compression");
        dialogTitle.setText("Are you sure you want to exit without Compressing video ?");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogboxresult=true;
                onBackPressed();
            }
        });
        // A fully transparent window background, so only the dialog layout's own shape is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        pause_video();
        if(dialogboxresult==true)
        {
            super.onBackPressed();
        }

        else
        {
            if(custom_resolution_view.getVisibility()==View.VISIBLE)
            {
                custom_resolution_view.setVisibility(View.GONE);
                hideKeyboardFrom(this,et_width_compress);
                hideKeyboardFrom(this,et_height_compress);
            }
            else if (nameview.getVisibility() == View.VISIBLE) {
                nameview.setVisibility(View.GONE);
                hideKeyboardFrom(this,compressvideoname);
            } else {
                if ((progressview.getVisibility() == View.GONE) && (nameview.getVisibility() == View.GONE)) {
                    show_back_dialog();

                }
            }
        }


    }


    /**
     * Saves the position and pauses only if the preview is playing. Errors are ignored, so calling
     * this before setup or after the view is gone does nothing.
     */
    public void pause_video() {

        try {
            if (video_view != null) {
                if(video_view.isPlaying()) {
                    stop_position = video_view.getCurrentPosition();

                    video_view.pause();

                    iv_play_icon_single.setVisibility(View.VISIBLE);
                    iv_play_icon_single.setImageResource(R.drawable.play_icon_compress);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Builds the output path, derives the target size and bitrate for selectedoption, builds the
     * FFmpeg command and hands it to SingleOngoingActivity. It does not run the command itself.
     * Unknown dimensions and any thrown exception end in a toast, and no activity is started.
     */
    public void compressvideo(String fileName) {

        Createappfolder();
        StorageUtils storageUtils = new StorageUtils(this);
        File sdCard = storageUtils.getCreateStorageDirectoryPath(context.getResources().getString(R.string.app_folder));
        String outputPath = sdCard.getAbsolutePath();
        outputfilepath = outputPath + File.separator + fileName + fileextension;
        try
        {
            if ((videowidth > 0) && (videoheight > 0))
            {
                // Options 1 to 3 scale by the Utils percentages. Any other value leaves the fields
                // as the sliders or displaydetail last set them.
                switch (selectedoption) {

                    case 1:
                        videobitratenew = (int) ((long) videobitrate * Utils.smallfile_bitrate_percentage / 100);
                        videowidthnew = (videowidth * Utils.small_file_resolution_percentage) / 100;
                        videoheightnew = (videoheight * Utils.small_file_resolution_percentage) / 100;
                        break;

                    case 2:
                        videobitratenew = (int) ((long) videobitrate * Utils.mediumfile_bitrate_percentage / 100);
                        videowidthnew = (videowidth * Utils.mediumfile_resolution_percentage) / 100;
                        videoheightnew = (videoheight * Utils.mediumfile_resolution_percentage) / 100;
                        break;

                    case 3:

                        videobitratenew = (int) ((long) videobitrate * Utils.largefile_bitrate_percentage / 100);
                        videowidthnew = (videowidth * Utils.largefile_resolution_percentage) / 100;
                        videoheightnew = (videoheight * Utils.largefile_resolution_percentage) / 100;
                        break;

                    case 4:
                        // Custom reads the slider progress directly, so the 20% and 10% lower
                        // clamps from the listeners apply to it.
                        videowidthnew = (videowidth * resolution_seekbar.getProgress()) / 100;
                        videoheightnew = (videoheight * resolution_seekbar.getProgress()) / 100;

                        videobitratenew = (int) ((long) videobitrate * bitrateseekbar.getProgress() / 100);
                        break;
                }
      try {

                    // the products above are taken as longs and do not wrap; a negative bitrate is
                    // replaced by its magnitude
                    String convertstring = String.valueOf(videobitratenew);
                    if(convertstring.contains("-")) {
                        videobitratenew = Integer.parseInt(convertstring.substring(1));
                    }

                } catch (Exception e) {
                    // Reached when the magnitude does not fit an int: Integer.MIN_VALUE's digits
                    // "2147483648" exceed Integer.MAX_VALUE, so parseInt throws. The bitrate then
                    // falls back to half the source bitrate.
                    videobitratenew = (videobitrate * 50) / 100;
                }

                // Odd sizes from the percentage scaling are rounded up, for example 421 to 422.
                if (videowidthnew % 2 != 0) {
                    videowidthnew = videowidthnew + 1;
                }
                if (videoheightnew % 2 != 0) {
                    videoheightnew = videoheightnew + 1;
                }


                // Strips the dot, so ".mp4" becomes "mp4". An empty extension stays empty, because
                // lastIndexOf returns -1 and substring starts at 0.
                String ext = fileextension.substring(fileextension.lastIndexOf(".") + 1);

                ConstantsValues constantsValues = new ConstantsValues();
                // The video codec is chosen by ConstantsValues from the format matching the output
                // extension.
                Codec recoCodec = constantsValues.getBestVideoCodecFor(constantsValues.getVideoFormat(ext));

                String recommendedcodec = getStringFromCodec(recoCodec);


                // Paths are wrapped in quotes so that spaces survive FFmpeg's argument splitting.
                // Paths that cannot be quoted end the call with a toast.
                String quotedinputpath = quoteFFmpegArgument(input_filepath);
                String quotedoutputpath = quoteFFmpegArgument(outputfilepath);
                if (quotedinputpath == null || quotedoutputpath == null) {
                    Toast.makeText(this, "Try with a different video", Toast.LENGTH_SHORT).show();
                    return;
                }

                // -y overwrites an existing output, -s sets the scaled size and -b:v the target
                // bitrate in bit/s. Audio is copied rather than re-encoded. -map 0:v:0 takes the
                // first video stream, and 0:a:? takes any audio streams without failing when there
                // are none.
                String ffmpegCommand = "-y -hide_banner -ss 0 -t "+videoduration+" -i "+quotedinputpath+" -s "+videowidthnew+"x"+videoheightnew+" -vcodec "+recommendedcodec+" -b:v "+videobitratenew+" -acodec copy -b:a 24000 -map 0:v:0 -map 0:a:? -preset medium "+quotedoutputpath;


                // The receiving activity gets the command, the duration in ms and both paths, and
                // is expected to run the compression.
                Intent intent=new Intent(this,SingleOngoingActivity.class);
                intent.putExtra("ffmpeg_command",ffmpegCommand);
                intent.putExtra("video_duration",videoduration);
                intent.putExtra("original_videopath",input_filepath);
                intent.putExtra("outputfilepath",outputfilepath);
                startActivity(intent);
                // Any task held in MyService's static field is cancelled with interruption after
                // the new activity is launched.
                if((MyService.compression_task_for_single_video!=null))
                {
                    MyService.compression_task_for_single_video.cancel(true);

                }
            } else {
                Toast.makeText(this, "Check the resolution for output video", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Try with a different video", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the value in single quotes when it has none, otherwise in double quotes when it has
     * none. It returns null when both quote kinds appear or the value ends in a backslash. For
     * example, /x/it's.mp4 becomes "/x/it's.mp4".
     */
    private static String quoteFFmpegArgument(String value) {
        if (value == null || value.endsWith("\\")) {
            return null;
        }
        if (value.indexOf('\'') < 0) {
            return "'" + value + "'";
        }
        if (value.indexOf('"') < 0) {
            return "\"" + value + "\"";
        }
        return null;
    }
    /**
     * Returns null for a null codec, otherwise the codec's toString text, which goes straight into
     * the command.
     */
    private String getStringFromCodec(Codec codec) {
        if (codec == null) {
            return null;
        } else {
            return codec.toString();
        }
    }

    @Override
    protected void onPause() {
        // Pausing here stores the position that onResume restores.
        pause_video();
        super.onPause();
    }
    @Override
    protected void onResume() {
        if(video_view!=null) {

            // A stored position of 0 is treated as nothing saved, so no seek happens.
            if(stop_position!=0) {

                video_view.seekTo(stop_position);
            }
        }
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Stops the repeating position updater so it no longer runs after the activity is
        // destroyed.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();

    }
}
