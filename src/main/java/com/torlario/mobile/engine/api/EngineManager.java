/*
 * Exposes the engine's boot entry points under an ARouter route, so the framework can reach them
 * through the IBootManager interface. load passes straight to BootManager and clearReleasedFlag to
 * VersionRelease, while init does nothing.
 */
package com.torlario.mobile.engine.api;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;
import com.torlario.mobile.engine.boot.BootManager;
import com.torlario.mobile.engine.version.VersionRelease;

/**
 * 启动管理
 */
@Route(path = "/obnozo_engine/BootManager")
public class EngineManager implements IBootManager {

    @Override
    public Status[] load(Context context, IProgressMonitor monitor) {
        // Returns what BootManager.load returns. That is one status per started module, a single
        // status when loading ends early, or an empty array when nothing is registered.
        return BootManager.load(context, monitor);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void clearReleasedFlag() {
        VersionRelease.clearReleasedFlag();
    }

}
