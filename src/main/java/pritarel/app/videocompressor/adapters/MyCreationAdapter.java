/*
 * Grid adapter for My creations. The selection is a static list of absolute paths shared with
 * MyCreationActivity, and the adapter updates that screen's count label, select-all icon and
 * action bar through static methods. Each bind marks selected cells, loads a thumbnail frame
 * synchronously and wires tap, long press and share. An empty selection list means normal mode,
 * where a tap opens the video through the VideoSelectClick listener.
 */
package pritarel.app.videocompressor.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import pritarel.app.videocompressor.R;
import pritarel.app.videocompressor.activities.MyCreationActivity;
import pritarel.app.videocompressor.interfaces.VideoSelectClick;
import pritarel.app.videocompressor.models.FileModel;

/**
 * The grid of My creations. A long press starts selection; while anything is selected a tap
 * toggles an item, otherwise it opens the video through the listener.
 */
public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.ViewHolder> {

    /**
     * Being static, the list outlives any single adapter and is read directly by the activity.
     * Whether it is empty decides whether taps open videos or toggle selection.
     */
    public static ArrayList<String> delete_compressed_videos_list = new ArrayList<>();

    private final Context context;
    private final ArrayList<FileModel> files;
    /**
     * Not used by the adapter itself; it is passed unchanged to the listener on every open.
     */
    private final int activefile;
    private final int item_size;
    private VideoSelectClick videoSelectClick;

    public MyCreationAdapter(Context context, ArrayList<FileModel> files, int activefile, int width, int height) {
        this.context = context;
        this.files = files;
        this.activefile = activefile;
        // Cells are square-ish at half the given width, for example a width of 1080 gives a cell
        // height of 540.
        this.item_size = width / 2;
    }

    public void SetOnVideoClickListener(VideoSelectClick videoSelectClick) {
        this.videoSelectClick = videoSelectClick;
    }

    /**
     * Rebuilds the selection from every file, so the count equals files.size() and
     * show_selection_count sets the checked select-all icon.
     */
    public void select_all() {
        delete_compressed_videos_list.clear();
        for (FileModel file : files) {
            delete_compressed_videos_list.add(file.getFile().getAbsolutePath());
        }
        show_selection_count();
        notifyDataSetChanged();
    }

    /**
     * Only clears the list and redraws the cells. The count label and action bar are left for the
     * caller to update.
     */
    public void unselect_all() {
        delete_compressed_videos_list.clear();
        notifyDataSetChanged();
    }

    private void show_selection_count() {
        MyCreationActivity.tv_video_count_compressed.setText(String.valueOf(delete_compressed_videos_list.size()));
        // The select-all icon is checked only when every file is selected, compared by list size.
        if (delete_compressed_videos_list.size() == files.size()) {
            MyCreationActivity.set_action_bar_icon();
        } else {
            MyCreationActivity.set_action_bar_icon_uncheck();
        }
    }

    /**
     * Adding or removing the path flips the item's mark. When the selection becomes empty, the
     * action bar is hidden and the count is not refreshed. Otherwise the action bar is shown with
     * the new count. Only this item is redrawn.
     */
    private void toggle(int position) {
        String path = files.get(position).getFile().getAbsolutePath();
        if (delete_compressed_videos_list.contains(path)) {
            delete_compressed_videos_list.remove(path);
        } else {
            delete_compressed_videos_list.add(path);
        }
        if (delete_compressed_videos_list.isEmpty()) {
            MyCreationActivity.hide_on_action_bar();
        } else {
            MyCreationActivity.show_view_on_actionbar();
            show_selection_count();
        }
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mycreation, parent, false);
        // The height is set on the inflated layout params before the holder exists, so every cell
        // uses item_size.
        view.getLayoutParams().height = item_size;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = files.get(position).getFile();
        holder.tv_duration.setText(files.get(position).getDuration());
        holder.iv_select.setVisibility(delete_compressed_videos_list.contains(file.getAbsolutePath()) ? View.VISIBLE : View.GONE);
        // The frame is read on the calling thread for every bind. Any failure, such as an
        // unreadable file, leaves the thumbnail empty instead of crashing.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            holder.iv_thumbnail.setImageBitmap(retriever.getFrameAtTime());
        } catch (Exception e) {
            holder.iv_thumbnail.setImageBitmap(null);
        }

        // The listeners are recreated on each bind and capture this file. The position is looked
        // up at click time through getAdapterPosition.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete_compressed_videos_list.isEmpty()) {
                    // The listener must have been set through SetOnVideoClickListener before any
                    // tap in normal mode, otherwise this throws NullPointerException.
                    videoSelectClick.onVideoSelectclick(holder.getAdapterPosition(), Uri.fromFile(file), activefile);
                } else {
                    toggle(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only ever adds to the selection and does nothing on an item that is
                // already selected. Returning true consumes the press, so no tap follows it.
                if (!delete_compressed_videos_list.contains(file.getAbsolutePath())) {
                    toggle(holder.getAdapterPosition());
                }
                return true;
            }
        });
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // The authority is the package name plus ".provider". getUriForFile throws
                // IllegalArgumentException if no provider with that authority covers this file's
                // location.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Set before the chooser opens, so MyCreationActivity can tell that it is being
                // left for sharing.
                MyCreationActivity.is_share_clicked = true;
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail, iv_select;
        TextView tv_duration, tv_share;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            iv_select = itemView.findViewById(R.id.iv_select);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_share = itemView.findViewById(R.id.tv_share);
        }
    }
}
