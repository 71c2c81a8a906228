/*
 * Builds FlatBuffers with RecordBuilder and reads them back by hand through a small Table
 * subclass, so the tests pin the slot layout RecordBuilder writes: longs in slots 0 to 2, a string
 * in slot 3, and an int vector on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import org.junit.Test;

import java.nio.ByteBuffer;

public class RecordBuilderTest {

    /** Reads a finished buffer's root Record by its slots. */
    private static final class Record extends Table {
        /**
         * The buffer starts with an offset to the root table; the table starts with a signed
         * offset back to its vtable, whose first short is the vtable's size.
         */
        Record(ByteBuffer buffer) {
            bb = buffer;
            bb_pos = buffer.position() + buffer.getInt(buffer.position());
            vtable_start = bb_pos - buffer.getInt(bb_pos);
            vtable_size = buffer.getShort(vtable_start);
        }

        boolean has(int slot) {
            // A vtable opens with two shorts, so slot n sits at 4 + 2n; __offset gives 0 for a
            // slot that was left out.
            return __offset(4 + 2 * slot) != 0;
        }

        long longAt(int slot) {
            int o = __offset(4 + 2 * slot);
            return o != 0 ? bb.getLong(bb_pos + o) : 0L;
        }

        String name() {
            // 10 = 4 + 2 × 3, the name's slot.
            return __string(bb_pos + __offset(10));
        }
    }

    @Test
    public void recordReadsBack() {
        FlatBufferBuilder builder = new FlatBufferBuilder(64);
        int name = builder.createString("trip");
        builder.finish(RecordBuilder.createRecord(builder, 11L, 0L, 33L, name));
        Record record = new Record(builder.dataBuffer());
        assertEquals(11L, record.longAt(0));
        assertFalse(record.has(1)); // 0 equals the default and is left out
        assertEquals(33L, record.longAt(2));
        assertEquals("trip", record.name());
    }

    @Test
    public void intVectorKeepsItsOrder() {
        FlatBufferBuilder builder = new FlatBufferBuilder(64);
        builder.finish(RecordBuilder.createIntVector(builder, new int[] {1, 2, 3}));
        ByteBuffer buffer = builder.dataBuffer();
        int at = buffer.position() + buffer.getInt(buffer.position());
        // The root offset points at the vector, whose first int is its length, 3, followed by the
        // elements in order.
        assertEquals(3, buffer.getInt(at));
        assertEquals(1, buffer.getInt(at + 4));
        assertEquals(2, buffer.getInt(at + 8));
        assertEquals(3, buffer.getInt(at + 12));
    }
}
