/*
 * Shows saved videos in a vertical list. onCreateView builds the list straight from the files in
 * the Motion On Photo/Video folder on external storage, in reverse of listFiles order, while the
 * static Refresh rebuilds it from a MediaStore query run by loadCursordata on a background task.
 * Both paths share static fields, so Refresh relies on the activity, views and dialog stored by
 * onCreateView. The progress dialog is shown before the query and dismissed once the list has been
 * rebuilt.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.adapter.AAEUSOFTWORDS_VideoCreationAdapter;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.VideoData;

public class SavedVideoFragment extends Fragment {
    /**
     * Static so that Refresh and the static loadCursordata task can reach the activity, views,
     * dialog and list set up by the last onCreateView.
     */
    public static Activity activity;
    public static Context context;
    static AAEUSOFTWORDS_VideoCreationAdapter mVideoListAdapter;
    static ProgressDialog progressDialog;
    static ArrayList<Object> video_data_list = new ArrayList<>();
    static RecyclerView rv_vid_list;
    static TextView txt_empty;
    GridView img_gridview;
    String externalpath;
    private File[] listFile;
    /**
     * Starts as an empty array so the length check below is false when the folder is missing and
     * the loop never runs.
     */
    private String[] FilePathStrings = new String[0];
    private String[] FileNameStrings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aarusoftwords_video_saved_fragment, container, false);

        externalpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Motion On Photo/Video/";
        File f = new File(externalpath);
        // Creates the folder and any parents if absent; when it already exists nothing changes.
        f.mkdirs();

        context = getActivity();
        activity = getActivity();
        rv_vid_list = rootView.findViewById(R.id.rv_my_files);
        txt_empty = rootView.findViewById(R.id.txt_empty);

        // Built here but shown only by loadCursordata, so Refresh needs onCreateView to have run
        // first.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage("Getting video list...");
        rv_vid_list.setHasFixedSize(true);
        rv_vid_list.setLayoutManager(new LinearLayoutManager(context));
        video_data_list.clear();


        if (f.isDirectory()) {

            listFile = f.listFiles();
            // listFiles gives null when the folder cannot be read.
            if (listFile == null) {
                listFile = new File[0];
            }

            // Paths and names are kept in two parallel arrays; index i in both refers to the same
            // file.
            FilePathStrings = new String[listFile.length];
            FileNameStrings = new String[listFile.length];

            for (int i = 0; i < listFile.length; i++) {

                FilePathStrings[i] = listFile[i].getAbsolutePath();
                FileNameStrings[i] = listFile[i].getName();
            }

            // Arrays.asList is backed by the array, so reversing the list reverses FilePathStrings
            // in place; for example a, b, c becomes c, b, a. Both arrays are reversed, so names
            // stay aligned with paths.
            List<String> fileList = Arrays.asList(FilePathStrings);
            Collections.reverse(fileList);
            List<String> fileList1 = Arrays.asList(FileNameStrings);
            Collections.reverse(fileList1);


        } else {
            Toast.makeText(context, "no data   ", Toast.LENGTH_SHORT).show();
        }

        // Zero when the folder is missing, unreadable or empty; in that case only a toast appears
        // and no adapter is set.
        if (FilePathStrings.length != 0) {

            mVideoListAdapter = new AAEUSOFTWORDS_VideoCreationAdapter(activity, FilePathStrings, FileNameStrings);
            rv_vid_list.setAdapter(mVideoListAdapter);
            if (mVideoListAdapter.getItemCount() > 0) {
                txt_empty.setVisibility(View.GONE);
            } else {
                txt_empty.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(context, "no data", Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * Clears the shared list and starts the query task; the list is filled again in the background
     * and shown in onPostExecute.
     */
    public static void Refresh(Context cnt) {
        video_data_list.clear();
        new loadCursordata().execute();
    }

    /**
     * Fills video_data_list from MediaStore and returns true whenever the query returned rows,
     * even if every row was then dropped for having zero duration.
     */
    static boolean getVideoList() {
        if (video_data_list.size() > 0) {
            video_data_list.clear();
        }


        Cursor cursor;

        String[] proj = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA };


        // The LIKE pattern matches any video whose file path contains Motion On Photo anywhere,
        // and the rows come newest id first.
        cursor = activity.managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%Motion On Photo%"}, " _id DESC");

        int count = cursor.getCount();

        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {

                VideoData videoItem = new VideoData();

                videoItem.videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                videoItem.videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                videoItem.videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                videoItem.thvideoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                videoItem.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                // Rows with a zero duration are skipped, so the list can hold fewer items than
                // count.
                if (videoItem.duration != 0) {
                    video_data_list.add(videoItem);
                }
                // Must advance once per row; the loop count comes from getCount, so it reads every
                // row exactly once.
                cursor.moveToNext();
            }

            return true;
        }
        return false;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the dialog and views are only touched on the UI thread.
     */
    static class loadCursordata extends AsyncTask<Void, Void, Boolean> {


        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return getVideoList();
        }

        /**
         * Rebuilds the list from video_data_list. When the query found no rows, a list already
         * shown is emptied and none is built otherwise. The dialog is always dismissed.
         */
        @Override
        public void onPostExecute(Boolean result) {

            // Example: the query returns three rows, all with zero duration, so result is true but
            // the list is empty; the arrays get length zero and the empty-state view is shown.
            if (result || mVideoListAdapter != null) {
                String[] paths = new String[video_data_list.size()];
                String[] names = new String[video_data_list.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = ((VideoData) video_data_list.get(i)).videoPath;
                    names[i] = ((VideoData) video_data_list.get(i)).videoName;
                }
                mVideoListAdapter = new AAEUSOFTWORDS_VideoCreationAdapter(activity, paths, names);
                rv_vid_list.setAdapter(mVideoListAdapter);
                if (mVideoListAdapter.getItemCount() > 0) {
                    txt_empty.setVisibility(View.GONE);
                } else {
                    txt_empty.setVisibility(View.VISIBLE);
                }
            }
            // Runs on every path through this method, so the dialog closes even when no list is
            // built.
            progressDialog.cancel();
        }
    }

}
