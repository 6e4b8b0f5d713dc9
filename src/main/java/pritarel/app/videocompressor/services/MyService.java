/*
 * Runs FFmpeg video compression in a started Android service, either as one prepared command for a
 * single video or as a loop over a list of videos whose target size and bitrate it works out
 * itself. onStartCommand copies the job from the intent extras into static fields. The AsyncTask
 * subclasses, the FFmpeg statistics callback and the notification builders then read and write
 * those same fields. Progress flows from the statistics callback into a foreground notification
 * and a local broadcast to the ongoing screen. When a task finishes, onPostExecute clears the
 * callbacks and then either opens the completion screen or, if the activity is marked paused,
 * posts a completion notification.
 */
package pritarel.app.videocompressor.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.activities.ActivityCompressionDone;
import pritarel.app.videocompressor.activities.MultipleOngoingActvity;
import pritarel.app.videocompressor.activities.MultipleOptionsActivity;
import pritarel.app.videocompressor.activities.SingleOngoingActivity;
import pritarel.app.videocompressor.utilsx.Codec;
import pritarel.app.videocompressor.utilsx.ConstantsValues;
import pritarel.app.videocompressor.utilsx.StorageUtils;
import pritarel.app.videocompressor.utilsx.Utils;

/**
 * Nearly all job state is static, so it is shared across service instances and read directly by
 * other classes. Each new job overwrites it.
 */
public class MyService extends Service {

    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * builds the service, which for a Service is the main thread.
     */
    Handler countHandler = new Handler();
    Handler progressHandler = new Handler();
    /**
     * Values 1 to 3 pick the small, medium and large percentage pairs from Utils, and 4 picks the
     * custom percentages from MultipleOptionsActivity. Any other value leaves the previous file's
     * target values in place.
     */
    public static  int selectedoption=1;
    public static  Uri selectedvideouri;
    /**
     * Output paths of the current job, in the order the files are processed.
     */
    public static   ArrayList<String> compress_video_list_service;
    /**
     * Input paths of the current job. For a single video, onPostExecute replaces this with a
     * one-element list holding the original path.
     */
    public static ArrayList<String> final_videos_list_service;
    public  static  String fileextension,in_multiple_video_name,multiple_inputpath,outputfilepath;
    /**
     * Last progress value as a whole-number decimal string, written by the statistics callback.
     */
    public static String completePercentage="";
    public static long async_command_id;
    /**
     * 0 means the job came from the single-video screen and 1 means it came from the batch screen.
     * check_pending_intent uses this to choose which activity the progress notification opens.
     */
    public static int from_activity_service;
    /**
     * in_service_running is set when a task is constructed and cleared in its onPostExecute. The
     * two done flags record which kind of job finished last.
     */
    public  static  boolean from_single_compression,in_multiple_set_default_name,in_service_running,is_multiple_compression_done,is_single_compression_done ;

    public static Compression_Task_for_Multiple_Videos compression_task_for_multiple_videos;


    // Single video
    public static Compression_Task_for_single_video compression_task_for_single_video;
    public static String video_title_service_single;
    public static String video_title_service_multiple="";
    /**
     * Batch counter text in the form "( n / total )", shown in the notification and sent with each
     * batch broadcast.
     */
    public static String count ="";
    /**
     * One-based position of the batch file being encoded, set before each FFmpeg run and read by
     * the statistics callback.
     */
    public int initial_count =1;
    public static String ffmpeg_command;
    public  static String original_video_path;
    public static String  compressed_video_path;

    /**
     * Source duration in milliseconds. It comes from the intent for a single video or from
     * Videodetail for each batch file, and it is the denominator of the progress percentage.
     */
    public  static Long videoduration;
    /**
     * Source metadata filled by Videodetail, and the scaled targets computed from it in the batch
     * loop.
     */
    public  static int videobitrate,videoheight,videowidth,videowidthnew,videoheightnew,videoframerate,videoframeratenew,videobitratenew;
    public static final String NOTIFICATIONCHANNELID = "video_compression_notification_id";
    /**
     * Rebuilt by check_pending_intent or check_intent_after_completion just before each
     * notification is built.
     */
    public PendingIntent pendingIntent;
    Intent notificationIntent;


