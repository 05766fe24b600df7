/* Stand-in for the goolink SDK's shared thread pool. */
package com.goolink.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "goolink-pool");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService getInstance() {
        return POOL;
    }
}
