/*
 * On start, marks itself started and runs VersionRelease's asset extraction under a 20-unit share
 * of the given monitor. stop clears the started flag, and each isStarted call writes a log line.
 */
package com.torlario.mobile.engine.version;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;
import com.torlario.mobile.engine.boot.SubProgressMonitor;

import fox.core.util.LogHelper;

/**
 * 资源
 */
public class VersionManager implements IBoot {

    private Class TAG = VersionManager.class;

    private boolean started = false;

    @Override
    public Status start(Context context, IProgressMonitor monitor) {
        LogHelper.info(TAG, "start Upgrade Manager.");
        // started is set before extraction, and start returns code 0 whatever release returns, so
        // a failed extraction does not end BootManager's loading.
        started = true;
        SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 20);
        VersionRelease upgradeMan = VersionRelease.getInstance();
        upgradeMan.release(subMonitor);
        return new Status(0);
    }

    @Override
    public Status stop(Context context, IProgressMonitor monitor) {
        LogHelper.info(TAG, "stop Upgrade Manager.");
        started = false;
        return new Status(0);
    }

    @Override
    public boolean isStarted() {
        LogHelper.info(TAG, "isStarted Upgrade Manager.");
        return started;
    }
}
