package sdcard.file.app2sd.app.move.com.movefilesdcard.new_version.object;

/**
 * One card of AdapterFile: a file category with its name, size text, a progress value with its
 * label, and a drawable id for the picture.
 */
public class TabFiles {
    private String name;
    private String size;
    private String txtProgress;
    private int progress;
    private int ivPhoto;

    public TabFiles(String name, String size, String txtProgress, int progress, int ivPhoto) {
        this.name = name;
        this.size = size;
        this.txtProgress = txtProgress;
        this.progress = progress;
        this.ivPhoto = ivPhoto;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getTxtProgress() {
        return txtProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getIvPhoto() {
        return ivPhoto;
    }
}
