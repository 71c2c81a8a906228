/*
 * Cache policies as three fixed strategy objects that decide, per data source, whether fetched
 * data, resources, memory entries and decoded results may be cached. NO_CACHE refuses everything.
 * RESOURCE_ONLY allows resource and decoded caching but no data or memory caching. ALL_CACHE
 * allows resource and memory caching and caches data only when it came from REMOTE.
 */
package unnamed;

public abstract class CacheStrategy {
    public static final CacheStrategy NO_CACHE = new CacheStrategy() {
        //在缓存类型为 NO_CACHE 时立即返回一个fale，说明是禁用了缓存
        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            return false;
        }
        //在缓存类型为 NO_CACHE 时立即返回一个fale，说明是禁用了缓存
        @Override
        public boolean isResourceCacheable() {
            return false;
        }
        //在缓存类型为 NO_CACHE 时立即返回一个fale，说明是禁用了缓存
        @Override
        public boolean isMemoryCacheable() {
            return false;
        }

        //在缓存类型为 NO_CACHE 时立即返回一个fale，说明是禁用了缓存
        @Override
        public boolean isDecodedCacheable(
                boolean isFromAlternateCacheKey, DataSource dataSource, EncodedType encodedType) {
            return false;
        }
    };
    /**
     * Decoded results are cached here unless they were themselves loaded from the data disk cache
     * or the memory cache.
     */
    public static final CacheStrategy RESOURCE_ONLY = new CacheStrategy() {
        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            return false;
        }
        @Override
        public boolean isResourceCacheable() {
            return true;
        }
        @Override
        public boolean isMemoryCacheable() {
            return false;
        }
        @Override
        public boolean isDecodedCacheable(
                boolean isFromAlternateCacheKey, DataSource dataSource, EncodedType encodedType) {
            // What was already read from disk or memory cache is not cached again.
            return dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }
    };

    public static final CacheStrategy ALL_CACHE = new CacheStrategy() {
        @Override
        public boolean isDataCacheable(DataSource dataSource) {
            //如果是REMOTE，那么启用磁盘缓存
            return dataSource == DataSource.REMOTE;
        }

        @Override
        public boolean isResourceCacheable() {
            //启用资源缓存和内存缓存
            return true;
        }

        @Override
        public boolean isMemoryCacheable() {
            return true;
        }

        // Example: a LOCAL source with TRANSFORMED encoding is cached. A DATA_DISK_CACHE source is
        // cached only when it was read under the alternate key and is TRANSFORMED. REMOTE is never
        // cached here.
        @Override
        public boolean isDecodedCacheable(
                boolean isFromAlternateCacheKey, DataSource dataSource, EncodedType encodedType) {
            //对于本地文件或者DATA_DISK_CACHE 才需要进行解码缓存（经过Transformation转换后的结果图片）
            return ((isFromAlternateCacheKey && dataSource == DataSource.DATA_DISK_CACHE)
                    || dataSource == DataSource.LOCAL) && encodedType == EncodedType.TRANSFORMED;
        }
    };
    /**
     * Decides whether raw data from the given source may be written to the data cache.
     */
    public abstract boolean isDataCacheable(DataSource dataSource);

    public abstract boolean isResourceCacheable();

    public abstract boolean isMemoryCacheable();

    /**
     * Decides whether a decoded result may be cached, given the alternate-key flag, its source and
     * its encoding.
     */
    public abstract boolean isDecodedCacheable(
            boolean isFromAlternateCacheKey, DataSource dataSource, EncodedType encodedType);
}
