/*
 * Lists the video files in the app's storage folder as a two-column grid, lets the user select
 * several of them for deletion, and shows an adaptive banner ad. onResume starts
 * GetCompressedvideofile, which calls getFileslist on a worker thread to probe each file's
 * duration and sort the files newest first. On the main thread it then either builds the grid
 * through displayallvideo or shows the empty view. The current selection is the adapter's static
 * delete_compressed_videos_list, read here by the select-all toggle, the delete dialog and
 * Delete_Videos_Task. Static view fields and helpers expose the selection bars without an activity
 * reference, and Delete_Videos_Task deletes the selected paths and then starts a fresh scan.
 */
package pritarel.app.videocompressor.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.adapters.MyCreationAdapter;
import pritarel.app.videocompressor.interfaces.VideoSelectClick;
import pritarel.app.videocompressor.models.FileModel;
import pritarel.app.videocompressor.utilsx.StorageUtils;
import pritarel.app.videocompressor.utilsx.Utils;

public class MyCreationActivity extends AppCompatActivity {

    /**
     * Static view fields point at the views of the most recent onCreate; they are null until the
     * first onCreate has run, so the static helpers below must not be called before then.
     */
    public static LinearLayout ll_back_my_compressed;
    private RecyclerView compressedvideolist;
    private ProgressBar compressedprogressbar;

    private FrameLayout nocompressedvideofile;
    private FrameLayout fl_compressed_view;


    private AdView adView;
    private FrameLayout adContainerView;

    private String appfolderpath;

    private final int SORTBYYEAR = 4;
    private final int SORTBYMONTH = 6;
    private final int SORTBYDAY = 8;
    /**
     * Replaced on every scan by doInBackground; the select-all toggle and the delete task compare
     * the selection size against its size.
     */
    private ArrayList<FileModel> compressedallfilelist = new ArrayList<>();

    private String TAG = getClass().getName();

    public MyCreationAdapter cardviewadapter;
    public static TextView tv_video_count_compressed;
    /**
     * When set, the next onResume clears it and skips the folder rescan, so the grid and any
     * selection stay as they were.
     */
    public static boolean is_share_clicked;


     public static LinearLayout fl_selection_view ;
     public static LinearLayout ll_selection_view ;
     public static LinearLayout ll_delete_compressed_videos ;
     public static LinearLayout fl_bottom_view_selection ;
      TextView tv_delete_view_my_creation;

    public static ImageView iv_select_all_compressed_videos ;


       public String duration_final ;


