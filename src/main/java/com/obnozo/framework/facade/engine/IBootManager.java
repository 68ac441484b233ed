/*
 * ARouter service that loads the boot modules under a progress monitor and returns their Status
 * results.
 */
package com.obnozo.framework.facade.engine;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IBootManager extends IProvider {

    Status[] load(Context context, IProgressMonitor monitor);

    void clearReleasedFlag();
}
