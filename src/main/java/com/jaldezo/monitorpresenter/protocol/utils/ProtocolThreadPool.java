package com.jaldezo.monitorpresenter.protocol.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for the protocol layer's task runner and timeout watchers.
 */
public class ProtocolThreadPool {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static ExecutorService getInstance() {
        return POOL;
    }
}
