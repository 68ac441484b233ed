/*
 * On start, deletes each comma-separated path listed in the environment_clearDirs preference
 * through FileAccessor. It then marks itself started and reports code 0 whatever happened, and
 * stop only returns code 0.
 */
package com.torlario.mobile.engine.environment;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.file.FileAccessor;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;
import fox.core.util.StringUtil;

/**
 * 启动环境准备类
 * <p/>
 * 清除日志目录及一些过期文件目录
 */
public class EnvReady implements IBoot {

    private boolean started = false;

    @Override
    public Status start(Context context, IProgressMonitor monitor) {
        try {
            String clearDirs = ConfigPreference.getInstance().getString("environment_clearDirs", "");
            String dirNames[] = StringUtil.split(clearDirs, ",");
            FileAccessor fa = FileAccessor.getInstance();
            // An exception from any delete ends the loop, so later entries are skipped; it is only
            // logged, and start still succeeds.
            for (int i = 0; i < dirNames.length; i++) {
                String dirName = dirNames[i];
                fa.delete(dirName);
            }
        } catch (Exception e) {
            LogHelper.err(EnvReady.class, e.getMessage());
        }
        started = true;
        return new Status(0);
    }

    @Override
    public Status stop(Context context, IProgressMonitor monitor) {
        // started is left true, so isStarted keeps returning true after stop.
        return new Status(0);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

}
