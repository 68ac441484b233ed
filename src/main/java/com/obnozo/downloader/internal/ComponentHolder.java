package com.obnozo.downloader.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The downloader's defaults: timeouts, and the sequence that orders downloads without a priority.
 */
public class ComponentHolder {

    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private final AtomicInteger sequenceGenerator = new AtomicInteger();

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public AtomicInteger getSequenceGenerator() {
        return sequenceGenerator;
    }

    public int getReadTimeout() {
        return 20000;
    }

    public int getConnectTimeout() {
        return 20000;
    }
}
