/*
 * Holds cache and paging settings for a session. A nested builder collects values over its
 * defaults, and build() copies them into a new config. The config then adds its own mutable state
 * (page key, dirty, loaded, pinned) that the builder never sets. Only primitives and strings are
 * copied, so changing the builder after build() leaves configs that were already built unchanged.
 */
package unnamed;

public class SessionConfig {
   /**
    * The constructor overwrites these initial values, so the builder's defaults (true, true, 0, 0,
    * 0) are the ones that take effect.
    */
   public boolean preloadEnabled = true;
   public boolean cacheEnabled = true;
   public int maxPages = 0;
   public int pageSize = 0;
   public int cacheTtl = 0;
   /**
    * Final fields are fixed at construction. cacheName and cacheDir stay null unless the builder's
    * public fields were assigned, because the builder has no with-methods for them.
    */
   public final String cacheName;
   public final String cacheDir;
   public final boolean persistent;
   public final boolean expiring;
   /**
    * pageKey starts as the string "0", and dirty, loaded and pinned start false; none of them
    * comes from the builder.
    */
   public String pageKey = "0";
   public boolean dirty = false;
   public boolean loaded = false;
   public boolean pinned = false;

   /**
    * Reads each setting through the builder's static accessors, which return its fields unchanged.
    */
   public SessionConfig(ConfigBuilder builder) {
      this.persistent = ConfigBuilder.getPersistent(builder);
      this.expiring = ConfigBuilder.getExpiring(builder);
      this.cacheEnabled = ConfigBuilder.getCacheEnabled(builder);
      this.preloadEnabled = ConfigBuilder.getPreloadEnabled(builder);
      this.maxPages = ConfigBuilder.getMaxPages(builder);
      this.pageSize = ConfigBuilder.getPageSize(builder);
      this.cacheTtl = ConfigBuilder.getCacheTtl(builder);
      this.cacheName = ConfigBuilder.getCacheName(builder);
      this.cacheDir = ConfigBuilder.getCacheDir(builder);
      ConfigBuilder.getLoadFactor(builder);
   }

   public boolean isCacheEnabled() {
      return this.cacheEnabled;
   }

   public int getMaxPages() {
      return this.maxPages;
   }

   public boolean isPersistent() {
      return this.persistent;
   }

   public void setPinned(boolean pinned) {
      this.pinned = pinned;
   }

   public String getCacheName() {
      return this.cacheName;
   }

   public boolean isExpiring() {
      return this.expiring;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public String getCacheDir() {
      return this.cacheDir;
   }

   public int getPageSize() {
      return this.pageSize;
   }

   public boolean isPreloadEnabled() {
      return this.preloadEnabled;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public String getPageKey() {
      return this.pageKey;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public int getCacheTtl() {
      return this.cacheTtl;
   }

   public boolean isPinned() {
      return this.pinned;
   }

   public void setPageKey(String pageKey) {
      this.pageKey = pageKey;
   }

   /**
    * build() goes through this constructor, which delegates to the one-argument constructor.
    */
   public SessionConfig(ConfigBuilder builder, Object unused) {
      this(builder);
   }

   /**
    * Starts with persistent, expiring, preloadEnabled and cacheEnabled set to true, counts at 0
    * and names at null. maxPages, pageSize, cacheTtl, cacheName and cacheDir have no with-method
    * and are set by assigning the public fields.
    */
   public static class ConfigBuilder {
      public boolean persistent = true;
      public boolean expiring = true;
      public boolean preloadEnabled = true;
      public boolean cacheEnabled = true;
      public int maxPages = 0;
      public int pageSize = 0;
      public int cacheTtl = 0;
      public float loadFactor = 0.7F;
      public String cacheName = null;
      public String cacheDir = null;

      public static String getCacheName(ConfigBuilder builder) {
         return builder.cacheName;
      }

      public static int getMaxPages(ConfigBuilder builder) {
         return builder.maxPages;
      }

      public static float getLoadFactor(ConfigBuilder builder) {
         return builder.loadFactor;
      }

      public static boolean getPreloadEnabled(ConfigBuilder builder) {
         return builder.preloadEnabled;
      }

      public static String getCacheDir(ConfigBuilder builder) {
         return builder.cacheDir;
      }

      public static boolean getPersistent(ConfigBuilder builder) {
         return builder.persistent;
      }

      public static boolean getExpiring(ConfigBuilder builder) {
         return builder.expiring;
      }

      public static int getPageSize(ConfigBuilder builder) {
         return builder.pageSize;
      }

      public static boolean getCacheEnabled(ConfigBuilder builder) {
         return builder.cacheEnabled;
      }

      public static int getCacheTtl(ConfigBuilder builder) {
         return builder.cacheTtl;
      }

      /**
       * Each call returns a new SessionConfig, so one builder can produce several configs, each
       * capturing the values current at that call.
       */
      public SessionConfig build() {
         return new SessionConfig(this, null);
      }

      public ConfigBuilder withExpiring(boolean expiring) {
         this.expiring = expiring;
         return this;
      }

      public ConfigBuilder withPreloadEnabled(boolean preloadEnabled) {
         this.preloadEnabled = preloadEnabled;
         return this;
      }

      public ConfigBuilder withPersistent(boolean persistent) {
         this.persistent = persistent;
         return this;
      }

      public ConfigBuilder withCacheEnabled(boolean cacheEnabled) {
         this.cacheEnabled = cacheEnabled;
         return this;
      }
   }
}
