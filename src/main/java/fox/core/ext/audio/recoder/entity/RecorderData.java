package fox.core.ext.audio.recoder.entity;

import java.util.ArrayList;

/**
 * A recording task as stored and reported: totals over its fragments, its state, the fragment
 * saved last and all fragments in order.
 */
public class RecorderData {

    private String taskId;
    private long totalTime;
    private long totalSize;
    private int state;
    private RecorderFragment lastFragment;
    private ArrayList<RecorderFragment> fragments;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLastFragment(RecorderFragment lastFragment) {
        this.lastFragment = lastFragment;
    }

    public ArrayList<RecorderFragment> getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList<RecorderFragment> fragments) {
        this.fragments = fragments;
    }
}
