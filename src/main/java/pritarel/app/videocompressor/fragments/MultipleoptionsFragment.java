/*
 * One page of the several-videos pager. It previews the video at its own index in the shared list,
 * and a tap on the page plays or pauses it. The page that becomes visible registers itself with
 * MultipleOptionsActivity as its Call_fragment, so the activity can call stop_video on it. The
 * play icon is shown whenever the video is paused or finished.
 */
package pritarel.app.videocompressor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.activities.MultipleOptionsActivity;

/**
 * One page of the several-videos screen: a preview of one video; a tap plays or pauses it. The
 * page on screen registers itself with the activity, which pauses it through Call_fragment.
 */
public class MultipleoptionsFragment extends Fragment implements MultipleOptionsActivity.Call_fragment {

    VideoView video_view_multiple;
    ImageView iv_play_icon_multiple;

    /**
     * Every page receives the whole list plus its index, and picks its own path in onCreateView.
     */
    public static MultipleoptionsFragment newInstance(ArrayList<String> videos, int position) {
        MultipleoptionsFragment fragment = new MultipleoptionsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("videos", videos);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // There are two registration paths because getActivity() is null in setUserVisibleHint
        // before attach. The host must be a MultipleOptionsActivity, or the cast throws
        // ClassCastException.
        if (getUserVisibleHint()) {
            ((MultipleOptionsActivity) context).setOnDataListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            ((MultipleOptionsActivity) getActivity()).setOnDataListener(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multipleoptions, container, false);
        video_view_multiple = view.findViewById(R.id.video_view_multiple);
        iv_play_icon_multiple = view.findViewById(R.id.iv_play_icon_multiple);

        ArrayList<String> videos = getArguments().getStringArrayList("videos");
        video_view_multiple.setVideoPath(videos.get(getArguments().getInt("position")));
        // The view is positioned at 1 ms but not started, so playback begins only on a tap.
        video_view_multiple.seekTo(1);
        // At the end of the video the page returns to its paused state with the play icon showing.
        video_view_multiple.setOnCompletionListener(mp -> stop_video());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_view_multiple.isPlaying()) {
                    stop_video();
                } else {
                    resume_video();
                }
            }
        });
        return view;
    }

    @Override
    public void stop_video() {
        // The guard lets the activity call stop_video on a page that registered before
        // onCreateView created its views.
        if (video_view_multiple != null) {
            video_view_multiple.pause();
            iv_play_icon_multiple.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resume_video() {
        video_view_multiple.start();
        iv_play_icon_multiple.setVisibility(View.GONE);
    }
}
