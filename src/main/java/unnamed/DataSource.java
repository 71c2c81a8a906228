/*
 * Four load origins: local data, the network, the disk cache and the memory cache.
 */
package unnamed;

/**
 * Where data for a load came from.
 */
public enum DataSource {
    LOCAL,
    REMOTE,
    DATA_DISK_CACHE,
    MEMORY_CACHE
}
