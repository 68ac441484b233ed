package com.obnozo.trace;

import fox.core.threadpool.YuExecutors;

import java.util.List;

/**
 * Reads the kept events; at start-up it sends the ones that earlier runs could not.
 */
class EventReader {

    private static final String TAG = "EventReader";

    static void start() {
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventSender.sendEvents(readEvent());
            }
        }, TAG);
    }

    static List<Event> readEvent() {
        return EventDbDao.getInstance().query();
    }
}
