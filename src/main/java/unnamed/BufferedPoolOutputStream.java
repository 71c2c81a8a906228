/*
 * Buffers writes to a wrapped stream in a byte array borrowed from an ArrayPool, and passes the
 * data on whenever the array fills or flush is called. Small writes are copied into the array. A
 * write at least as large as the array that arrives while the array is empty goes straight to the
 * wrapped stream. close flushes, closes the wrapped stream, then hands the array back to the pool.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedPoolOutputStream extends OutputStream {
    @NonNull
    public final OutputStream out;
    public ArrayPool bytePool;
    public byte[] buf;
    /**
     * Number of valid bytes at the start of buf; it stays between 0 and buf.length, and reaching
     * buf.length triggers flushBuffer.
     */
    public int count;

    public BufferedPoolOutputStream(@NonNull OutputStream out, @NonNull ArrayPool byteArrayPool) {
        this(out, byteArrayPool, 64 * 1024); /* 64 KiB */
    }

    @VisibleForTesting
    public BufferedPoolOutputStream(@NonNull OutputStream out, ArrayPool byteArrayPool, int size) {
        this.out = out;
        bytePool = byteArrayPool;
        // With LruArrayPool, get may return an array longer than size, so buf.length, not size, is
        // the capacity used by every check below.
        buf = byteArrayPool.get(size, byte[].class);
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            out.close();
        }
        release();
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    public final void flushIfFull() throws IOException {
        if (count == buf.length) {
            flushBuffer();
        }
    }

    /**
     * Writes the buffered data to the wrapped output stream and clears the buffer.
     */
    public final void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }


    /**
     * Returns the internal buffer to the supplied {@link ArrayPool} and sets the internal buffer to
     * {@code null} to ensure that it cannot be used in the future.
     */
    public final void release() {
        if (buf != null) {
            bytePool.put(buf);
            buf = null;
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        buf[count++] = (byte) oneByte;
        flushIfFull();
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int written = 0;
        do {
            int bytesRemaining = byteCount - written;
            int currentOffset = byteOffset + written;

            // The buffer is bypassed only when it is empty, which keeps byte order intact; e.g.
            // with a 64 KiB buffer, a 100 KiB write into an empty buffer goes out in one call.
            if (count == 0 && bytesRemaining >= buf.length) {
                out.write(buffer, currentOffset, bytesRemaining);
                return;
            }

            // Only what fits is copied. With buf.length 8, count 6 and 5 bytes left, 2 bytes are
            // copied, the buffer flushes, and the loop continues with the remaining 3.
            int numBytes = Math.min(bytesRemaining, buf.length - count);
            System.arraycopy(buffer, currentOffset, buf, count, numBytes);
            count += numBytes;
            written += numBytes;

            flushIfFull();
        } while (written < byteCount);
    }
}
