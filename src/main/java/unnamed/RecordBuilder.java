/*
 * Builds a FlatBuffers table with four fields: three longs in slots 0 to 2 and an offset in slot
 * 3. It also writes int vectors into the same FlatBufferBuilder.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class RecordBuilder extends Table {

    /**
     * 创建一个Record对象，返回它在buffer中的偏移量
     * @param builder 构建类
     * @param first  first参数，long类型
     * @param second second参数，long类型
     * @param third  third参数，long类型
     * @param nameOffset 第4个字段的偏移量
     * @return      返回一个Record的偏移量
     */
    public static int createRecord(FlatBufferBuilder builder, long first, long second, long third, int nameOffset) {
        // Four vtable slots are reserved, matching field indices 0 to 3 used by the add methods
        // below.
        builder.startObject(4);
        // The 8-byte longs are added before the 4-byte offset, which keeps alignment padding
        // small.
        addThirdLong(builder, third);
        addSecondLong(builder, second);
        addFirstLong(builder, first);
        // nameOffset must point to an object already finished in the same builder, because objects
        // cannot be nested while this one is open.
        addNameOffset(builder, nameOffset);
        return endRecord(builder);
    }

    /**
     * 创建一个int向量，返回它的偏移量
     */
    public static int createIntVector(FlatBufferBuilder builder, int[] records) {
        // Element size 4 with 4-byte alignment; the builder writes back to front, so adding from
        // the last index makes records[0] come first when read.
        builder.startVector(4, records.length, 4);
        for (int i = records.length - 1; i >= 0; --i) {
            builder.addInt(records[i]);
        }
        return builder.endVector();
    }

    /**
     * 结束对象的构建，返回对象的偏移量
     */
    public static int endRecord(FlatBufferBuilder builder) {
        return builder.endObject();
    }

    public static void addFirstLong(FlatBufferBuilder builder, long first){
        // A value equal to the default 0 is not written unless the builder forces defaults, and
        // readers get 0 for an absent field.
        builder.addLong(0, first, 0L);
    }

    public static void addSecondLong(FlatBufferBuilder builder, long second){
        builder.addLong(1, second, 0L);
    }

    public static void addThirdLong(FlatBufferBuilder builder, long third){
        builder.addLong(2, third, 0L);
    }

    public static void addNameOffset(FlatBufferBuilder builder, int nameOffset){
        builder.addOffset(3, nameOffset, 0);
    }

}
