/*
 * A Runnable that reports the name of the channel ThreadManager should run it on.
 */
package unnamed;

/**
 * A task that names the channel it runs on; ThreadManager sends the work channel to its work pool.
 */
public interface ChannelRunnable extends Runnable {
    String workChannel = "work";

    String getChannel();
}