    /**
     * Preference file "video_compression", which holds the "file_number" counter used in batch
     * output names.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor_pref;

    private static final String TAG = "MyService";
    /**
     * The notification built last, passed to startForeground.
     */
    Notification status;

    @Override
    public void onCreate() {
        super.onCreate();
        MultipleOngoingActvity.mLocalBroadcastManager_multiple= LocalBroadcastManager.getInstance(this);
        SingleOngoingActivity.mLocalBroadcastManager_single= LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preferences are fetched again on each start request, before any job begins, because
        // the batch loop reads and writes file_number through them.
        prefs = getSharedPreferences("video_compression", MODE_PRIVATE);
        editor_pref = prefs.edit();
        // With START_STICKY the system may restart the service with a null intent. The extra
        // lookups then throw, and the outer catch swallows the exception, so nothing starts.
        try {
            // While a job runs, further start requests are ignored apart from the START_STICKY
            // return.
            if (!in_service_running) {

                from_single_compression = intent.getBooleanExtra("from_single_compression", false);
                if (from_single_compression) {
                    ffmpeg_command = intent.getStringExtra("ffmpeg_command");
                    // The duration is in milliseconds and defaults to 0, which later makes every
                    // progress division throw.
                    videoduration = intent.getLongExtra("video_duration",0L);
                    original_video_path=intent.getStringExtra("original_videopath");
                    compressed_video_path=intent.getStringExtra("outputfilepath");
                    // Takes the text after the last "/", so "/a/b/clip.mp4" gives "clip.mp4". A
                    // path with no "/" yields the whole string, because lastIndexOf returns -1 and
                    // adding 1 gives index 0.
                    video_title_service_single=original_video_path.substring(original_video_path.lastIndexOf("/") + 1);
                    from_activity_service=0;//from single ongoig activity
                    exec_ffmpeg_for_single_video(ffmpeg_command);



                } else {
                    from_activity_service=1;//from multiple ongoing activity
                    // The batch task calls size() on this list, so the "final_videos_multiple"
                    // extra has to hold an ArrayList of path strings.
                    final_videos_list_service = (ArrayList<String>) intent.getSerializableExtra("final_videos_multiple");
                    in_multiple_video_name = intent.getStringExtra("et_save_name");
                    selectedoption = intent.getIntExtra("selected_option", 1);
                    in_multiple_set_default_name = intent.getBooleanExtra("set_default_name", false);

                    try {
                        // Removes earlier FFmpeg callbacks and cancels any execution in progress
                        // before the new task registers its own. The UI reset sits inside the try
                        // so that null static views on the batch screen cannot stop the job from
                        // starting.
                        Config.enableStatisticsCallback(null);
                        Config.enableLogCallback(null);
                        FFmpeg.cancel();
                        MultipleOngoingActvity.circular_progress_bar_multiple.setProgress(0);
                        MultipleOngoingActvity.tv_percen_multiple.setText(0 + " %");
                    } catch (Exception e) {

                    }
                    // The task's constructor sets in_service_running and makes a fresh output
                    // list, both before execute.
                    compression_task_for_multiple_videos = new Compression_Task_for_Multiple_Videos();
                    compression_task_for_multiple_videos.execute();

                }
            }
        }
        catch(Exception e){

        }
        // Asks the system to recreate the service after it is killed. Such a restart delivers a
        // null intent, which is handled as described above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Intent restartServiceIntent = new Intent(getApplicationContext(), MyService.class);
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot but does not wake the device, so the restart can
        // be delayed until the device is awake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 200,
                restartServicePendingIntent);

        Utils.activity_in_pause=true;
        super.onTaskRemoved(rootIntent);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    // To execute ffmpeg for single video
    public void exec_ffmpeg_for_single_video(String ffmpeg_command) {
        Utils.log("executFFmpegBinary", "inside ffmpeg");
        try {
            // Clears earlier callbacks, cancels any running FFmpeg execution and resets the
            // single-video progress views. Exceptions here are ignored, for example when those
            // static views are not set.
            Config.enableStatisticsCallback(null);
            Config.enableLogCallback(null);
            FFmpeg.cancel();
            SingleOngoingActivity.circular_progress_bar.setProgress(0);
            SingleOngoingActivity.tv_percentage_single.setText(0 + " %");
        } catch (Exception e) {

        }
        try {
            // The constructor registers the callbacks and sets in_service_running on this thread,
            // before execute hands the command to the background thread.
            compression_task_for_single_video = new Compression_Task_for_single_video(ffmpeg_command);
            compression_task_for_single_video.execute();
        }
        catch (Exception e){

        }
    }

