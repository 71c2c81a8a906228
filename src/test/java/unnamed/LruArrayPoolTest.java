/*
 * Checks LruArrayPool, an array pool bounded by the total bytes it holds, and
 * BufferedPoolOutputStream, whose buffer comes from such a pool. Each test builds its own pool.
 * Results are judged by currentSize, by getSizesForClass and by which array instance comes back.
 * The tests cover reuse of larger arrays, least-recently-used eviction, trimming at
 * memory-pressure levels and the buffer's return on close.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.ComponentCallbacks2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LruArrayPoolTest {

    @Test
    public void getReusesAPooledArrayOfSuitableSize() {
        LruArrayPool pool = new LruArrayPool(40000);
        byte[] large = new byte[16000];
        pool.put(large);
        // At most half full: a larger array is taken for a small request.
        assertSame(large, pool.get(1000, byte[].class));
        // 16000 of 40000 bytes is not over half, so this array answers a request for 1000 and the
        // pool empties.
        assertEquals(0, pool.currentSize);

        pool.put(large);
        pool.put(new byte[16000]);
        // Over half full: only arrays up to 8 times the request are taken.
        byte[] fresh = pool.get(1000, byte[].class);
        // 32000 is over half of 40000 and 16000 exceeds 8 × 1000, so a new array comes back and
        // the pool keeps 32000.
        assertEquals(1000, fresh.length);
        assertEquals(32000, pool.currentSize);
        // getExact takes only the exact length.
        assertEquals(2000, pool.getExact(2000, byte[].class).length);
        assertEquals(16000, pool.getExact(16000, byte[].class).length);
        // No 2000-byte array was pooled, so that one is new; the 16000 request takes a pooled one:
        // 32000 − 16000.
        assertEquals(16000, pool.currentSize);
        // Each array class is pooled apart, int[] at 4 bytes an element.
        int[] ints = new int[100];
        pool.put(ints);
        // 16000 + 100 × 4 = 16400.
        assertEquals(16400, pool.currentSize);
        assertSame(ints, pool.get(100, int[].class));
        assertThrows(IllegalArgumentException.class, () -> pool.get(10, long[].class));
    }

    @Test
    public void evictionKeepsTheLeastRecentlyUsedUnderTheBound() {
        LruArrayPool pool = new LruArrayPool(100);
        byte[] thirty = new byte[30];
        pool.put(thirty);
        pool.put(new byte[30]);
        byte[] forty = new byte[40];
        pool.put(forty);
        pool.getExact(30, byte[].class); // 30 is now the most recently used length
        pool.put(new byte[40]);           // 110 bytes: one array of 40 goes
        // Before the put: 30 + 30 + 40, minus the 30 that was taken, is 70; dropping a 30 instead
        // of a 40 from 110 would have left 80.
        assertEquals(70, pool.currentSize);
        assertEquals(Integer.valueOf(1), pool.getSizesForClass(byte[].class).get(30));
        assertEquals(Integer.valueOf(1), pool.getSizesForClass(byte[].class).get(40));

        // Arrays over half the bound are not pooled.
        pool.put(new byte[51]);
        // 51 exceeds 100 / 2, so put drops it and the size stays 70.
        assertEquals(70, pool.currentSize);
        assertEquals(51, pool.getExact(51, byte[].class).length);
        assertNull(pool.getSizesForClass(byte[].class).get(51));
    }

    @Test
    public void trimMemory() {
        LruArrayPool pool = new LruArrayPool(100);
        for (int i = 0; i < 4; i++) {
            pool.put(new byte[25]);
        }
        pool.trimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        // Four 25-byte arrays fill the bound of 100 exactly.
        assertEquals(100, pool.currentSize);
        pool.trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(50, pool.currentSize);
        pool.trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(0, pool.currentSize);
        // An emptied pool still answers get with a new array.
        assertEquals(25, pool.get(25, byte[].class).length);
    }

    @Test
    public void bufferedStreamWritesInOrderAndGivesItsBufferBack() throws IOException {
        LruArrayPool pool = new LruArrayPool(1000);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        BufferedPoolOutputStream out = new BufferedPoolOutputStream(sink, pool, 4);
        byte[] buffer = out.buf;
        out.write(1);
        out.write(new byte[] {2, 3});
        // Three bytes fit the 4-byte buffer, so none has reached the sink.
        assertEquals(0, sink.size());
        out.write(new byte[] {4, 5, 6, 7, 8, 9, 10}, 0, 7); // fills, flushes, buffers the rest
        out.flush();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, sink.toByteArray());
        out.write(new byte[] {11, 12, 13, 14, 15}); // empty buffer: written straight through
        out.write(16);
        out.close();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
                sink.toByteArray());
        assertNull(out.buf);
        assertSame(buffer, pool.get(4, byte[].class));
        // close put the buffer back once: the first get of 4 takes it, and the second finds the
        // pool empty and gets a new array.
        assertNotSame(buffer, pool.get(4, byte[].class));
    }
}
