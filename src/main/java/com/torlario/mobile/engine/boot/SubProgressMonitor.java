/*
 * Forwards a child task's progress to a parent monitor as a share of it. worked scales units by
 * share/100 and reports them through the parent's workSubTask under the last task name, while done
 * reports the full share.
 */
package com.torlario.mobile.engine.boot;

import com.obnozo.framework.facade.engine.IProgressMonitor;

/**
 * 任务进度具体实现
 *
 */
public class SubProgressMonitor implements IProgressMonitor {
    private IProgressMonitor progressMonitor;
    private double scale;
    private int totalWork;
    private int subWork;
    private String name;

    public SubProgressMonitor(final IProgressMonitor progressMonitor, final int work) {
        this.progressMonitor = progressMonitor;
        // A share of 33 gives a scale of 0.33, so worked(50) forwards 16.
        this.scale = work / 100d;
        this.subWork = work;
    }

    @Override
    public void setTaskName(String name) {
        this.name = name;
        progressMonitor.setTaskName(name);
    }

    @Override
    public void workSubTask(String name, int work) {

    }

    @Override
    public void doneSubTask(String name) {

    }

    public void worked(int work) {
        totalWork += work;
        work = (int) (work * scale);
        progressMonitor.workSubTask(this.name, work);
    }

    public void done() {
        progressMonitor.workSubTask(this.name, subWork);
    }

    public boolean isCanceled() {
        return progressMonitor.isCanceled();
    }

    public void setCanceled(boolean value) {
        progressMonitor.setCanceled(value);
    }

    public void rollback() {
        // Passing the negated total also brings totalWork back to 0.
        worked(totalWork * -1);
    }
}