    /**
     * Installs global mobile-ffmpeg statistics and log callbacks. They replace whatever was
     * registered before and stay active until the onPostExecute methods reset them to null. The
     * statistics callback drives all progress reporting: it updates the foreground notification
     * and broadcasts to whichever ongoing screen matches the current mode.
     */
    public void set_ffmpeg_callbacks()
    {

        Config.enableStatisticsCallback(new StatisticsCallback() {

            @Override
            public void apply(Statistics statistics) {
                if (statistics == null) {
                    return;
                }

                // Statistics time is the amount of output encoded so far, in milliseconds, which
                // matches the unit of videoduration.
                int timeInMilliseconds = statistics.getTime();

                if (timeInMilliseconds > 0) {
                    try {
                        // The duration is narrowed to int milliseconds before the BigDecimal
                        // division.
                        int totalDuration=videoduration.intValue();

                        BigDecimal encodedTime=new BigDecimal(timeInMilliseconds);
                        // Percentage of the source duration encoded so far, rounded half up to a
                        // whole number. For example, 30,500 ms of 61,000 ms gives 50, and
                        // 1,250 ms of 10,000 ms gives 12.5, shown as 13. A zero duration makes the
                        // division throw; the catch below absorbs it and no progress is sent.
                        completePercentage = encodedTime.multiply(new BigDecimal(100)).divide(new BigDecimal(totalDuration),0,BigDecimal.ROUND_HALF_UP).toString();
                        // Values above 100 are dropped, for example when the encoded time runs
                        // past the metadata duration. Scale 0 makes the string a plain integer, so
                        // parseInt accepts it.
                        if (Integer.parseInt(completePercentage) <= 100) {
                            // The mode flag set at start, not the running task, decides which
                            // screen receives the progress.
                            if(from_single_compression)
                            {
                                video_title_service_single=original_video_path.substring(original_video_path.lastIndexOf("/") + 1);
                                startMyOwnForeground(video_title_service_single,Integer.valueOf(completePercentage));
                                // Broadcast with the action "update_progress_single" and the
                                // extras "title" and "percenatge", spelled exactly as sent here.
                                Intent in = new Intent("update_progress_single");
                                in.putExtra("title", video_title_service_single);
                                in.putExtra("percenatge", completePercentage);
                                SingleOngoingActivity.mLocalBroadcastManager_single.sendBroadcast(in);
                            }
                            else {
                                // Batch progress names the current input file. The count comes
                                // from initial_count and the list size, so the second of five
                                // files gives "( 2 / 5 )".
                                video_title_service_multiple=multiple_inputpath.substring(multiple_inputpath.lastIndexOf("/") + 1);
                                startMyOwnForeground(video_title_service_multiple,Integer.valueOf(completePercentage));
                                count = "( " + (initial_count) + " / " + (final_videos_list_service.size()) + " )";
                                Intent in = new Intent("update_progress");
                                in.putExtra("title", video_title_service_multiple);
                                in.putExtra("percenatge", completePercentage);
                                in.putExtra("count", count);
                                MultipleOngoingActvity.mLocalBroadcastManager_multiple.sendBroadcast(in);
                            }

                        }
                    } catch (Exception e) {

                    }
                }

            }
        });

        // The log callback only forwards each FFmpeg log line to Utils.log.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Utils.log("in_Video_Compression","execiution_message "+message.getText());
            }
        });

    }
    /**
     * Runs one prepared FFmpeg command string off the main thread and, when it finishes, decides
     * between the completion screen, a completion notification and a failure message.
     */
    public class Compression_Task_for_single_video extends AsyncTask<Void,Void,Integer> {

        String ffmpeg_command_inside;

        /**
         * Callbacks and the running flag are set up here, on the constructing thread, so they are
         * in place before doInBackground starts.
         */
        public Compression_Task_for_single_video( String ffmpeg_command ) {
            super();
            this.ffmpeg_command_inside = ffmpeg_command;
            Utils.log("in_Video_Compression","command    "+ ffmpeg_command_inside);
            set_ffmpeg_callbacks();
            in_service_running=true;

        }
        @Override
        public Integer doInBackground(Void... voids) {
            // FFmpeg.execute blocks until encoding ends and returns FFmpeg's return code. 0 means
            // success.
            return FFmpeg.execute(ffmpeg_command_inside);
        }
        @Override
        public void onPostExecute(Integer s) {
            // onPostExecute runs on the main thread, so it can start activities, show toasts and
            // unregister receivers.
            in_service_running=false;
            is_single_compression_done=true;
            is_multiple_compression_done=false;
            // Builds one-element lists so the completion screen gets the same extras as it does
            // after a batch.
            compress_video_list_service = new ArrayList<>();
            final_videos_list_service = new ArrayList<>();
            compress_video_list_service.add(compressed_video_path);
            final_videos_list_service.add(original_video_path);
            Config.enableStatisticsCallback(null);
            Config.enableLogCallback(null);
            FFmpeg.cancel();
            // Unregisters the receiver through the single-video activity's static fields, so those
            // fields need to still be set at this point.
            SingleOngoingActivity.mLocalBroadcastManager_single.unregisterReceiver(SingleOngoingActivity.broadcastreceiver_single);
            if(s==0)
            {
                // When the activity is marked paused, the service stays in the foreground with a
                // completion notification. That notification's pending intent opens the completion
                // screen later.
                if(Utils.activity_in_pause)
                {
                    video_title_service_single=original_video_path.substring(original_video_path.lastIndexOf("/") + 1);
                    display_completion_notification(video_title_service_single);
                }
                else {
                    // Clears both done flags, stops the service and opens the completion screen in
                    // a new task that replaces the existing one.
                    is_multiple_compression_done=false;
                    is_single_compression_done=false;
                    stopSelf();
                    Intent intent = new Intent(getApplicationContext(), MyService.class);
                    stopService(intent);
                    Intent in = new Intent(getApplicationContext(), ActivityCompressionDone.class);
                    in.putExtra("compress_video_list", compress_video_list_service);
                    in.putExtra("final_videos_list", final_videos_list_service);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                }
            }

            // if result is 1 that means compression failed
            else if(s==1)
            {
                try {
                    is_multiple_compression_done=false;
                    is_single_compression_done=false;
                    stopSelf();
                    Intent intent = new Intent(getApplicationContext(), MyService.class);
                    stopService(intent);
                }catch (Exception e){

                }

              // Return codes other than 0 and 1 match neither branch, so the service keeps running
              // and no message is shown.
              Toast.makeText(getApplicationContext(),
                      "22"+"Try with a different video",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Compresses every path in final_videos_list_service one after another. For each file it reads
     * the metadata, scales the size and bitrate according to selectedoption, and runs FFmpeg with
     * an argument array.
     */
    public class Compression_Task_for_Multiple_Videos extends AsyncTask<Void,Void,Integer> {

        /**
         * Holds the command text, which is used only for logging in this task.
         */
        String ffmpeg_command;
       /**
        * Starts at 0 and takes the return code of the first file that fails.
        */
       int exitCode;
        public int fileNumber;
        /**
         * Runs on the thread that constructs the task, before execute. It marks a job as running
         * and starts an empty output list.
         */
        public  Compression_Task_for_Multiple_Videos(){
            in_service_running=true;
            compress_video_list_service = new ArrayList<>();
        }


        @Override
        public Integer doInBackground(Void... voids) {



            for (int j = 0; j < final_videos_list_service.size(); j++) {
                // Files are processed only while the running flag is set. Once the flag is false,
                // the loop breaks if the task is cancelled and otherwise skips the remaining
                // entries.
                if(in_service_running) {
                    // The counter is read from preferences for each file, so output names keep
                    // counting up across jobs, for example "clip_7" and then "clip_8".
                    fileNumber = prefs.getInt("file_number", 0);
                    selectedvideouri = Uri.parse(final_videos_list_service.get(j));
                    multiple_inputpath = selectedvideouri.toString();
                    // The extension keeps its dot, so "/x/clip.mp4" gives ".mp4". A path without
                    // any "." gets an empty extension, and FFmpeg then refuses that file.
                    fileextension = multiple_inputpath.contains(".") ? multiple_inputpath.substring(multiple_inputpath.lastIndexOf(".")) : "";


                    // file name
                    if (in_multiple_set_default_name) {
                        // Default name is the last path segment without its extension, so
                        // "/x/clip.mp4" gives "clip". A name with a space, such as "my clip", is
                        // replaced by the batch_compress_title string.
                        in_multiple_video_name = multiple_inputpath.substring(multiple_inputpath.lastIndexOf("/") + 1);
                        if (in_multiple_video_name.contains(".")) {
                            in_multiple_video_name = in_multiple_video_name.substring(0, in_multiple_video_name.lastIndexOf("."));
                        }
                        if (in_multiple_video_name.contains(" ")) {
                            in_multiple_video_name = getResources().getString(R.string.batch_compress_title);
                        }
                    }

                    // Output goes to the app folder as name, underscore, counter and extension,
                    // for example ".../clip_3.mp4".
                    outputfilepath = new StorageUtils(getApplicationContext()).getCreateStorageDirectoryPath(getResources().getString(R.string.app_folder)) + File.separator + in_multiple_video_name + "_" + fileNumber + fileextension;


                    // Videodetail overwrites the duration, bitrate and frame size for this file.
                    // The switch below depends on those values.
                    Videodetail(selectedvideouri.toString());
                    // Set before the callbacks are registered, so progress for this file reports
                    // the correct position.
                    initial_count = j + 1;
                    // Callbacks are registered again for each file, and every file's progress goes
                    // through the same callback instance type.
                    set_ffmpeg_callbacks();

                    // Presets scale the bitrate and both dimensions by fixed percentages. With a
                    // 40 percent bitrate setting, a 2,000,000 bitrate becomes 800,000; with a 50
                    // percent resolution setting, 1920x1080 becomes 960x540.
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
                            int bitrate_decreasepercentage=0;
                            float resolution_decreasepercentage=0;
                            // A saved bitrate reduction of 0 keeps the source bitrate (multiplied
                            // by 1). Otherwise the setting is a reduction: 30 keeps 70 percent, so
                            // 2,000,000 becomes 1,400,000.
                            if(MultipleOptionsActivity.saved_bitrate_percentage==0)
                            {
                                bitrate_decreasepercentage=1;
                                videobitratenew=(videobitrate*bitrate_decreasepercentage);
                            }
                            else {

                                bitrate_decreasepercentage = 100-MultipleOptionsActivity.saved_bitrate_percentage;
                                videobitratenew=(int) ((long) videobitrate*bitrate_decreasepercentage/100);
                            }

                            // The resolution setting is also a reduction. For 25.0, a width of
                            // 1280 gives (int)(1280 * 75.0) = 96000, and 96000 / 100 = 960.
                            resolution_decreasepercentage = 100.0F-MultipleOptionsActivity.saved_resolution_percentage;
                            videowidthnew=(int) (videowidth * resolution_decreasepercentage)/100;
                            videoheightnew=(int) (videoheight * resolution_decreasepercentage)/100;
                            break;

                    }

                    // The bitrate products above are taken as longs, so a high source bitrate does
                    // not wrap. A negative value loses its minus sign; if parsing fails, the
                    // fallback is half the source bitrate.
                    try {
                        String bitrate = String.valueOf(videobitratenew);
                        if(bitrate.contains("-")){
                            videobitratenew = Integer.parseInt(bitrate.substring(1));
                        }
                    } catch (Exception e) {
                        videobitratenew = (videobitrate * 50) / 100;
                    }


                    // Odd dimensions are rounded up to even, because encoders using 4:2:0 chroma
                    // subsampling need even width and height. For example, 541 becomes 542.
                    if (videowidthnew % 2 != 0) {
                        videowidthnew = videowidthnew + 1;
                    }
                    if (videoheightnew % 2 != 0) {
                        videoheightnew = videoheightnew + 1;
                    }

                    // Drops the dot, so ".mp4" gives "mp4". An empty extension stays empty,
                    // because lastIndexOf returns -1 and the substring starts at 0.
                    String videofileextension = fileextension.substring(fileextension.lastIndexOf(".") + 1);
                    ConstantsValues constants_values = new ConstantsValues();
                    // ConstantsValues maps the extension to a video format and then to a codec.
                    // getStringFromCodec turns a null codec into a null name.
                    String videoCodecName = getStringFromCodec(constants_values.getBestVideoCodecFor(constants_values.getVideoFormat(videofileextension)));

                    // Overwrites the output and scales the video to the computed size. It encodes
                    // video with the chosen codec and bitrate, copies the audio, keeps only the
                    // first video stream and any audio streams, and writes to outputfilepath.
                    String[] ffmpeg_arguments = new String[]{
                            "-y", "-hide_banner", "-ss", "0", "-t", String.valueOf(videoduration),
                            "-i", multiple_inputpath, "-s", videowidthnew + "x" + (videoheightnew),
                            "-vcodec", videoCodecName, "-b:v", String.valueOf(videobitratenew),
                            "-acodec", "copy", "-b:a", "24000", "-map", "0:v:0", "-map", "0:a:?", "-preset", "medium",
                            outputfilepath};
                    // This string mirrors the argument array for the log only. The array is what
                    // gets executed, so the quotes around the input path matter only in the log
                    // text.
                    ffmpeg_command = "-y -hide_banner -ss 0 -t " + (videoduration) +
                            " -i '" + multiple_inputpath + "' -s " + videowidthnew + "x" + (videoheightnew) +
                            " -vcodec " + videoCodecName + " -b:v " + videobitratenew + " -acodec copy -b:a 24000 -map 0:v:0 -map 0:a:? -preset medium " +
                            outputfilepath;
                    Utils.log("in_multiple_copression","ffmpeg_command "+ffmpeg_command);





                    // The counter is stored and the output path recorded before FFmpeg runs, so a
                    // file that fails still uses up a number and appears in the output list.
                    fileNumber++;
                    editor_pref.putInt("file_number", fileNumber).apply();
                    compress_video_list_service.add(outputfilepath);


                       // exitCode keeps the first failing file's result, so onPostExecute reports
                       // a batch with any failed file as failed. With an empty list it stays 0 and
                       // is treated as success.
                       int fileExitCode = FFmpeg.execute(ffmpeg_arguments);
                       if (exitCode == 0) {
                           exitCode = fileExitCode;
                       }
                } else if (isCancelled()) {
                    break;
                }
            }
            // Files run one after another, because each FFmpeg.execute blocks, and this return
            // value reaches onPostExecute.
            return exitCode;
        }

        /**
         * Builds the "( n / total )" text for the given position and passes it to the batch
         * screen. Any exception, such as missing views, is ignored.
         */
        public void set_count(int video_number){
            try {
                count = "( " + (video_number) + " / " + (final_videos_list_service.size()) + " )";
                MultipleOngoingActvity.update_count(count);

            }catch (Exception e){

            }
        }

            protected void onProgressUpdate(Integer value) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            in_service_running=false;
            is_multiple_compression_done=true;
            is_single_compression_done=false;
            Utils.log("in_multiple_myservice","result  "+result);
            Utils.log("in_multiple_myservice","in_service_running  "+in_service_running);
            Config.enableStatisticsCallback(null);
            Config.enableLogCallback(null);
            FFmpeg.cancel();
            MultipleOngoingActvity.mLocalBroadcastManager_multiple.unregisterReceiver(MultipleOngoingActvity.broadcastReceiver_Multiple);
            if(result==0)
            {
                if(Utils.activity_in_pause)
                {
                    // The completion notification is titled with the last input path processed,
                    // not with a summary of all files.
                    video_title_service_multiple=multiple_inputpath.substring(multiple_inputpath.lastIndexOf("/") + 1);
                    display_completion_notification(video_title_service_multiple);
                }
                else {
                    is_multiple_compression_done=false;
                    is_single_compression_done=false;
                    stopSelf();
                    Intent intent = new Intent(getApplicationContext(), MyService.class);
                    stopService(intent);
                    Intent in = new Intent(getApplicationContext(), ActivityCompressionDone.class);
                    in.putExtra("compress_video_list", compress_video_list_service);
                    in.putExtra("final_videos_list", final_videos_list_service);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                }
            }


            else if(result==1)
            {
                // This toast appears before the service is stopped. As with the single task, any
                // return code other than 0 or 1 shows nothing and leaves the service running.
                Toast.makeText(getApplicationContext(),
                        "33"+"Try with a different video",Toast.LENGTH_SHORT).show();
                try {
                    is_multiple_compression_done=false;
                    is_single_compression_done=false;
                    stopSelf();
                    Intent intent = new Intent(getApplicationContext(), MyService.class);
                    stopService(intent);
                }   catch (Exception e){

                }

            }




        }
    }


    /**
     * Starts a thread that keeps posting the count text to the main thread, with no pause between
     * posts, for as long as in_service_running stays true. The position captured at the call does
     * not change.
     */
    public void update_count_while_running(final int video_number) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(in_service_running)
                {
                    try {
                        countHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                count = "( " + (video_number) + " / " + (final_videos_list_service.size()) + " )";
                                MultipleOngoingActvity.update_count(count);

                            }
                        });
                    }catch (Exception e){

                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Starts a thread that posts one update to the main thread. That update shows the current file
     * name and completePercentage on the batch screen and in the notification. parseInt of an
     * empty percentage throws inside the posted runnable.
     */
    public void update_progress_percentage() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            video_title_service_multiple=multiple_inputpath.substring(multiple_inputpath.lastIndexOf("/") + 1);
                            MultipleOngoingActvity.update_methods(video_title_service_multiple,completePercentage);
                            startMyOwnForeground(video_title_service_multiple,Integer.valueOf(completePercentage));
                        }
                    });
                }catch (Exception e){

                }

            }
        });
        thread.start();

    }

    /**
     * A null codec gives a null name instead of throwing.
     */
    private String getStringFromCodec(Codec codec) {
        if (codec == null) {
            return null;
        } else {
            return codec.toString();
        }
    }

    /**
     * Reads duration in milliseconds, bitrate and frame size with MediaMetadataRetriever, then
     * frame rate from the extractor's video tracks. Any failure in the first block leaves the
     * fields it has not read at 0, not at the previous file's values.
     */
    public void Videodetail(String file_obj) {
        MediaExtractor video_file_extractor;
        MediaMetadataRetriever mediaMetadataRetriever;
        Bitmap bmp;
        mediaMetadataRetriever = new MediaMetadataRetriever();
        // These fields are reset before reading, so a file whose metadata cannot be read does not
        // inherit the previous file's values.
        videoduration = 0L;
        videobitrate = videowidth = videoheight = 0;
        try {
            mediaMetadataRetriever.setDataSource(file_obj);
            // The retriever reports duration in milliseconds and bitrate in bits per second, both
            // as strings. A missing key makes the parse throw.
            videoduration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videobitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // The frame size comes from a decoded frame, taken near the start of the video.
            bmp = mediaMetadataRetriever.getFrameAtTime();
            videowidth = bmp.getWidth();
            videoheight = bmp.getHeight();

        } catch (Exception e) {

        }
        // The retriever is released after both success and failure, because the catch above does
        // not rethrow.
        Utils.releaseRetriever(mediaMetadataRetriever);


        video_file_extractor = new MediaExtractor();
        try {

            video_file_extractor.setDataSource(file_obj);
            int trackCount = video_file_extractor.getTrackCount();

            for (int i = 0; i < trackCount; i++) {

                MediaFormat format = video_file_extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // The frame rate comes from the last video track that declares one. videoframerate
                // is not reset, so a file without the key keeps the previous value.
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        videoframerate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            video_file_extractor.release();
        }

    }
    /**
     * Builds the custom progress notification and calls startForeground on every update. That
     * keeps the service in the foreground and refreshes the same notification in place. All
     * exceptions are ignored, so a failed update leaves the previous notification showing.
     */
    public void startMyOwnForeground(String title, int total_percentage) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not reset it, so calling this on
                // every update only registers the channel the first time.
                createChannelId();
                check_pending_intent();
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_custom);
                status = new NotificationCompat.Builder(this, NOTIFICATIONCHANNELID)
                        .setContentTitle(this.getResources().getString( R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setCustomContentView(contentView)
                        .setAutoCancel(false)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(title))

                        .setCustomBigContentView(contentView)
                        .build();


                // Single mode leaves the count line blank. Batch mode shows the count text kept in
                // the static field.
                if(from_single_compression)
                {
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, "");
                }
                else {
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, count);
                }
                contentView.setTextViewText(R.id.tv_current_progress, String.valueOf(total_percentage) + "%");
                // Shows a determinate bar with a maximum of 100, filled to the given percentage.
                contentView.setProgressBar(R.id.view_progress_bar,100,total_percentage,false);
                // Progress and completion both use FOREGROUND_SERVICE, so each call replaces the
                // one foreground notification.
                startForeground(Utils.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
            } else {

                // Before Android O there are no channels, so the builder gets no channel id and
                // the priority is set on the notification itself.
                check_pending_intent();
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_custom);
                status = new NotificationCompat.Builder(this)
                        .setContentTitle(this.getResources().getString( R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setSound(null)

                        .setAutoCancel(false)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                        .setCustomBigContentView(contentView)
                        .setPriority(Notification.PRIORITY_MAX)
                        .build();


                if(from_single_compression)
                {
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, "");
                }
                else {
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, count);
                }
                contentView.setTextViewText(R.id.tv_current_progress, String.valueOf(total_percentage) + "%");
                contentView.setProgressBar(R.id.view_progress_bar, 100, total_percentage, false);
                startForeground(Utils.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
            }

        }
        catch (Exception e){

        }
    }


    /**
     * Creates the low-importance channel used by every notification here. Lights and vibration are
     * set more than once, and the later calls leave lights and vibration off with no sound.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannelId() {
        String channelName = "Background services";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATIONCHANNELID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setShowBadge(true);

        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null,null);
        notificationChannel.enableLights(false);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(false);
        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

    }

    /**
     * Points the notification tap at the ongoing screen that started the job. Any value other than
     * 0 or 1 leaves the previous pendingIntent in place.
     */
    public void check_pending_intent(){
        switch (from_activity_service)
        {
            case 0:
                notificationIntent = new Intent(getApplicationContext(), SingleOngoingActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with
                // the same request code before creating this one.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 1:
                notificationIntent = new Intent(getApplicationContext(), MultipleOngoingActvity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
        }
    }


    /**
     * Builds the tap target for the completion notification. It carries both lists, so the
     * completion screen gets the same extras as a direct launch.
     */
    public void check_intent_after_completion(){
        notificationIntent = new Intent(getApplicationContext(), ActivityCompressionDone.class);
        notificationIntent.putExtra("compress_video_list", compress_video_list_service);
        notificationIntent.putExtra("final_videos_list", final_videos_list_service);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    /**
     * Replaces the progress notification with a completion layout under the same id. The service
     * stays in the foreground until the user opens the completion screen.
     */
    public void display_completion_notification(String title) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannelId();
                check_intent_after_completion();
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_completedview);
                status = new NotificationCompat.Builder(this, NOTIFICATIONCHANNELID)
                        .setContentTitle(this.getResources().getString( R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setCustomContentView(contentView)
                        .setAutoCancel(false)
                        .setCustomBigContentView(contentView)
                        .build();

                if(from_single_compression)
                {
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, "");
                }
                else {
                    // The batch completion line shows only the total, for example "( 5 )", and not
                    // a position.
                    String video_count = "( " + (final_videos_list_service.size()) + " )";
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, video_count);
                }

                startForeground(Utils.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
            } else {

                // This branch also passes the channel id to the builder, but createChannelId is
                // not called here, because that method needs Android O.
                check_intent_after_completion();
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_completedview);
                status = new NotificationCompat.Builder(this, NOTIFICATIONCHANNELID)
                        .setContentTitle(this.getResources().getString( R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setCustomContentView(contentView)
                        .setAutoCancel(false)
                        .setCustomBigContentView(contentView)
                        .build();

                if(from_single_compression)
                {
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, "");
                }
                else {
                    String video_count = "( " + (final_videos_list_service.size()) + " )";
                    contentView.setTextViewText(R.id.tv_text_notification, title);
                    contentView.setTextViewText(R.id.tv_notification_video_count, video_count);
                }
                startForeground(Utils.NOTIFICATION_ID.FOREGROUND_SERVICE, status);
            }

        }
        catch (Exception  e){

        }
    }

}
