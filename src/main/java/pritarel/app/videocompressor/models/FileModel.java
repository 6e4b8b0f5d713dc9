package pritarel.app.videocompressor.models;

import java.io.File;

/**
 * One video of My creations: the file, its duration text and its last-modified time.
 */
public class FileModel {
    private final File file;
    private final String duration;
    private final long last_modify;

    public FileModel(File file, String duration) {
        this.file = file;
        this.duration = duration;
        this.last_modify = file.lastModified();
    }

    public File getFile() {
        return file;
    }

    public String getDuration() {
        return duration;
    }

    public long getLast_modify() {
        return last_modify;
    }
}
