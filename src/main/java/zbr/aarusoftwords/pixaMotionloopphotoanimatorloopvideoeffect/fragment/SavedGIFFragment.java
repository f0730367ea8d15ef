/*
 * Lists saved GIF files in a two-column grid and opens a preview screen when one is tapped.
 * onCreateView and the static Refresh share static fields: each clears dataClassArrayList, walks
 * AAEUSOFTWORDS_ActivitySaved.destination_gif for .gif files, wraps each path in a VideoData
 * through AddData, then either sets a new adapter over that list or shows the empty-state view.
 * Refresh reuses the views stored by onCreateView, so it can only run after the view has been
 * created.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityGiFCreationPreview;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivitySaved;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.adapter.AAEUSOFTWORDS_GIFListAdapter;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.VideoData;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils.AAEUSOFTWORDS_RecyclerItemClickListener;

public class SavedGIFFragment extends Fragment {

    /**
     * These fields are static so Refresh, which has no instance, can rebuild the grid; they hold
     * whatever the most recent onCreateView stored.
     */
    static AAEUSOFTWORDS_GIFListAdapter mRecyclerViewAdapter;
    public static Context context;
    /**
     * Shared backing list for the adapter and the click listener; positions in the grid index
     * straight into it.
     */
    static ArrayList<Object> dataClassArrayList = new ArrayList<>();
    static RecyclerView rv_my_files;
    static List<File> gif_list = new ArrayList<>();
    private static View txt_empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aarusoftwords_gif_saved_fragment, container, false);
        context = getActivity();

        rv_my_files = rootView.findViewById(R.id.rv_my_files);
        txt_empty = rootView.findViewById(R.id.txt_empty);


        // Two columns, so six GIFs fill three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_my_files.setHasFixedSize(true);
        rv_my_files.setLayoutManager(gridLayoutManager);
        // Cleared first because the list is static and would otherwise keep entries from an
        // earlier onCreateView, showing each GIF twice.
        dataClassArrayList.clear();
        gif_list = getListFiles(AAEUSOFTWORDS_ActivitySaved.destination_gif);
        for (int i = 0; i < gif_list.size(); i++) {
            AddData(gif_list.get(i).getPath());
        }

        // The adapter is only created when at least one GIF was found; with none, the empty-state
        // view is shown and no adapter is set.
        if (dataClassArrayList.size() > 0) {
            txt_empty.setVisibility(View.GONE);
            mRecyclerViewAdapter = new AAEUSOFTWORDS_GIFListAdapter(getActivity(), dataClassArrayList);
            rv_my_files.setAdapter(mRecyclerViewAdapter);
        } else {
            txt_empty.setVisibility(View.VISIBLE);
        }

        // Tap and long-press are delivered through the touch listener rather than through the
        // adapter, with the adapter position passed in.
        rv_my_files.addOnItemTouchListener(new AAEUSOFTWORDS_RecyclerItemClickListener(getActivity(), rv_my_files, new AAEUSOFTWORDS_RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The cast holds because AddData only ever puts VideoData into this list.
                VideoData videoData = (VideoData) dataClassArrayList.get(position);
                Intent gifCreation = new Intent(getActivity(), AAEUSOFTWORDS_ActivityGiFCreationPreview.class);
                // The preview screen reads the file path from the gif_path extra.
                gifCreation.putExtra("gif_path", videoData.getVideoPath());
                startActivity(gifCreation);

            }

            @Override
            public void onItemLongClick(View view, int position) {
                VideoData videoData = (VideoData) dataClassArrayList.get(position);


            }
        }));

        return rootView;
    }

    /**
     * Same rebuild as onCreateView, but using the stored rv_my_files and txt_empty, and the passed
     * context for the adapter.
     */
    public static void Refresh(Context context) {
        dataClassArrayList.clear();
        gif_list = getListFiles(AAEUSOFTWORDS_ActivitySaved.destination_gif);
        for (int i = 0; i < gif_list.size(); i++) {
            AddData(gif_list.get(i).getPath());
        }

        // A fresh adapter is created on each refresh that finds GIFs, replacing the one currently
        // attached.
        if (dataClassArrayList.size() > 0) {
            txt_empty.setVisibility(View.GONE);
            mRecyclerViewAdapter = new AAEUSOFTWORDS_GIFListAdapter(context, dataClassArrayList);
            rv_my_files.setAdapter(mRecyclerViewAdapter);
        } else {
            txt_empty.setVisibility(View.VISIBLE);
            // The old adapter shares the list that was just emptied.
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The path is passed to the constructor and also set again through setVideoPath, so
     * getVideoPath returns it for the click handler.
     */
    private static void AddData(String path) {

        VideoData videoData = new VideoData(path);
        videoData.setVideoPath(path);
        dataClassArrayList.add(videoData);
    }

    // Walks the directory tree and collects every .gif file
    private static List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        // A FIFO queue makes the walk breadth-first: files in the top folder come before those in
        // subfolders, since directory contents are appended to the back.
        Queue<File> files = new LinkedList<>();
        files.addAll(Arrays.asList(parentDir.listFiles()));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (file.isDirectory()) {
                files.addAll(Arrays.asList(file.listFiles()));
            } else if (file.getName().endsWith(".gif")) {
                inFiles.add(file);
            }
        }


        return inFiles;
    }

}
