/*
 * Progress sink for boot work: task and subtask names, work units, a cancellation flag and
 * rollback.
 */
package com.obnozo.framework.facade.engine;

public interface IProgressMonitor {

    void setTaskName(String name);

    void workSubTask(String name, int work);

    void worked(int work);

    void doneSubTask(String name);

    void done();

    boolean isCanceled();

    void setCanceled(boolean value);

    void rollback();
}
