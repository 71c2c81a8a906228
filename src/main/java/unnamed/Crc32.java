/*
 * Table-driven CRC-32, most significant bit first, with polynomial 0x04C11DB7; the table is built
 * once at class load.
 */
package unnamed;

public class Crc32 {
    public static int[] crcTable = new int[256];

    static {
        for (int i = 0; i < crcTable.length; i++) {
            int crc32 = i << 24;
            for (int j = 0; j < 8; j++) {
                if ((crc32 & 0x80000000) != 0) {
                    crc32 = (crc32 << 1) ^ 0x04C11DB7;
                } else {
                    crc32 = crc32 << 1;
                }
            }
            crcTable[i] = crc32 & 0xFFFFFFFF;
        }
    }

    /**
     * Folds bytes off..off+len-1 into crc, one table lookup each; the caller chooses the start
     * value and any final XOR.
     */
    public static int update(int crc, byte[] buffer, int off, int len) {
        int limit = off + len;
        while (off < limit) {
            crc = ((crc << 8) ^ crcTable[((crc >>> 24) & 0xFF) ^ (buffer[off] & 0xFF)]);
            off++;
        }
        return crc;
    }
}
