/*
 * Progress monitor for the boot engine: it keeps a running work total capped at 100 and a cancel
 * flag set from outside, while the done callbacks do nothing.
 */
package cn.com.torlario.yuoa;

import com.obnozo.framework.facade.engine.IProgressMonitor;

public class ProgressMonitor implements IProgressMonitor {
    private String name;

    private int work;
    private boolean isCanceled=false;

    public void setTaskName(String name) {
        this.name = name;
        worked(0);
    }

    public void worked(int amount) {
        this.work=this.work+amount;
        if(this.work>=100)
        {
            this.work=100;
        }
    }

    public boolean isCanceled() {

        return this.isCanceled;
    }

    public void setCanceled(boolean isCanceled) {
        this.isCanceled =isCanceled;
    }

    public void rollback() {
        // Adds the negative of the total, e.g. work 60 becomes 0; only the upper bound is clamped.
        worked(work*-1);// 重置为0
    }

    public void workSubTask(String name, int amount) {
        this.work=this.work+amount;
        if(this.work>=100)
        {
            this.work=100;
        }
    }

    public void done() {

    }

    public void doneSubTask(String name) {
    }


}
