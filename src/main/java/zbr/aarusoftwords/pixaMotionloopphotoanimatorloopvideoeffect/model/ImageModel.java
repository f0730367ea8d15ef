/*
 * Plain holder for one overlay entry: a numeric id, a name and a path string, each read and
 * written through its getter and setter with no checks.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model;

/**
 * An entry of the editor's overlay list.
 */
public class ImageModel {
    private long id;
    private String imageName;
    private String imagePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
