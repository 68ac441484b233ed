/*
 * Implements IProgressMonitor with methods that do nothing, and isCanceled always returns false. A
 * caller given this monitor reports progress nowhere and is never told to cancel.
 */
package com.torlario.mobile.engine.boot;

import com.obnozo.framework.facade.engine.IProgressMonitor;

/**
 * 进度监视器的默认实现
 */

public class NullProgressMonitor implements IProgressMonitor {

    @Override
    public void done() {
    }

    @Override
    public void worked(int work) {
    }

    @Override
    public void setTaskName(String name) {

    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void setCanceled(boolean value) {

    }

    @Override
    public void rollback() {

    }

    @Override
    public void workSubTask(String name, int work) {

    }

    @Override
    public void doneSubTask(String name) {

    }

}
