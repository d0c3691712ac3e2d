/*
 * Hands out two process-wide executors from one lazily made instance: a fixed pool for heavier
 * background work, and a single-thread executor whose tasks run one at a time in submission order.
 * Neither executor is shut down here.
 */
package com.cg.android.countdownlibrary.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one pool for heavier background work and a single thread for light
 * tasks.
 */
public final class DefaultExecutorSupplier {
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static DefaultExecutorSupplier instance;

    private final ExecutorService backgroundTasks;
    private final ExecutorService lightWeightBackgroundTasks;

    private DefaultExecutorSupplier() {
        // The pool gets at least two threads: one core gives two threads, and eight cores give
        // eight.
        backgroundTasks = Executors.newFixedThreadPool(Math.max(2, NUMBER_OF_CORES));
        lightWeightBackgroundTasks = Executors.newSingleThreadExecutor();
    }

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (instance == null) {
            instance = new DefaultExecutorSupplier();
        }
        return instance;
    }

    public Executor forBackgroundTasks() {
        return backgroundTasks;
    }

    public Executor forLightWeightBackgroundTasks() {
        return lightWeightBackgroundTasks;
    }
}
