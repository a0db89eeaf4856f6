/*
 * Queues background work on one static cached pool, which reuses idle threads and creates new ones
 * when all are busy.
 */
package com.mellevia.sdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on one shared pool.
 */
public class ExeOperator {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runOnThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
