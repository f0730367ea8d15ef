/*
 * Feeds a RecyclerView from two parallel arrays of video file paths and display names, with one
 * row per name. Each bound row shows a Glide-loaded thumbnail taken from the path, plus the name.
 * Tapping a row opens the preview activity with that row's path passed as the "videourl" extra. A
 * static helper formats millisecond durations as minutes and seconds.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.concurrent.TimeUnit;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityVideoCreationPreview;

public class AAEUSOFTWORDS_VideoCreationAdapter extends RecyclerView.Adapter<AAEUSOFTWORDS_VideoCreationAdapter.ItemViewHolder> {
    Context context;
    private String[] filename;
    private String[] filepath;

    /**
     * Paths come before names in the arguments. Row i pairs path i with name i, so the path array
     * must be at least as long as the name array.
     */
    public AAEUSOFTWORDS_VideoCreationAdapter(Context context, String[] mVideoPath, String[] mVideoName) {
        this.context = context;
        this.filename = mVideoName;
        this.filepath = mVideoPath;
    }

    public int getItemCount() {
        // The row count follows the name array only, and a null array throws here.
        return filename.length;
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.aarusoftwords_myfiles_list_layout, parent, false));
    }

    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Caching is turned off both on disk and in memory, so every bind loads the thumbnail
        // afresh from the file path.
        Glide.with(context).load(filepath[position]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.ivVideoThumb);
        holder.tvVideoName.setText(filename[position]);
        holder.fileduration.setText("Duration - ");
        holder.relative_rv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, AAEUSOFTWORDS_ActivityVideoCreationPreview.class);
                // The position captured at bind time picks the path sent to the preview.
                intent.putExtra("videourl", filepath[position]);
                context.startActivity(intent);
            }
        });

    }

    // Formats a duration in milliseconds as mm:ss
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        // Minutes are not wrapped at 60. For example, 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, so "02:05", while 3700000 ms gives "61:40".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView border;
        ImageView ivVideoThumb;
        RelativeLayout imglayout;
        public TextView tvVideoName;
        public TextView fileduration;
        public RelativeLayout relative_rv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivVideoThumb = itemView.findViewById(R.id.img_thumbnail);
            tvVideoName = itemView.findViewById(R.id.tv_videoName);
            fileduration = itemView.findViewById(R.id.fileduration);
            relative_rv = itemView.findViewById(R.id.relative_rv);
        }
    }
}
