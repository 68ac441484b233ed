package fox.core.ext.audio.play.entity;

/**
 * What a playback reports to the page: total length and size of the fragments, the position
 * reached and the player state.
 */
public class PlayerData {

    private long totalTime;
    private long totalSize;
    private long seek;
    private int state;

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setSeek(long seek) {
        this.seek = seek;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
