/*
 * Gives plugins JDK timers and executors through factory methods. Each new object passes through a
 * private hook that currently returns it unchanged. Scheduled executors pass through both the
 * scheduled hook and the plain executor hook. Creation methods are synchronized on the instance,
 * so hook calls never overlap. Recoverable tasks run directly on the calling thread.
 */
package com.fr.plugin.context;

import com.fr.plugin.context.hotdeploy.RecoverableTask;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Plugin context implementation. Timers and executors created here pass through
 * the newXxxCreated hooks so they can be handled in one place.
 */
class PluginContextImpl implements PluginContext {

    /**
     * Every Timer factory funnels through here, so handling of new timers can live in this one
     * place.
     */
    private Timer newTimerCreated(Timer timer) {
        return timer;
    }

    private ExecutorService newExecutorCreated(ExecutorService executor) {
        return executor;
    }

    private ScheduledExecutorService newScheduledExecutorCreated(ScheduledExecutorService executor) {
        // The scheduled executor also goes through the general executor hook; that call's return
        // value is ignored.
        newExecutorCreated(executor);
        return executor;
    }

    /**
     * These Timer overloads mirror java.util.Timer's constructors; a daemon timer thread does not
     * keep the JVM alive.
     */
    @Override
    public synchronized Timer newTimer() {
        return newTimerCreated(new Timer());
    }

    @Override
    public synchronized Timer newTimer(boolean isDaemon) {
        return newTimerCreated(new Timer(isDaemon));
    }

    @Override
    public synchronized Timer newTimer(String name) {
        return newTimerCreated(new Timer(name));
    }

    @Override
    public synchronized Timer newTimer(String name, boolean isDaemon) {
        return newTimerCreated(new Timer(name, isDaemon));
    }

    /**
     * Executors throws IllegalArgumentException when threads is zero or negative, so the hook is
     * never reached in that case.
     */
    @Override
    public synchronized ExecutorService newFixedThreadPool(int threads) {
        return newExecutorCreated(Executors.newFixedThreadPool(threads));
    }

    @Override
    public synchronized ExecutorService newFixedThreadPool(int threads, ThreadFactory factory) {
        return newExecutorCreated(Executors.newFixedThreadPool(threads, factory));
    }

    @Override
    public synchronized ExecutorService newSingleThreadExecutor() {
        return newExecutorCreated(Executors.newSingleThreadExecutor());
    }

    @Override
    public synchronized ExecutorService newSingleThreadExecutor(ThreadFactory factory) {
        return newExecutorCreated(Executors.newSingleThreadExecutor(factory));
    }

    @Override
    public synchronized ExecutorService newCachedThreadPool() {
        return newExecutorCreated(Executors.newCachedThreadPool());
    }

    @Override
    public synchronized ExecutorService newCachedThreadPool(ThreadFactory factory) {
        return newExecutorCreated(Executors.newCachedThreadPool(factory));
    }

    @Override
    public synchronized ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return newScheduledExecutorCreated(Executors.newSingleThreadScheduledExecutor());
    }

    @Override
    public synchronized ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory factory) {
        return newScheduledExecutorCreated(Executors.newSingleThreadScheduledExecutor(factory));
    }

    @Override
    public synchronized ScheduledExecutorService newScheduledThreadPool(int threads) {
        return newScheduledExecutorCreated(Executors.newScheduledThreadPool(threads));
    }

    @Override
    public synchronized ScheduledExecutorService newScheduledThreadPool(int threads, ThreadFactory factory) {
        return newScheduledExecutorCreated(Executors.newScheduledThreadPool(threads, factory));
    }

    /**
     * The wrapper, not the passed executor, goes through the hook, and callers cannot reconfigure
     * it through a ThreadPoolExecutor cast.
     */
    @Override
    public synchronized ExecutorService unconfigurableExecutorService(ExecutorService executor) {
        return newExecutorCreated(Executors.unconfigurableExecutorService(executor));
    }

    @Override
    public synchronized ScheduledExecutorService unconfigurableScheduledExecutorService(ScheduledExecutorService executor) {
        return newScheduledExecutorCreated(Executors.unconfigurableScheduledExecutorService(executor));
    }

    @Override
    public void executeRecoverable(RecoverableTask task) {
        // A null task is ignored. Any other task runs synchronously, and its exceptions reach the
        // caller.
        if (task == null) {
            return;
        }
        task.execute();
    }
}
