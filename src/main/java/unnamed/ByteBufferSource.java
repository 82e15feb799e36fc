/*
 * Exposes a byte buffer as a digest source whose size is the buffer's capacity and whose byte
 * ranges can be fed into several digests in one call.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class ByteBufferSource implements DigestSource {
    public final ByteBuffer buffer;

    public ByteBufferSource(ByteBuffer byteBuffer) {
        // Slicing puts offset 0 at the given buffer's current position and leaves that buffer's
        // own position untouched.
        this.buffer = byteBuffer.slice();
    }

    @Override
    public final long size() {
        return (long) this.buffer.capacity();
    }

    @Override
    public final void updateDigests(MessageDigest[] digests, long offset, int length) throws IOException {
        ByteBuffer slice;
        // The limit is set before the position, since a position past the old limit would throw;
        // the lock stops concurrent calls from mixing these settings.
        synchronized (this.buffer) {
            ((Buffer) this.buffer).limit((int) (offset + ((long) length)));
            ((Buffer) this.buffer).position((int) offset);
            slice = this.buffer.slice();
        }
        // Each digest consumes the slice, so it is rewound before every update.
        for (MessageDigest messageDigest : digests) {
            ((Buffer) slice).position(0);
            messageDigest.update(slice);
        }
    }
}
