/*
 * RecyclerView adapter for the saved-GIF grid. Each row of the list is cast to VideoData, and its
 * path is loaded with Glide into the cell's image. The constructor keeps the caller's list object
 * itself, so changes to it appear after a notify call.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.VideoData;

/**
 * Binds the saved GIFs (VideoData rows holding the path) to grid cells. Taps are handled by the
 * fragment's item touch listener.
 */
public class AAEUSOFTWORDS_GIFListAdapter extends RecyclerView.Adapter<AAEUSOFTWORDS_GIFListAdapter.ItemViewHolder> {
    Context context;
    /**
     * Holds Object rows, and every row must be a VideoData.
     */
    private ArrayList<Object> dataList;

    public AAEUSOFTWORDS_GIFListAdapter(Context context, ArrayList<Object> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public int getItemCount() {
        return dataList.size();
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.aarusoftwords_gif_list_item, parent, false));
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A row that is not a VideoData throws ClassCastException here.
        VideoData videoData = (VideoData) dataList.get(position);
        // Disk and memory caches are skipped, so a file rewritten at the same path is decoded
        // again instead of showing a stale frame.
        Glide.with(context).load(videoData.getVideoPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.img_gif);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_gif;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img_gif = itemView.findViewById(R.id.img_gif);
        }
    }
}
