/*
 * Small checks of value helpers, each test standing alone. They cover CRC-32 over part of an
 * array, color string helpers and a map-to-JSON converter. They also cover the Size type's
 * equality, hash and order, two status enums decoded from integer codes, SessionConfig's builder
 * defaults, CacheStrategy's rules per data source, and ElapsedClock under a moved system clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    @Test
    public void crc32IsTheMsbFirstTableCrc() {
        byte[] check = "xx123456789".getBytes(StandardCharsets.US_ASCII);
        // Offset 2 skips the two x bytes, so only the nine digits are fed in, from an all-ones
        // start; a length of 0 must return the start value unchanged.
        assertEquals(0x0376E6E7, Crc32.update(0xFFFFFFFF, check, 2, 9));
        assertEquals(0x12345678, Crc32.update(0x12345678, check, 2, 0));
    }

    @Test
    public void colorUtils() {
        // An eight-digit color has its last two digits moved to the front, the #AARRGGBB order
        // Color.parseColor reads; six digits and null pass through.
        assertEquals("#44112233", ColorUtils.normalizeColor("#11223344"));
        assertEquals("#112233", ColorUtils.normalizeColor("#112233"));
        assertNull(ColorUtils.normalizeColor(null));
        assertEquals(Color.RED, ColorUtils.parseColorOrDefault("#FF0000", "#000000"));
        // A color that cannot be parsed gives the default; if the default cannot be parsed either,
        // the IllegalArgumentException escapes.
        assertEquals(Color.BLUE, ColorUtils.parseColorOrDefault("red-ish", "#0000FF"));
        assertThrows(IllegalArgumentException.class, () -> ColorUtils.parseColorOrDefault("x", "y"));
    }

    @Test
    public void mapJsonUtils() throws Exception {
        // Insertion order is kept so the JSON string comparison below has one answer.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        map.put("", "skipped");
        map.put("b", null);
        JSONObject json = MapJsonUtils.toJsonObject(map);
        assertEquals("1", json.getString("a"));
        // The empty key and the null value are dropped, leaving only a.
        assertEquals(1, json.length());
        assertEquals("{\"a\":\"1\"}", MapJsonUtils.toJsonString(map));
        // An empty map gives null rather than an empty object, and a null map gives an empty
        // string.
        assertNull(MapJsonUtils.toJsonObject(new HashMap<>()));
        assertEquals("", MapJsonUtils.toJsonString(null));
    }

    @Test
    public void sizeEqualsHashAndOrder() {
        assertEquals(new Size(2, 3), new Size(2, 3));
        assertNotEquals(new Size(2, 3), new Size(3, 2));
        // The hash is the first value × 65536 plus the second: 1 × 65536 + 2 = 65538, and 2 ×
        // 65536 + 1 = 131073.
        assertEquals(65538, new Size(1, 2).hashCode());
        assertEquals(131073, new Size(2, 1).hashCode());
        // Order goes by area: 2 × 3 and 3 × 2 both give 6 and compare as 0 though they are not
        // equal, and an area of 4 ranks above 3.
        assertEquals(0, new Size(2, 3).compareTo(new Size(3, 2)));
        assertTrue(new Size(2, 2).compareTo(new Size(1, 3)) > 0);
    }

    @Test
    public void statusesFromCode() {
        assertEquals(ConnectionStatus.UNCONNECTED, ConnectionStatus.fromCode(0));
        assertEquals(ConnectionStatus.CONNECTING, ConnectionStatus.fromCode(1));
        assertEquals(ConnectionStatus.CONNECTED, ConnectionStatus.fromCode(2));
        assertEquals(ConnectionStatus.AUTHING, ConnectionStatus.fromCode(3));
        assertEquals(ConnectionStatus.AUTHED, ConnectionStatus.fromCode(4));
        // Codes outside the known ones fall back to UNCONNECTED here and to SEND_STATUS_UNKNOWN
        // below.
        assertEquals(ConnectionStatus.UNCONNECTED, ConnectionStatus.fromCode(7));
        assertEquals(SendStatus.SEND_STATUS_SENT_SUCCESS, SendStatus.fromCode(0));
        assertEquals(SendStatus.SEND_STATUS_SENDING, SendStatus.fromCode(1));
        assertEquals(SendStatus.SEND_STATUS_SEND_FAIL, SendStatus.fromCode(2));
        assertEquals(SendStatus.SEND_STATUS_UNKNOWN, SendStatus.fromCode(5));
    }

    @Test
    public void sessionConfigTakesTheBuildersValues() {
        SessionConfig config = new SessionConfig.ConfigBuilder().withPreloadEnabled(false)
                .withCacheEnabled(true).withPersistent(false).build();
        assertFalse(config.isPreloadEnabled());
        assertTrue(config.isCacheEnabled());
        assertFalse(config.isPersistent());
        // expiring was never set, so it defaults to true; in the second config the same holds for
        // preload.
        assertTrue(config.isExpiring());
        config = new SessionConfig.ConfigBuilder().withCacheEnabled(false).withExpiring(false).build();
        assertTrue(config.isPreloadEnabled());
        assertFalse(config.isCacheEnabled());
        assertFalse(config.isExpiring());
    }

    @Test
    public void cacheStrategies() {
        for (DataSource source : DataSource.values()) {
            assertFalse(CacheStrategy.NO_CACHE.isDataCacheable(source));
            assertFalse(CacheStrategy.NO_CACHE.isDecodedCacheable(true, source, EncodedType.TRANSFORMED));
            assertFalse(CacheStrategy.RESOURCE_ONLY.isDataCacheable(source));
            // RESOURCE_ONLY keeps decoded results only from LOCAL and REMOTE, and ALL_CACHE keeps
            // data only from REMOTE.
            assertEquals(source == DataSource.LOCAL || source == DataSource.REMOTE,
                    CacheStrategy.RESOURCE_ONLY.isDecodedCacheable(true, source, EncodedType.TRANSFORMED));
            assertEquals(source == DataSource.REMOTE, CacheStrategy.ALL_CACHE.isDataCacheable(source));
        }
        assertFalse(CacheStrategy.NO_CACHE.isResourceCacheable() || CacheStrategy.NO_CACHE.isMemoryCacheable());
        assertTrue(CacheStrategy.RESOURCE_ONLY.isResourceCacheable());
        assertFalse(CacheStrategy.RESOURCE_ONLY.isMemoryCacheable());
        assertTrue(CacheStrategy.ALL_CACHE.isResourceCacheable() && CacheStrategy.ALL_CACHE.isMemoryCacheable());
        CacheStrategy all = CacheStrategy.ALL_CACHE;
        // For ALL_CACHE: DATA_DISK_CACHE needs the first argument true, REMOTE with it true is
        // refused, LOCAL passes with it false, and a null encoded type is refused.
        assertTrue(all.isDecodedCacheable(false, DataSource.LOCAL, EncodedType.TRANSFORMED));
        assertTrue(all.isDecodedCacheable(true, DataSource.DATA_DISK_CACHE, EncodedType.TRANSFORMED));
        assertFalse(all.isDecodedCacheable(false, DataSource.DATA_DISK_CACHE, EncodedType.TRANSFORMED));
        assertFalse(all.isDecodedCacheable(true, DataSource.REMOTE, EncodedType.TRANSFORMED));
        assertFalse(all.isDecodedCacheable(true, DataSource.LOCAL, null));
    }

    @Test
    public void elapsedClockCountsMilliseconds() {
        long start = ElapsedClock.currentTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        // 1500 ms of SystemClock time must read as 1500.0, so the difference comes back in
        // milliseconds.
        assertEquals(1500.0, ElapsedClock.secondsSince(start), 0.001);
    }
}
