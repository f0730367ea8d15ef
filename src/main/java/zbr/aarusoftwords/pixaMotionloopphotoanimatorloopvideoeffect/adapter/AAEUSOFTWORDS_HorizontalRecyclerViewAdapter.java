/*
 * Adapter for the editor's overlay strip. Each ImageModel shows its thumbnail and name. A tap
 * writes the choice to the "MyPref" preferences and drives the editor's static video_player. The
 * selection lives only in those preferences and the player, not in the adapter, so rebinding a
 * cell does not change it.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.adapter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityEditor;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.ImageModel;

/**
 * The editor's overlay strip. "none" clears the overlay; any other row stores its video for the
 * save task and shows it looping in the editor's video_player.
 */
public class AAEUSOFTWORDS_HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<AAEUSOFTWORDS_HorizontalRecyclerViewAdapter.ItemViewHolder> {
    private ArrayList<ImageModel> dataList;
    /**
     * Glide is given the application rather than an activity, so its loads are not tied to a
     * screen's lifecycle.
     */
    private Application application;
    private SharedPreferences pref;

    public AAEUSOFTWORDS_HorizontalRecyclerViewAdapter(ArrayList<ImageModel> dataList, Application application) {
        this.dataList = dataList;
        this.application = application;
        pref = application.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public int getItemCount() {
        return dataList.size();
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.aarusoftwords_horizontal_list_item, parent, false));
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ImageModel imageModel = dataList.get(position);
        Glide.with(application).load(imageModel.getImagePath()).into(holder.img_overlay);
        holder.txt_overlay_name.setText(imageModel.getImageName());
        // The listener is set again on every bind and captures the final imageModel, so a recycled
        // cell acts for the row it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is by exact name. Only a row named "none" clears the overlay; every
                // other row is treated as a video.
                if (imageModel.getImageName().equals("none")) {
                    // The old OverlayVideoPath is left in place; IsOverlayApplied alone switches
                    // it off.
                    pref.edit().putBoolean("IsOverlayApplied", false).apply();
                    AAEUSOFTWORDS_ActivityEditor.video_player.onPause();
                    AAEUSOFTWORDS_ActivityEditor.video_player.setVisibility(View.GONE);
                } else {
                    // Both keys go in one edit, so they are applied together.
                    pref.edit().putBoolean("IsOverlayApplied", true)
                            .putString("OverlayVideoPath", imageModel.getImagePath()).apply();
                    // The row's image path is also the video source, so the thumbnail and the
                    // overlay load from the same path.
                    AAEUSOFTWORDS_ActivityEditor.video_player.setVideoByUrl(imageModel.getImagePath());
                    AAEUSOFTWORDS_ActivityEditor.video_player.setVisibility(View.VISIBLE);
                    AAEUSOFTWORDS_ActivityEditor.video_player.start();
                }
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_overlay;
        TextView txt_overlay_name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            img_overlay = itemView.findViewById(R.id.img_overlay);
            txt_overlay_name = itemView.findViewById(R.id.txt_overlay_name);
        }
    }
}
