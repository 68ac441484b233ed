package fox.core.ext.audio.recoder.entity;

/**
 * One saved piece of a recording: its place in the recording, file type, size in bytes, absolute
 * path and length in milliseconds.
 */
public class RecorderFragment {

    private int index;
    private String extension;
    private long size;
    private String path;
    private long duration;

    public RecorderFragment(int index, String extension, long size, String path, long duration) {
        this.index = index;
        this.extension = extension;
        this.size = size;
        this.path = path;
        this.duration = duration;
    }
}
