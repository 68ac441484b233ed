/*
 * Tracks boot progress as one counter that is capped at 100 as it grows, plus a cancel flag that
 * callers set and poll. Only the last task name is kept; sub-task names are ignored.
 */
package fox.app.startup.splash;

import com.obnozo.framework.facade.engine.IProgressMonitor;

public class ProgressMonitor implements IProgressMonitor {
    private String name;
    private int work;
    private boolean isCanceled = false;

    public ProgressMonitor() {

    }

    @Override
    public void setTaskName(String name) {
        this.name = name;
        worked(0);
    }

    @Override
    public void workSubTask(String name, int work) {
        this.work += work;
        if (this.work >= 100) this.work = 100;
    }

    @Override
    public void worked(int work) {
        // Adds the amount and caps the total, e.g. 90 plus 25 gives 100. Negative amounts lower
        // it.
        this.work += work;
        if (this.work >= 100) this.work = 100;
    }

    @Override
    public void doneSubTask(String name) {

    }

    @Override
    public void done() {

    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public void setCanceled(boolean value) {
        this.isCanceled = value;
    }

    @Override
    public void rollback() {
        // Subtracting the current total brings the counter back to zero.
        this.worked(this.work * -1);
    }
}
