/*
 * Checks where ThreadManager runs work: plain Runnables on an IO pool thread, ChannelRunnables of
 * the work channel on a separate minimum-priority thread, and control posts on a HandlerThread
 * named SingleThreadControl. Every task drops its thread into a blocking queue that await reads.
 * The second test sends the app to the background and advances the control looper's clock. It then
 * checks that all pools are gone and that the next task rebuilds them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadManagerTest {
    private final BlockingQueue<Thread> ran = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        // ThreadManager's state is static and outlives each test, so idleRunnable is run by hand
        // after every one.
        ThreadManager.idleRunnable.run();
    }

    private Thread await() throws InterruptedException {
        // Waits at most five seconds; null means the task never ran.
        Thread thread = ran.poll(5, TimeUnit.SECONDS);
        assertNotNull("task did not run", thread);
        return thread;
    }

    private final Runnable record = () -> ran.add(Thread.currentThread());

    private final ChannelRunnable workTask = new ChannelRunnable() {
        @Override
        public String getChannel() {
            return ChannelRunnable.workChannel;
        }

        @Override
        public void run() {
            ran.add(Thread.currentThread());
        }
    };

    @Test
    public void tasksRunOnTheirPools() throws InterruptedException {
        ThreadManager.executeTask(record);
        Thread io = await();
        // executeTask hands the task to another thread rather than running it inline.
        assertNotSame(Thread.currentThread(), io);
        assertNotNull(ThreadManager.peekIoExecutor());

        ThreadManager.executeTask(workTask);
        Thread work = await();
        assertEquals(Thread.MIN_PRIORITY, work.getPriority());
        assertNotSame(io, work);

        ThreadManager.postOnControlThread(record);
        assertEquals("SingleThreadControl", await().getName());
    }

    @Test
    public void idleTeardownAndLazyRebuild() throws InterruptedException {
        ThreadManager.executeTask(record);
        await();
        ExecutorService io = ThreadManager.peekIoExecutor();
        HandlerThread control = ThreadManager.getControlThread();

        // In the background the teardown waits 5 minutes on the control thread.
        ThreadManager.setForeground(false);
        shadowOf(control.getLooper()).idleFor(Duration.ofMinutes(4));
        // After 4 minutes nothing is torn down yet; 2 more, 6 in all, pass the delay.
        assertFalse(io.isShutdown());
        shadowOf(control.getLooper()).idleFor(Duration.ofMinutes(2));
        // Joining waits for the teardown to finish before its results are checked.
        control.join(5000); // the teardown quits the control thread as its last step
        assertTrue(io.isShutdown());
        assertNull(ThreadManager.peekIoExecutor());
        assertNull(ThreadManager.getControlThread());
        assertNull(ThreadManager.workExecutor);

        ThreadManager.executeTask(record);
        await();
        // The next task builds a new IO pool and a new control thread.
        assertNotSame(io, ThreadManager.peekIoExecutor());
        assertNotSame(control, ThreadManager.getControlThread());
    }
}
