package com.obnozo.framework.facade;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * A module that places its own fragment (guide, advertising) into a container.
 */
public interface IFragmentGo extends IProvider {

    boolean isCanGo();

    void goFragment(FragmentManager fragmentManager, @IdRes int containerId);
}
