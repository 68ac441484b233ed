package com.obnozo.framework.facade.engine;

import android.content.Context;

/**
 * A boot module listed under the fox.boot extension point; created through its no-arg constructor.
 */
public interface IBoot {

    Status start(Context context, IProgressMonitor monitor);

    Status stop(Context context, IProgressMonitor monitor);

    boolean isStarted();
}
