/*
 * Lets a plugin obtain timers, thread pools and scheduled executors through its context. The
 * overloads follow the java.util.Timer constructors and the java.util.concurrent.Executors factory
 * methods, with the same parameters: daemon flag, thread name, pool size and ThreadFactory. Two
 * methods wrap an existing executor, and executeRecoverable runs a RecoverableTask.
 */
package com.fr.plugin.context.hotdeploy;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Timers, executors and tasks a plugin creates through its context.
 */
public interface HotDeployToolKit {

    Timer newTimer();

    Timer newTimer(boolean isDaemon);

    Timer newTimer(String name);

    Timer newTimer(String name, boolean isDaemon);

    /**
     * threads is the fixed pool size; the ThreadFactory overloads let the caller decide how each
     * worker thread is created.
     */
    ExecutorService newFixedThreadPool(int threads);

    ExecutorService newFixedThreadPool(int threads, ThreadFactory factory);

    ExecutorService newSingleThreadExecutor();

    ExecutorService newSingleThreadExecutor(ThreadFactory factory);

    ExecutorService newCachedThreadPool();

    ExecutorService newCachedThreadPool(ThreadFactory factory);

    ScheduledExecutorService newSingleThreadScheduledExecutor();

    ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory factory);

    ScheduledExecutorService newScheduledThreadPool(int threads);

    ScheduledExecutorService newScheduledThreadPool(int threads, ThreadFactory factory);

    ExecutorService unconfigurableExecutorService(ExecutorService executor);

    ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor);

    void executeRecoverable(RecoverableTask task);
}
