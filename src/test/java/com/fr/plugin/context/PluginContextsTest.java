/*
 * Checks that a plugin context runs work from three sources, its timer, its single-thread executor
 * and executeRecoverable, by having each task count down one shared latch.
 */
package com.fr.plugin.context;

import com.fr.plugin.context.hotdeploy.RecoverableTask;
import org.junit.Test;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class PluginContextsTest {

    @Test
    public void testTasksRun() throws Exception {
        PluginContext context = PluginContexts.createContext();
        // The count of 3 matches the three submitted tasks, so await returns true only once each
        // of them has run.
        final CountDownLatch latch = new CountDownLatch(3);
        Timer timer = context.newTimer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                latch.countDown();
            }
        }, 0);
        ExecutorService executor = context.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        context.executeRecoverable(new RecoverableTask() {
            public void execute() {
                latch.countDown();
            }
        });
        // The five-second bound stops a task that never runs from hanging the test, because a
        // false result fails the assertion.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The timer and the executor are stopped only after the wait, so that neither is shut down
        // before its task has run.
        timer.cancel();
        executor.shutdown();
    }
}
