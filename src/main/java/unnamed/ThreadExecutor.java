/*
 * Singleton that passes every task straight to ThreadManager.executeTask and adds no queue or
 * state of its own.
 */
package unnamed;

/**
 * Runs tasks off the calling thread, on ThreadManager's pools.
 */
public final class ThreadExecutor {
    private static final ThreadExecutor instance = new ThreadExecutor();

    public static ThreadExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        ThreadManager.executeTask(task);
    }
}
