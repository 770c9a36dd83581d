/*
 * Holds a byte array filled through the owning dialog's random source: 512 KiB when full is true,
 * 256 KiB otherwise, or 128 KiB from the one-argument constructor.
 */
package CVS.test;

import java.util.Objects;

class RandomBuffer{
    private byte[] buffer;
    public RandomBuffer(MemoryAllocationDialog owner, boolean full){
        Objects.requireNonNull(owner);
        if (full)
            buffer = new byte[1024*512];
        else
            buffer = new byte[1024*256];

        owner.random.nextBytes(buffer);
    }

    public RandomBuffer(MemoryAllocationDialog owner){
        Objects.requireNonNull(owner);

        buffer = new byte[1024 * 128];

        owner.random.nextBytes(buffer);
    }
}