    /**
     * Shows both the top selection bar and the bottom action bar; relies on the static view fields
     * assigned in onCreate.
     */
    public static void show_view_on_actionbar()
    {
        fl_selection_view.setVisibility(View.VISIBLE);
        fl_bottom_view_selection.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both selection bars and empties the adapter's shared selection list; the null check is
     * needed because that list is a static field owned by the adapter.
     */
    public static void hide_on_action_bar()
    {
        fl_selection_view.setVisibility(View.GONE);
        fl_bottom_view_selection.setVisibility(View.GONE);

        if (MyCreationAdapter.delete_compressed_videos_list != null)
        {
            if (MyCreationAdapter.delete_compressed_videos_list.size() > 0)
            {
                MyCreationAdapter.delete_compressed_videos_list.clear();
            }
        }

    }

    /**
     * Switches the select-all icon to its checked drawable; set_action_bar_icon_uncheck below
     * restores the unchecked one.
     */
    public static void set_action_bar_icon()
    {
        iv_select_all_compressed_videos.setImageResource(R.drawable.iv_checked_all_compressed_video);
    }
    public static void set_action_bar_icon_uncheck()
    {
        iv_select_all_compressed_videos.setImageResource(R.drawable.iv_uncheck_compressed_videos);
    }


    /**
     * The ad is paused before the superclass call; onDestroy likewise releases it before
     * super.onDestroy.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    private void loadBanner() {
        // A new AdView is created on each call, and clearing the container first keeps at most one
        // banner inside it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_my_creation));

        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // getAdSize reads the container width, which is why this method is posted from onCreate
        // instead of being called directly.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);


        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

       adView.loadAd(adRequest);
    }

    /**
     * Converts the available width from pixels to density-independent units for the adaptive
     * banner, e.g. a 1080 px container at density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392
     * dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The int cast truncates, so the requested banner is never wider than the space measured.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreation);


        // Gather the view.
        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
               loadBanner();
            }
        });


        // These lookups fill the static fields that the helper methods and other classes use to
        // toggle selection mode.
        tv_video_count_compressed = findViewById(R.id.tv_video_count_compressed);
        fl_selection_view = findViewById(R.id.fl_selection_view);
         ll_selection_view = findViewById(R.id.ll_selection_view);
         ll_delete_compressed_videos = findViewById(R.id.ll_delete_compressed_videos);

         fl_bottom_view_selection = findViewById(R.id.fl_bottom_view_selection);


        iv_select_all_compressed_videos = findViewById(R.id.iv_select_all_compressed_videos);

        ll_back_my_compressed = findViewById(R.id.ll_back_my_compressed);
        compressedprogressbar = findViewById(R.id.compressedfileprogressbar);
        compressedvideolist = findViewById(R.id.compressedvideolist);
        nocompressedvideofile = findViewById(R.id.nocompressedfile);
        fl_compressed_view = findViewById(R.id.fl_compressed_view);
         tv_delete_view_my_creation = findViewById(R.id.tv_delete_view_my_creation);
        tv_delete_view_my_creation.setSelected(true);


        // Returning true consumes every touch on the bottom bar, so taps on empty parts of it do
        // not reach the grid drawn underneath.
        fl_bottom_view_selection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ll_back_my_compressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // Toggles selection: if the count of selected paths equals the count of listed files,
        // everything is cleared; otherwise everything is selected. With 5 files, 5 selected leads
        // to clearing, while 3 selected leads to select_all.
        ll_selection_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyCreationAdapter.delete_compressed_videos_list != null)
                {
                    if (MyCreationAdapter.delete_compressed_videos_list.size() ==  compressedallfilelist.size())
                    {
                        // hide_on_action_bar clears the shared list before unselect_all runs on
                        // the adapter, and the icon is then reset by hand.
                        hide_on_action_bar();
                        cardviewadapter.unselect_all();
                        iv_select_all_compressed_videos.setImageResource(R.drawable.iv_uncheck_compressed_videos);
                    }
                        else
                        {
                            cardviewadapter.select_all();
                            iv_select_all_compressed_videos.setImageResource(R.drawable.iv_checked_all_compressed_video);
                        }

                }


            }
        });


        // The confirmation dialog opens only if at least one path is selected; with an empty
        // selection the tap does nothing.
        ll_delete_compressed_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Delete compressed
                if (MyCreationAdapter.delete_compressed_videos_list != null) {
                    if (MyCreationAdapter.delete_compressed_videos_list.size() != 0) {
                        show_multiple_delete_dialog();

                    }
                }

            }
        });


    }//on create method ends ***********************************************
    //*******************************************************************************

    public void show_multiple_delete_dialog()
    {
        // Builds a confirmation dialog whose text reflects the selection size; only the yes button
        // starts the delete task, while no or a cancel just dismisses it.
        final Dialog dialog = new Dialog(MyCreationActivity.this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete);
        LinearLayout btn_no = dialog.findViewById(R.id.btn_no);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        LinearLayout btn_yes = dialog.findViewById(R.id.btn_yes);
        TextView txt2 = dialog.findViewById(R.id.txt2);

        // The count is shown only for more than one selection, e.g. 3 selected gives "Do you want
        // to delete 3 videos ?"; a single selection gets the fixed singular wording.
        if (MyCreationAdapter.delete_compressed_videos_list.size() > 1)
        {
            txt2.setText("Do you want to delete "+MyCreationAdapter.delete_compressed_videos_list.size()+" videos ?");
        }
        else
        {
            txt2.setText("Do you want to delete this video ?");
        }

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the task starts, so the task's own progress
                // dialog is the only one left on screen.
                dialog.dismiss();

                new Delete_Videos_Task(MyCreationActivity.this).execute();


            }
        });



        // An alpha of 0 makes the window background fully transparent, so only the dialog layout
        // itself is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0,255,255,255)));

        dialog.show();

    }


    @Override
    public void onResume() {

        // Returning from a share consumes the flag and skips the rescan; in that case only the ad
        // is resumed.
        if (is_share_clicked)
        {
            is_share_clicked = false;
        }
        else
            {

                if (MyCreationAdapter.delete_compressed_videos_list != null)
                {
                    // A non-empty selection also skips the rescan, so returning to the screen
                    // keeps the user's selection and the current grid.
                    if (MyCreationAdapter.delete_compressed_videos_list.size() > 0)
                    {

                    }
                    else
                    {
                        hide_on_action_bar();
                        new GetCompressedvideofile().execute();
                    }
                }
                else
                {
                    hide_on_action_bar();
                    new GetCompressedvideofile().execute();
                }
            }

        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    //function for get compressed video list from the folder *********************************
    public ArrayList<FileModel> getFileslist()
    {

        // The folder is created if absent, so an empty new folder produces an empty list instead
        // of a scan failure.
        File appfolder = new StorageUtils(this).getCreateStorageDirectoryPath(getResources().getString(R.string.app_folder));
        if (!appfolder.exists()) {
            appfolder.mkdirs();
        }

        ArrayList<FileModel> compressedfiles = new ArrayList<>();
        File[] list = appfolder.listFiles();
        String path[] = appfolder.list();

        // listFiles and list return null when the folder cannot be read; in that case the method
        // returns an empty list.
        if (list != null && path != null) {
            for (File f : list) {
                // Each file gets its own retriever, released after the try block whether or not
                // the file was usable.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(getApplicationContext(), Uri.fromFile(f));
                    // extractMetadata returns null for a missing key, and calling equalsIgnoreCase
                    // on null throws, so such files fall into the empty catch and are left out of
                    // the list, as are files the retriever cannot open.
                    String hasVideo = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    String duration = metaRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (!duration.equalsIgnoreCase(null) && !duration.equalsIgnoreCase("") && !hasVideo.equalsIgnoreCase("") && !hasVideo.equalsIgnoreCase(null)) {


                        // Worked example: 3725000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2
                        // minutes and 1 hour, shown as "01 : 02 : 05". Hours wrap at 24, and a
                        // duration that does not parse as an int throws and drops the file.
                        int millis = Integer.parseInt(duration);
                        int seconds = (millis / 1000) % 60;
                        int minutes = (millis / (1000 * 60)) % 60;
                        int hours = (millis / (1000 * 60 * 60)) % 24;

                        String seconds_final;
                        String minutes_final;
                        String hours_final;

                        //display seconds
                        if (seconds < 10)
                        {
                            seconds_final = "0" + String.valueOf(seconds);
                        }
                        else
                            {
                                seconds_final = String.valueOf(seconds);
                            }

                        //display minutes
                        if (minutes < 10)
                        {
                            minutes_final = "0" + String.valueOf(minutes);
                        }
                        else
                        {
                            minutes_final = String.valueOf(minutes);
                        }

                        //display hours
                        if (hours < 10)
                        {
                            hours_final = "0" + String.valueOf(hours);
                        }
                        else
                        {
                            hours_final = String.valueOf(hours);
                        }

                        String duration_text;
                        // Without whole hours only minutes and seconds are shown, e.g. 65000 ms
                        // becomes "01 : 05".
                        if (hours > 0)
                        {
                            duration_text = hours_final+ " : " +minutes_final+  " : "+ seconds_final;
                        }
                        else
                            {
                                duration_text = minutes_final+  " : "+ seconds_final;
                            }



                        FileModel fmodel = new FileModel(f,duration_text);
                        compressedfiles.add(fmodel);


                        // Sorting after each add means the list is newest first whenever it is
                        // returned.
                        Collections.sort(compressedfiles, new FileComparator());

                    }
                } catch (Exception e) {
                }
                Utils.releaseRetriever(metaRetriever);
            }
        }
        return compressedfiles;
    }

    //class for compare the latest date from the compressed file  ********************************
    public class FileComparator implements Comparator<FileModel> {
        @Override
        public int compare(FileModel first, FileModel second) {



            // Arguments are swapped to sort in descending order of last-modified time, and
            // Long.compare avoids the overflow a subtraction could cause.
            return Long.compare(second.getLast_modify(), first.getLast_modify());
        }
    }

    // task for get the compressed videos from the videos folder **************************
    public class GetCompressedvideofile  extends AsyncTask<String,Void, Void>
    {

        /**
         * Before scanning, the container shows only the progress bar; the list and the empty view
         * are hidden until the result is known.
         */
        @Override
        protected void onPreExecute() {
           fl_compressed_view.setVisibility(View.VISIBLE);
            nocompressedvideofile.setVisibility(View.GONE);
            compressedvideolist.setVisibility(View.GONE);
            compressedprogressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Runs off the main thread and replaces the field; the views read it only in
            // onPostExecute, which runs on the main thread after this returns.
            compressedallfilelist = getFileslist();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A non-empty result shows the grid and builds its adapter; an empty one hides the
            // whole container and shows the empty view.
            if (compressedallfilelist.size() > 0)
            {   fl_compressed_view.setVisibility(View.VISIBLE);
                compressedvideolist.setVisibility(View.VISIBLE);
                compressedprogressbar.setVisibility(View.GONE);
                nocompressedvideofile.setVisibility(View.GONE);
                displayallvideo(compressedvideolist,compressedallfilelist,Utils.compressedvideo);
            }
            else
            {
                fl_compressed_view.setVisibility(View.GONE);
                nocompressedvideofile.setVisibility(View.VISIBLE);
                compressedvideolist.setVisibility(View.GONE);
                compressedprogressbar.setVisibility(View.GONE);
            }
            super.onPostExecute(aVoid);
        }
    }

