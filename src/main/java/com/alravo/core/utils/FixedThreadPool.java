/*
 * Wraps a fixed-size executor whose threads come from PoolThreadFactory; execute logs and swallows
 * any exception from submitting a task.
 */
package com.alravo.core.utils;

import com.alravo.core.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

public final class FixedThreadPool {

    public final ExecutorService executor;

    public static final ExecutorCreatorProvider provider = new ExecutorCreatorProvider();
    public static final Function0 creator = FixedThreadPoolCreator.INSTANCE;


    public FixedThreadPool() {
        // The size is twice the processor count minus one, with a floor of 5. For example, 2 cores
        // give 3, raised to 5, and 8 cores give 15.
        int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 - 1;
        if (corePoolSize < 5) {
            corePoolSize = 5;
        }

        Logger.info("Create FixedThreadPool with corePoolSize " + corePoolSize);
        this.executor = Executors.newFixedThreadPool(corePoolSize, new PoolThreadFactory());
    }

    /**
     * Failures at submission, such as rejection after shutdown, are printed and not propagated.
     * Exceptions thrown inside the task itself do not reach this catch.
     */
    public final void execute(Runnable command) {
        try {
            this.executor.execute(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
