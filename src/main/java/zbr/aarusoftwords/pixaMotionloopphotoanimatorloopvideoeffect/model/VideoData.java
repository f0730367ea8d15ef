/*
 * Holds a video's details in public fields: name, path, id, URI, duration, a display name with an
 * int thumbnail, and a bitmap. Each constructor fills a different subset and leaves the rest at
 * Java defaults (null or zero).
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class VideoData {
    public String videoName;
    public String videoPath;
    public long videoId;
    public Uri videouri;
    public String thvideoPath;
    //for more property you can add more data.
    public long duration;
    public String mName;
    public int mThumb;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
    /**
     * Path-only form, so the name, thumbnail and other fields stay unset.
     */
    public VideoData(String path){
        videoPath = path;
    }
    public VideoData(){

    }
    /**
     * Sets only the display name and thumbnail, so videoPath stays null.
     */
    public VideoData(String name, int thumb) {
        mName = name;
        mThumb = thumb;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public int getmThumb() {
        return mThumb;
    }

    public void setmThumb(int thumb) {
        mThumb = thumb;
    }

    public Bitmap bmp;

}
