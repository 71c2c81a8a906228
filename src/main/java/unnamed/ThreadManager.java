/*
 * Owns three app-wide execution resources, each created lazily: a control HandlerThread, a fixed
 * IO pool and a single-thread low-priority work pool. executeTask routes each task to the work
 * pool or the IO pool, falling back to the control thread, and each submission restarts an idle
 * timer on the control handler. When that timer fires in the background, idleRunnable tears all
 * three down and the getters rebuild them on next use. setForeground must be kept current, because
 * foreground mode cancels the timer.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    public static HandlerThread controlThread;
    public static Handler controlHandler;
    public static ExecutorService ioExecutor;
    public static ThreadPoolExecutor workExecutor;
    public static boolean foreground = false;
    /**
     * 5 minutes (300000 ms): the delay used right after the app moves to the background.
     */
    private static final long CONTROL_IDLE_TIMEOUT_MS = 5 * 60 * 1000L;
    /**
     * 10 minutes (600000 ms): the delay restarted by each task submitted while in the background.
     */
    private static final long IO_GENERAL_IDLE_TIMEOUT_MS = 10 * 60 * 1000L;

    public static Handler getControlHandler() {
        if (controlHandler == null) {
            synchronized (ThreadManager.class) {
                if (controlHandler == null) {
                    // Recreated here after idleRunnable has quit the previous thread.
                    controlThread = HandlerThreadHelper.create("SingleThreadControl");
                    controlHandler = new Handler(controlThread.getLooper());
                }
            }
        }
        return controlHandler;
    }

    /**
     * Restarting the idle timer first pushes any pending teardown back; with no handler the task
     * runs inline on the calling thread.
     */
    public static void postOnControlThread(Runnable task) {
        resetIdleTimer();
        if (task != null) {
            Handler handler = getControlHandler();
            if (handler != null) {
                handler.post(task);
            } else {
                task.run();
            }
        }
    }

    public static void setForeground(boolean inForeground) {
        foreground = inForeground;
        if (foreground) {
            resetIdleTimer();
        } else {
            scheduleIdleCheck();
        }
    }

    /**
     * Cancels any pending teardown and, in the background, posts it again: a task at minute 0 and
     * none after means teardown at minute 10. In the foreground nothing is posted again.
     */
    public static void resetIdleTimer() {
        Handler handler = getControlHandler();
        if (handler != null) {
            handler.removeCallbacks(idleRunnable);
            if (!foreground) {
                handler.postDelayed(idleRunnable, IO_GENERAL_IDLE_TIMEOUT_MS);
            }
        }
    }

    /**
     * Unlike resetIdleTimer this posts whatever the foreground flag, using the shorter 5-minute
     * delay.
     */
    public static void scheduleIdleCheck() {
        Handler handler = getControlHandler();
        if (handler != null) {
            handler.removeCallbacks(idleRunnable);
            handler.postDelayed(idleRunnable, CONTROL_IDLE_TIMEOUT_MS);
        }
    }

    /**
     * Runs on the control thread itself and quits its own looper; shutdownNow interrupts IO and
     * work tasks still running and drops queued ones. Nulling the fields lets the lazy getters
     * create fresh instances.
     */
    public static Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            ExecutorService svc = ThreadManager.peekIoExecutor();
            if (svc != null) {
                svc.shutdownNow();
            }
            ThreadManager.setIoExecutor(null);
            HandlerThreadHelper.quit(ThreadManager.getControlThread());
            ThreadManager.setControlThread(null);
            ThreadManager.setControlHandler(null);

            // 清理 workExecutor
            if (workExecutor != null) {
                workExecutor.shutdownNow();
            }
            workExecutor = null;
        }
    };

    public static ExecutorService getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ThreadManager.class) {
                if (ioExecutor == null) {
                    ioExecutor = Executors.newFixedThreadPool(3);
                }
            }
        }
        return ioExecutor;
    }

    public static HandlerThread getControlThread() {
        return controlThread;
    }

    public static HandlerThread setControlThread(HandlerThread thread) {
        controlThread = thread;
        return controlThread;
    }

    public static Handler setControlHandler(Handler handler) {
        controlHandler = handler;
        return controlHandler;
    }

    public static ThreadPoolExecutor getWorkExecutor() {
        if (workExecutor == null) {
            synchronized (ThreadManager.class) {
                if (workExecutor == null) {
                    // Core 0, max 1: at most one thread, ended after 10 s idle, with up to 30
                    // tasks queued, at the lowest thread priority.
                    workExecutor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<>(30), new ThreadFactory() {
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r);
                            thread.setPriority(Thread.MIN_PRIORITY);
                            return thread;
                        }
                    }, new ThreadPoolExecutor.DiscardOldestPolicy());
                    // Replaces the DiscardOldestPolicy given above: once one task runs and 30 are
                    // queued, further tasks are dropped silently.
                    workExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                        }
                    });
                }
            }
        }
        return workExecutor;
    }

    /**
     * If the executor is already shut down, the task is skipped without any error.
     */
    public static void executeWork(Runnable task) {
        ThreadPoolExecutor executor = getWorkExecutor();
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * Returns the pool without creating one, so teardown never builds a pool only to shut it down.
     */
    public static ExecutorService peekIoExecutor() {
        return ioExecutor;
    }

    public static ExecutorService setIoExecutor(ExecutorService executor) {
        ioExecutor = executor;
        return ioExecutor;
    }

    /**
     * Alias for getIoExecutor, which creates the pool if needed.
     */
    public static ExecutorService getExecutor() {
        return getIoExecutor();
    }

    public static void executeTask(Runnable task) {
        resetIdleTimer();
        if (task != null) {
            // Tasks tagged for the work channel go to the single-thread work executor.
            if (task instanceof ChannelRunnable && ChannelRunnable.workChannel.equals(((ChannelRunnable) task).getChannel())) {
                ThreadManager.executeWork(task);
            } else {
                ExecutorService service = getIoExecutor();
                // Covers a pool shut down by teardown after the lookup; the task then runs on the
                // control thread, which is recreated on demand.
                if (service != null && !service.isShutdown()) {
                    service.execute(task);
                } else {
                    ThreadManager.postOnControlThread(task);
                }
            }
        }
    }
}
