/*
 * Stand-in for Fresco's native memory library (libimagepipeline, built for devices only): a Robolectric
 * shadow that gives NativeMemoryChunk's native methods real off-heap memory, so that the image
 * pipeline's downloads (the GIF file share, Utilidades$11) run on the JVM. Set in robolectric.properties.
 */
package mensagens.amor.carinho.robolectric;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import sun.misc.Unsafe;

@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final Unsafe MEMORY = unsafe();

    private static Unsafe unsafe() {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static long nativeAllocate(int size) { return MEMORY.allocateMemory(size); }

    @Implementation
    protected static void nativeFree(long address) { MEMORY.freeMemory(address); }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        MEMORY.copyMemory(null, address, array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        MEMORY.copyMemory(array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) { MEMORY.copyMemory(from, to, count); }

    @Implementation
    protected static byte nativeReadByte(long address) { return MEMORY.getByte(address); }
}