    // display the videos in recycler view accross card view  *******************************************
    public void displayallvideo(final RecyclerView videolist, final ArrayList<FileModel> arrallfilelist, final int activetabfile)
    {


        // Work waits for a layout pass so the list's measured width and height are non-zero when
        // handed to the adapter; the grid is built from the compressedvideolist and
        // compressedallfilelist fields.
        compressedvideolist.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself before doing anything else, so each displayallvideo
                // call builds the adapter once; the older method name is required below API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    compressedvideolist.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    compressedvideolist.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int width = compressedvideolist.getMeasuredWidth();
                int height = compressedvideolist.getMeasuredHeight();



                // Each call installs a fresh two-column layout manager and a new adapter over the
                // latest file list.
                GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(),2);
                compressedvideolist.setLayoutManager(mLayoutManager);



                 cardviewadapter = new MyCreationAdapter(MyCreationActivity.this,compressedallfilelist,Utils.compressedvideo,width,height);

                cardviewadapter.SetOnVideoClickListener(new VideoSelectClick() {
                    @Override
                    public void onVideoSelectclick(int selectedposition, Uri video, int activefile) {

                        // Clicks reported with any mode other than Utils.allvideo clear the
                        // selection bars and open PreviewActivity for that file.
                        if (activefile != Utils.allvideo) {

                            hide_on_action_bar();
                            Utils.log(TAG, "selected video:" + selectedposition + "path:" + video);

                            Intent intent = new Intent(MyCreationActivity.this, PreviewActivity.class);
                            // The file path string is passed, not the Uri itself.
                            intent.putExtra("videouri", video.getPath());
                            startActivity(intent);




                        }
                    }
                });
                compressedvideolist.setAdapter(cardviewadapter);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While either selection bar is visible, back only clears the selection; otherwise it
        // opens HomeScreenActivity and finishes this one.
        if (fl_selection_view.getVisibility() == View.VISIBLE || fl_bottom_view_selection.getVisibility() == View.VISIBLE )
        {
            hide_on_action_bar();
            cardviewadapter.unselect_all();
            iv_select_all_compressed_videos.setImageResource(R.drawable.iv_uncheck_compressed_videos);
        }
        else
            {
                startActivity(new Intent(MyCreationActivity.this, HomeScreenActivity.class));
                finish();
            }
    }


    // Delete file using Async Task

    public class Delete_Videos_Task extends  AsyncTask<String,Void, Boolean>{


       /**
        * The progress dialog is created from the context passed to the constructor and stays up
        * from onPreExecute until onPostExecute dismisses it.
        */
       private ProgressDialog dialog;
        public Delete_Videos_Task(Context activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        public void onPreExecute() {
            this.dialog.setMessage("Deleting Files ");
            this.dialog.show();
        }


        @Override
        public Boolean doInBackground(String... params) {

            try {

                // Each selected path is deleted if it still exists on disk; paths already missing
                // are skipped. The boolean from delete is not checked, so false is returned only
                // when an exception is thrown.
                if (MyCreationAdapter.delete_compressed_videos_list.size() == compressedallfilelist.size()) {

                    for (int i = 0; i < MyCreationAdapter.delete_compressed_videos_list.size(); i++) {
                        String path = MyCreationAdapter.delete_compressed_videos_list.get(i);

                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                    }

                } else {


                    for (int i = 0; i < MyCreationAdapter.delete_compressed_videos_list.size(); i++) {
                        String path = MyCreationAdapter.delete_compressed_videos_list.get(i);

                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();

                        }

                    }
                }
                return true;
            }catch(Exception e) {
                return false;
            }
        }


        @Override
        public void onPostExecute(Boolean result) {

            // Clears every trace of selection mode, bars, adapter state, shared list and icon,
            // before rescanning the folder so the grid shows only the files that remain.
            fl_selection_view.setVisibility(View.GONE);
            fl_bottom_view_selection.setVisibility(View.GONE);
            cardviewadapter.unselect_all();
            hide_on_action_bar();
            iv_select_all_compressed_videos.setImageResource(R.drawable.iv_uncheck_compressed_videos);

            //call again folder for refresh list
            new GetCompressedvideofile().execute();

            // A false result adds an error toast, but the rescan still runs so the grid matches
            // what is actually on disk.
            if(!result) {
                Toast.makeText(MyCreationActivity.this, "Error ", Toast.LENGTH_LONG).show();
            }

            // Dismissing only when still showing avoids an error if the dialog was already closed.
            if(this.dialog.isShowing()){
                this.dialog.dismiss();
            }
        }
    }



}
