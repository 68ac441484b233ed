/*
 * Event-tracking service looked up through ARouter, taking event data and a send-now flag.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IEventTrack extends IProvider {

    void track(String eventData, boolean sendNow);
}
