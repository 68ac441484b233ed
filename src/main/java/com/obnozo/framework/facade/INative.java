package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

/**
 * A page module reached through ARouter: the action and its parameters from the page, the answer
 * through the callback.
 */
public interface INative extends IProvider {

    void call(String action, String params, ICallback callback) throws YUParamsException;
}
