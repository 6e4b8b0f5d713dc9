/*
 * Shows a batch of videos, passed in through the intent as a list of file paths, one page per
 * video in a pager. It lets the user pick one of four compression presets and name the output
 * before handing off to the ongoing-compression screen. The pager, its slide indicator and the
 * prev/next buttons move together, and each page change reloads the metadata labels through
 * Videodetail. The two custom sliders write their values into static percentage fields. A name
 * overlay collects the output title, and ready_for_compress passes the list, name, default-name
 * flag and selected option on to MultipleOngoingActvity. A Call_fragment listener must be
 * registered through setOnDataListener before the compress button or back is used, because both
 * call stop_video on it without a null check.
 */
package pritarel.app.videocompressor.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.fragments.MultipleoptionsFragment;
import pritarel.app.videocompressor.services.MyService;
import pritarel.app.videocompressor.utilsx.CustomViewPager;
import pritarel.app.videocompressor.utilsx.StorageUtils;
import pritarel.app.videocompressor.utilsx.Utils;

/**
 * Screen state lives in fields that onCreate fills once. The pager, its adapter, the metadata
 * labels and the two percentage fields are static, so other classes can reach them without a
 * reference to the activity.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public class MultipleOptionsActivity extends AppCompatActivity {
    // Starts at 70 in onCreate. After that the bitrate slider listener keeps it between 30 and 90.
    public static int saved_bitrate_percentage;
    // Starts at 70 in onCreate. Once the resolution slider moves, its listener caps it at 80.
    public static float saved_resolution_percentage;
    // Assigned in setupViewPager; its page count equals the number of videos in the list.
    public static ViewPagerAdapter adapter;
    public static CustomViewPager viewPager;
    // Videodetail rewrites these labels for the current page and blanks them when reading the
    // metadata fails.
    public static TextView video_size_multiple, video_bitrate_multiple, video_width_multiple, videoheight_multiple;
    // marginLeft and slideIndicatorWidth stay 0 until the first layout pass in
    // showScrollIndicator. onPageScrolled then reads them to place the indicator.
    public int marginLeft, slideIndicatorWidth, percen = 0;
    public CheckBox cb_set_default_name;
    public String fileextension, videoname, outputfilepath;
    // Null until setOnDataListener runs. The compress click, ready_for_compress and onBackPressed
    // all call stop_video on it.
    public Call_fragment call_fragment;
    public ProgressDialog pDialog;
    LinearLayout ll_name_dialog_view, ll_save_title_dilaog, ll_cancel_namedialog;
    ImageView iv_back_multiple, next_btn, prev_btn;
    LinearLayoutManager mLayoutManager;
    NestedScrollView nestedscrollview_multiple;
    LinearLayout ll_small_file_multiple, ll_medium_file_compress_multiple, ll_high_compress_multiple, ll_custom_compress_multiple;
    ImageView rbn_low_compress_multiple, rbn_medium_compress_multiple, rbn_high_compress_multiple, rbn_custom_compress_multiple;
    TextView small_file_text_multiple, medium_file_text_multiple, large_file_text_multiple, small_file_title_multiple, medium_file_title_multiple, large_file_title_multiple;
    RecyclerView rv_multiple_videos;
    LinearLayout ll_custom_resolution, compress_multiple;
    TextView custom_file_title_multiple, customseekbar_percentage, custom_bitrate_percentage;
    SeekBar custom_seekbar_multiple, bitrate_seekbar_custom;
    public TabLayout tabLayout;
    public View slideTrack, slideIndicator;
    private Uri selectedvideouri;
    // Comes from the "final_list" intent extra. onCreate reads element 0, so the list must hold at
    // least one path.
    ArrayList<String> final_videos_list;
    // Duration, size and bitrate fields describe whichever video the pager shows now, and
    // Videodetail overwrites them on every page change.
    private Long videoduration;
    private String[] Permissionstring = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private final int PERMISSION_REQUEST_CODE = 1;
    private int videowidth;
    private int videoheight;
    private int videobitrate;
    private int videoframerate;
    // 1 = small file, 2 = medium, 3 = high, 4 = custom. The default of 1 matches the small preset
    // that onCreate highlights.
    public int selectedoption = 1;
    // Mirrors the checkbox in the name overlay. Cancelling the overlay resets it to false.
    public boolean set_default_name = false;
    public EditText et_video_name_multiple;
    // Becomes true only when the exit dialog's yes button is pressed. onBackPressed lets the
    // system back action through only while it is true.
    public boolean dialogboxresult = false;
    SharedPreferences prefs;
    SharedPreferences.Editor editor_pref;
    private int videowidthnew;
    private int videoheightnew;
    private int videobitratenew;
    private int videoframeratenew;
    ArrayList<String> compress_video_list;

    // Keeps a single listener, so each call replaces the previous one, and stop_video reaches only
    // the most recently registered object.
    public void setOnDataListener(Call_fragment call_fragment) {
        this.call_fragment = call_fragment;
    }

    // Adds one tab per video before building the adapter from the tab count. This is what makes
    // the page count equal the list size; for example, three paths give tabs "TAB 1" to "TAB 3"
    // and three pages.
    public void setupViewPager(ViewPager viewPager) {

        for (int i = 0; i < final_videos_list.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText("TAB " + (i + 1)));
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
    }

    // Sizes the slide indicator to one share of the track. It waits for a global layout because
    // view widths are 0 until measured, and the listener removes itself so the sizing runs only
    // once. For example, a 300 px track with 3 videos gives a 100 px indicator, and if page index
    // 1 is showing, it sits at leftMargin + 100.
    public void showScrollIndicator(final int totalFragment) {

        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeGlobalOnLayoutListener is the name the platform used before Jelly Bean;
                // later versions use removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                float slideTrackWidth = slideTrack.getWidth();
                // The cast truncates, so a 301 px track over 3 pages gives 100 px and leaves a 1
                // px gap at the end.
                slideIndicatorWidth = (int) (slideTrackWidth / totalFragment);

                FrameLayout.LayoutParams trackParam = (FrameLayout.LayoutParams) slideTrack.getLayoutParams();
                FrameLayout.LayoutParams indicatorParam = (FrameLayout.LayoutParams) slideIndicator.getLayoutParams();

                marginLeft = trackParam.leftMargin;
                indicatorParam.width = slideIndicatorWidth;
                // Offsets by the current item so the indicator starts under the page actually
                // shown rather than always at the first one.
                indicatorParam.leftMargin = marginLeft + (slideIndicatorWidth * viewPager.getCurrentItem());
                slideIndicator.setLayoutParams(indicatorParam);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multipleoptions);
        // Opens a private preferences file and an editor for it.
        prefs = getSharedPreferences("video_compression", Context.MODE_PRIVATE);
        editor_pref = prefs.edit();
        // The cast is unchecked; the extra must be a serialized ArrayList of path strings.
        final_videos_list = (ArrayList<String>) getIntent().getSerializableExtra("final_list");
        nestedscrollview_multiple = findViewById(R.id.nestedscrollview_multiple);
        ll_name_dialog_view = findViewById(R.id.ll_name_dialog_view);
        et_video_name_multiple = findViewById(R.id.et_video_name_multiple);
        cb_set_default_name = findViewById(R.id.cb_set_default_name);
        ll_cancel_namedialog = findViewById(R.id.ll_cancel_namedialog);
        ll_save_title_dilaog = findViewById(R.id.ll_save_title_dilaog);
        video_size_multiple = findViewById(R.id.video_size_multiple);
        video_bitrate_multiple = findViewById(R.id.video_bitrate_multiple);
        video_width_multiple = findViewById(R.id.video_width_multiple);
        videoheight_multiple = findViewById(R.id.videoheight_multiple);
        ll_small_file_multiple = findViewById(R.id.ll_small_file_multiple);
        small_file_title_multiple = findViewById(R.id.small_file_title_multiple);
        small_file_text_multiple = findViewById(R.id.small_file_text_multiple);
        rbn_low_compress_multiple = findViewById(R.id.rbn_low_compress_multiple);
        ll_medium_file_compress_multiple = findViewById(R.id.ll_medium_file_compress_multiple);
        medium_file_title_multiple = findViewById(R.id.medium_file_title_multiple);
        medium_file_text_multiple = findViewById(R.id.medium_file_text_multiple);
        rbn_medium_compress_multiple = findViewById(R.id.rbn_medium_compress_multiple);
        ll_high_compress_multiple = findViewById(R.id.ll_high_compress_multiple);
        large_file_title_multiple = findViewById(R.id.large_file_title_multiple);
        large_file_text_multiple = findViewById(R.id.large_file_text_multiple);
        rbn_high_compress_multiple = findViewById(R.id.rbn_high_compress_multiple);
        ll_custom_compress_multiple = findViewById(R.id.ll_custom_compress_multiple);
        custom_file_title_multiple = findViewById(R.id.custom_file_title_multiple);
        rbn_custom_compress_multiple = findViewById(R.id.rbn_custom_compress_multiple);
        ll_custom_resolution = findViewById(R.id.ll_custom_resolution);
        custom_seekbar_multiple = findViewById(R.id.custom_seekbar_multiple);
        customseekbar_percentage = findViewById(R.id.customseekbar_percentage);
        bitrate_seekbar_custom = findViewById(R.id.bitrate_seekbar_custom);
        custom_bitrate_percentage = findViewById(R.id.custom_bitrate_percentage);
        rv_multiple_videos = findViewById(R.id.rv_multiple_videos);
        iv_back_multiple = findViewById(R.id.iv_back_multiple);
        compress_multiple = findViewById(R.id.compress_multiple);
        viewPager = findViewById(R.id.Viewpager);
        slideTrack = findViewById(R.id.slide_track);
        slideIndicator = findViewById(R.id.slide_indicator);
        prev_btn = findViewById(R.id.prev_btn);
        next_btn = findViewById(R.id.next_btn);
        tabLayout = findViewById(R.id.sliding_tabs);
        next_btn.setVisibility(View.VISIBLE);
        prev_btn.setVisibility(View.GONE);
        viewPager.setOffscreenPageLimit(0);
        // Fills the labels for the first video up front, because onPageSelected does not fire for
        // the page shown at start.
        Videodetail(final_videos_list.get(0));
        // Makes sure the app's output folder exists before any compression is started.
        Createappfolder();
        setupViewPager(viewPager);
        // Links the tab strip to the pager so that selecting a tab and swiping stay in step.
        tabLayout.setupWithViewPager(viewPager);
        // The list size is the divisor used to split the track width into indicator slots.
        showScrollIndicator(final_videos_list.size());

        // Both sliders, their labels and the matching static fields start at 70 so that display
        // and stored values agree before the user touches them.
        custom_seekbar_multiple.setProgress(70);
        customseekbar_percentage.setText("70%");
        saved_resolution_percentage = 70;

        bitrate_seekbar_custom.setProgress(70);
        custom_bitrate_percentage.setText("70%");
        saved_bitrate_percentage = 70;

        // Clears every preset first, then highlights the small preset to match the default
        // selectedoption of 1.
        set_default_compression();
        ll_small_file_multiple.setBackgroundResource(R.drawable.curvedbackground_selected);
        rbn_low_compress_multiple.setImageResource(R.drawable.iv_radiobtn_filled);
        rbn_low_compress_multiple.setColorFilter(getResources().getColor(R.color.colorAccent));
        small_file_title_multiple.setTextColor(getResources().getColor(R.color.colorAccent));


        // These reduction percentages are fixed display text; nothing in this class computes with
        // them.
        small_file_text_multiple.setText(getResources().getString(R.string.resolution_multiple) + " (Reduce by)   :  70%\n" + getResources().getString(R.string.bitrate_multiple) + " (Reduce by)           :  85%");
        medium_file_text_multiple.setText(getResources().getString(R.string.resolution_multiple) + " (Reduce by)  :  50%\n" + getResources().getString(R.string.bitrate_multiple) + " (Reduce by)          :  60%");
        large_file_text_multiple.setText(getResources().getString(R.string.resolution_multiple) + " (Reduce by)  :  10%\n" + getResources().getString(R.string.bitrate_multiple) + " (Reduce by)          :  20%");

        // Returning false leaves the touch unconsumed, so the pager still handles swipes.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Captured once when the listener is created. It is the same params object the
            // indicator uses, so it is changed in place and reapplied on every scroll.
            FrameLayout.LayoutParams indicatorParam = (FrameLayout.LayoutParams) slideIndicator.getLayoutParams();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the finger continuously. For example, with a width of 100, a margin of
                // 16, position 0 and an offset of 0.5, the indicator sits at 16 + 50 = 66.
                indicatorParam.leftMargin = marginLeft + (int) (slideIndicatorWidth * (position + positionOffset));
                slideIndicator.setLayoutParams(indicatorParam);
                // Button visibility is recomputed on each scroll callback. The first page hides
                // prev, the last page hides next, and any page in between shows both.
                if (viewPager.getCurrentItem() == 0) {
                    prev_btn.setVisibility(View.GONE);
                    next_btn.setVisibility(View.VISIBLE);
                } else if (viewPager.getCurrentItem() + 1 == viewPager.getAdapter().getCount()) {
                    next_btn.setVisibility(View.GONE);
                    prev_btn.setVisibility(View.VISIBLE);
                } else if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
                    next_btn.setVisibility(View.VISIBLE);
                    prev_btn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the metadata labels and fields for the video on the newly selected page.
                Videodetail(final_videos_list.get(position));
                Utils.log("in_multiple_options", "position  " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        prev_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard keeps prev from asking for a page below index 0.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
                }
            }

        });
        next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances one page from the current item.
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount())
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
            }

        });

        iv_back_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_name_dialog_view.setOnTouchListener(new View.OnTouchListener() {  // This is for consuming Touch Events
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Each preset click follows the same order: store the option, reset all four cards,
        // highlight this card, then hide the custom sliders while keeping the custom card visible.
        ll_small_file_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedoption = 1;
                set_default_compression();
                ll_small_file_multiple.setBackgroundResource(R.drawable.curvedbackground_selected);
                rbn_low_compress_multiple.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_low_compress_multiple.setColorFilter(getResources().getColor(R.color.colorAccent));
                small_file_title_multiple.setTextColor(getResources().getColor(R.color.colorAccent));
                ll_custom_resolution.setVisibility(View.GONE);
                ll_custom_compress_multiple.setVisibility(View.VISIBLE);
            }
        });
        ll_medium_file_compress_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedoption = 2;
                set_default_compression();
                ll_medium_file_compress_multiple.setBackgroundResource(R.drawable.curvedbackground_selected);
                rbn_medium_compress_multiple.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_medium_compress_multiple.setColorFilter(getResources().getColor(R.color.colorAccent));
                medium_file_title_multiple.setTextColor(getResources().getColor(R.color.colorAccent));
                ll_custom_resolution.setVisibility(View.GONE);
                ll_custom_compress_multiple.setVisibility(View.VISIBLE);
            }
        });
        ll_high_compress_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedoption = 3;
                set_default_compression();
                ll_high_compress_multiple.setBackgroundResource(R.drawable.curvedbackground_selected);
                rbn_high_compress_multiple.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_high_compress_multiple.setColorFilter(getResources().getColor(R.color.colorAccent));
                large_file_title_multiple.setTextColor(getResources().getColor(R.color.colorAccent));
                ll_custom_resolution.setVisibility(View.GONE);
                ll_custom_compress_multiple.setVisibility(View.VISIBLE);
            }
        });
        // Shows the custom sliders, then scrolls to the bottom after 100 ms. The delay lets layout
        // apply the visibility change first, so the sliders are in place when the scroll runs.
        ll_custom_compress_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedoption = 4;
                set_default_compression();
                ll_custom_compress_multiple.setBackgroundResource(R.drawable.curvedbackground_selected);
                rbn_custom_compress_multiple.setImageResource(R.drawable.iv_radiobtn_filled);
                rbn_custom_compress_multiple.setColorFilter(getResources().getColor(R.color.colorAccent));
                custom_file_title_multiple.setTextColor(getResources().getColor(R.color.colorAccent));
                ll_custom_resolution.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nestedscrollview_multiple.fullScroll(View.FOCUS_DOWN);
                    }
                }, 100L);

            }
        });

        custom_seekbar_multiple.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Caps the value at 80. setProgress(80) calls this listener again with 80, which
                // takes the same branches and settles. For example, dragging to 95 snaps the bar
                // to 80, and both the label and the stored value become 80.
                if (progress >= 80) {
                    progress = 80;
                    custom_seekbar_multiple.setProgress(80);
                }
                // After the cap above, progress can reach this branch only at exactly 80.
                if (progress >= 80) {
                    customseekbar_percentage.setText("80%");
                    MultipleOptionsActivity.saved_resolution_percentage = 80;
                } else {
                    customseekbar_percentage.setText(progress + "%");
                    MultipleOptionsActivity.saved_resolution_percentage = progress;
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bitrate_seekbar_custom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Keeps the value between 30 and 90. For example, dragging to 10 sets the bar to
                // 30. That setProgress call re-enters the listener with 30, and both passes store
                // 30 and label it "30%".
                if (progress >= 90) {
                    progress = 90;
                    bitrate_seekbar_custom.setProgress(progress);
                }
                if (progress <= 30) {
                    progress = 30;
                    bitrate_seekbar_custom.setProgress(progress);
                }
                if (progress >= 90) {
                    custom_bitrate_percentage.setText("90%");
                    MultipleOptionsActivity.saved_bitrate_percentage = 90;
                } else {
                    custom_bitrate_percentage.setText(progress + "%");
                    MultipleOptionsActivity.saved_bitrate_percentage = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Stops playback and opens the name overlay, prefilled with the default batch title. The
        // checkbox state then decides whether the field is locked with the keyboard hidden, or
        // focused with the cursor at the end and the keyboard forced open.
        compress_multiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_fragment.stop_video();
                ll_name_dialog_view.setVisibility(View.VISIBLE);
                et_video_name_multiple.setText(getResources().getString(R.string.batch_compress_title));
                if (set_default_name) {
                    // setChecked fires the checkbox listener only when the state actually changes,
                    // so the lines below also apply the styling directly.
                    cb_set_default_name.setChecked(true);
                    et_video_name_multiple.clearFocus();
                    et_video_name_multiple.setEnabled(false);
                    et_video_name_multiple.setTextColor(getResources().getColor(R.color.hint_color));
                    hideKeyboardFrom(MultipleOptionsActivity.this, et_video_name_multiple);
                } else {
                    cb_set_default_name.setChecked(false);
                    et_video_name_multiple.setEnabled(true);
                    et_video_name_multiple.setCursorVisible(true);
                    et_video_name_multiple.requestFocus();

                    et_video_name_multiple.setTextColor(getResources().getColor(R.color.colorAccent));
                    et_video_name_multiple.setSelection(et_video_name_multiple.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // Clears focus on any editor action. Only the two listed action values hide the keyboard
        // and run the same path as the save button; returning true marks the action as handled.
        et_video_name_multiple.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                et_video_name_multiple.clearFocus();

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    ready_for_compress();
                    return true;
                }
                return false;
            }
        });

        // Keeps set_default_name in step with the checkbox. Checking it locks the field in the
        // hint colour, and unchecking it reopens the field for editing with the keyboard.
        cb_set_default_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    set_default_name = true;
                    et_video_name_multiple.setEnabled(false);
                    et_video_name_multiple.setTextColor(getResources().getColor(R.color.hint_color));
                    hideKeyboardFrom(MultipleOptionsActivity.this, ll_cancel_namedialog);
                } else {
                    set_default_name = false;
                    et_video_name_multiple.setEnabled(true);
                    et_video_name_multiple.setCursorVisible(true);
                    et_video_name_multiple.requestFocus();
                    et_video_name_multiple.setTextColor(getResources().getColor(R.color.colorAccent));
                    et_video_name_multiple.setSelection(et_video_name_multiple.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        ll_save_title_dilaog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ready_for_compress();
            }
        });
        // Closes the overlay and resets the default-name choice, so the next time it opens it
        // starts unchecked.
        ll_cancel_namedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_name_dialog_view.setVisibility(View.GONE);
                set_default_name = false;
                cb_set_default_name.setChecked(false);
                hideKeyboardFrom(MultipleOptionsActivity.this, ll_cancel_namedialog);

            }
        });
    }

    // Picks the unit from the base-1024 logarithm, then prints one decimal place. For example,
    // 1,572,864 bytes gives log1024 ≈ 2.06, which truncates to 2, producing "1.5 MB". A size of 0
    // or less returns "0".
    public String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // Uses the same base-1024 scheme with bit units. For example, 2,000,000 gives log1024 ≈ 2.09,
    // which truncates to 2, and 2,000,000 / 1,048,576 ≈ 1.9, so the result is "1.9 Mb".
    public String get_bitrate_in_Kb_Mb(long size) {

        final String[] units = new String[]{"B", "Kb", "Mb", "Gb", "Tb"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##################0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    // Hands the batch to MultipleOngoingActvity. With a default name it goes straight through.
    // Otherwise the name must be non-empty and contain no spaces; on failure an error is set on
    // the field and the screen stays open. Both success paths send the same four extras and then
    // finish.
    public void ready_for_compress() {
        call_fragment.stop_video();
        // Creates the output folder again in case it was removed after onCreate.
        Createappfolder();
        if (set_default_name) {
            hideKeyboardFrom(MultipleOptionsActivity.this, ll_save_title_dilaog);
            ll_name_dialog_view.setVisibility(View.GONE);
            Intent intent = new Intent(MultipleOptionsActivity.this, MultipleOngoingActvity.class);
            intent.putExtra("final_videos_multiple", final_videos_list);
            // With the default name chosen, the title text that was prefilled when the overlay
            // opened is passed on unchanged.
            intent.putExtra("et_save_name", et_video_name_multiple.getText().toString());
            intent.putExtra("set_default_name", set_default_name);
            intent.putExtra("selected_option", selectedoption);
            startActivity(intent);
            // Finishing here means back from the next screen does not return to these options.
            finish();
        } else {
            if (et_video_name_multiple.getText().toString().equals("")) {
                et_video_name_multiple.setError("Set File Name!");
            } else {
                videoname = et_video_name_multiple.getText().toString();
                // Only spaces are rejected; no other character is checked.
                if (videoname.contains(" ")) {
                    et_video_name_multiple.setError("Check file name");
                } else {
                    hideKeyboardFrom(MultipleOptionsActivity.this, ll_save_title_dilaog);
                    ll_name_dialog_view.setVisibility(View.GONE);
                    Intent intent = new Intent(MultipleOptionsActivity.this, MultipleOngoingActvity.class);
                    intent.putExtra("final_videos_multiple", final_videos_list);
                    intent.putExtra("et_save_name", et_video_name_multiple.getText().toString());
                    intent.putExtra("set_default_name", set_default_name);
                    intent.putExtra("selected_option", selectedoption);
                    startActivity(intent);
                    finish();
                }

            }
        }
        // Runs after either branch, including when validation failed and the screen stayed open.
        // It asks any running batch task in MyService to cancel.
        if (MyService.compression_task_for_multiple_videos != null) {
            MyService.compression_task_for_multiple_videos.cancel(true);
        }
    }

    // Any view attached to the window supplies a usable token, which is why callers pass the
    // overlay, the cancel button or the save button interchangeably.
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void show_keyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    // Reads bitrate, duration and the first frame's size through MediaMetadataRetriever, and the
    // byte size through File. The path must therefore be a filesystem path, not a content URI.
    // Width and height come from the decoded frame, not from metadata keys.
    public void Videodetail(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            // parseInt throws on a missing bitrate or duration and a null frame throws on
            // getWidth; the catch then empties the labels, so they do not show the previous
            // video's values.
            videobitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            videoduration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Bitmap thumbnail = retriever.getFrameAtTime();
            videowidth = thumbnail.getWidth();
            videoheight = thumbnail.getHeight();
            // File.length returns 0 for a file that does not exist, which getFileSize shows as
            // "0".
            Long sizeInBytes = new File(uri).length();

            video_size_multiple.setText(getFileSize(sizeInBytes));
            video_width_multiple.setText("" + videowidth);
            videoheight_multiple.setText("" + videoheight);
            video_bitrate_multiple.setText(get_bitrate_in_Kb_Mb(videobitrate) + "/s");

            Utils.log("in_Multiple_fragment", "Video_width  " + videowidth + "   VideoHeight   " + videoheight);
        } catch (Exception ex) {
            video_size_multiple.setText("");
            video_width_multiple.setText("");
            videoheight_multiple.setText("");
            video_bitrate_multiple.setText("");
        }
        // Releases the retriever after both the success path and the failure path.
        Utils.releaseRetriever(retriever);
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(uri);
            int numTracks = extractor.getTrackCount();
            // Scans every track. If several video tracks carry a frame rate, the last one wins; if
            // none does, videoframerate keeps the previous video's value.
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        videoframerate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            // A failure here is only printed, and the labels set above stay as they are.
            e.printStackTrace();
        } finally {
            extractor.release();
        }
    }

    // Returns all four preset cards, radio icons and titles to the unselected look. Callers must
    // run it before highlighting their own card, or the highlight would be wiped.
    public void set_default_compression() {

        ll_small_file_multiple.setBackgroundResource(R.drawable.curvedbordertransparant);
        ll_medium_file_compress_multiple.setBackgroundResource(R.drawable.curvedbordertransparant);
        ll_high_compress_multiple.setBackgroundResource(R.drawable.curvedbordertransparant);
        ll_custom_compress_multiple.setBackgroundResource(R.drawable.curvedbordertransparant);

        rbn_low_compress_multiple.clearColorFilter();
        rbn_medium_compress_multiple.clearColorFilter();
        rbn_high_compress_multiple.clearColorFilter();
        rbn_custom_compress_multiple.clearColorFilter();


        rbn_low_compress_multiple.setImageResource(R.drawable.iv_radiobtn_unfilled);
        rbn_medium_compress_multiple.setImageResource(R.drawable.iv_radiobtn_unfilled);
        rbn_high_compress_multiple.setImageResource(R.drawable.iv_radiobtn_unfilled);
        rbn_custom_compress_multiple.setImageResource(R.drawable.iv_radiobtn_unfilled);

        custom_file_title_multiple.setTextColor(getResources().getColor(R.color.black));
        small_file_title_multiple.setTextColor(getResources().getColor(R.color.black));
        medium_file_title_multiple.setTextColor(getResources().getColor(R.color.black));
        large_file_title_multiple.setTextColor(getResources().getColor(R.color.black));


    }

    // Asks before leaving. No just dismisses the dialog. Yes sets dialogboxresult first, so the
    // onBackPressed call that follows passes through to the system.
    public void show_back_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_back);
        LinearLayout btn_no, btn_yes;
        btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogboxresult = false;
            }
        });
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        btn_yes = dialog.findViewById(R.id.btn_yes);
        TextView txt2 = dialog.findViewById(R.id.txt2);
        tv_title.setText("Exit Compression");
        txt2.setText("Are you sure you want to exit without compressing videos ?");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogboxresult = true;
                onBackPressed();
            }
        });
        // A fully transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        dialog.show();
    }

    // Checks in this order: stop playback; if exit was confirmed, leave; if the name overlay is
    // open, close it and hide the keyboard; otherwise show the exit dialog.
    @Override
    public void onBackPressed() {
        call_fragment.stop_video();
        if (dialogboxresult) {
            super.onBackPressed();
        } else {
            if (ll_name_dialog_view.getVisibility() == View.VISIBLE) {
                ll_name_dialog_view.setVisibility(View.GONE);
                hideKeyboardFrom(MultipleOptionsActivity.this, ll_name_dialog_view);
            } else {
                show_back_dialog();
            }
        }
    }

    // Returns false at the first permission that is not granted, and true only when both are
    // granted.
    private boolean CheckPermission() {
        int result = 0;
        for (String permission : Permissionstring) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (result == PackageManager.PERMISSION_GRANTED) {

            } else {
                return false;
            }
        }
        return true;
    }

    // Requests permissions only from Marshmallow on, since earlier versions grant them at install
    // time.
    private void RequestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(Permissionstring, PERMISSION_REQUEST_CODE);
        }
    }

    // Stops at the first denied result. On that denial, a dialog may be shown whose OK button
    // requests both permissions again.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showMessageOKCancel("You need to allow access to both the permissions",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RequestPermission();

                                    }
                                });
                    }
                    return;
                }
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    // Resolves the folder named by the app_folder string through StorageUtils. mkdirs creates any
    // missing parent folders along the way.
    public void Createappfolder() {

        StorageUtils storage_util = new StorageUtils(MultipleOptionsActivity.this);
        File folder_displaydir = storage_util.getCreateStorageDirectoryPath(getResources().getString(R.string.app_folder));
        if (!folder_displaydir.exists()) {
            folder_displaydir.mkdirs();
        }

    }


    // Callback the page content implements. This class calls stop_video before compressing,
    // opening the name overlay or going back, but never calls resume_video.
    public interface Call_fragment {
        void stop_video();

        void resume_video();
    }

    // Builds one MultipleoptionsFragment per video. Because it is a state adapter, pages that move
    // off screen can be destroyed and later rebuilt through getItem.
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;
        /**
         * Shared across calls and holds the fragment created most recently.
         */
        Fragment fragment = null;

        public ViewPagerAdapter(FragmentManager fm, int NumberofTabs) {
            super(fm);
            this.mNumOfTabs = NumberofTabs;


        }

        @Override
        public Fragment getItem(int position) {

            // ViewPager only asks for positions below getCount, so the loop always matches. The
            // result equals newInstance(list, position), which gives each page the full list plus
            // its own index.
            for (int i = 0; i < mNumOfTabs; i++) {
                if (i == position) {
                    fragment = MultipleoptionsFragment.newInstance(final_videos_list, i);
                    break;
                }
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        /**
         * Defers to the base adapter rather than supplying titles of its own.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
    }

}
