package CVS.ui.options;

import java.util.Objects;

/**
 * Holds up to 64 flags in one long, one per table column. Negative lengths become 0.
 */
class BitMask implements HighlightUpdate
{
    private int length;
    private long bits;

    public BitMask(HighlightUpdater owner, int length)
    {
        super();

        Objects.requireNonNull(owner);

        // prevent a negative length
        this.length = Math.max(length, 0);
        this.bits = 0;
    }

    public int getLength()
    {
        return this.length;
    }

    /**
     * Set the matching bit.
     *
     * @param location The bit location in the range 0-63.
     */
    public void setBit(int location)
    {
        // cannot set a non-existent location bit.
        if (location < 0 || location >= this.length) {
            return;
        }
        this.bits |= (1L << location);
    }

    /**
     * Verify if the matching bit is set.
     *
     * @param location The bit location in the range 0-63.
     */
    public boolean isBitSet(int location)
    {
        // Unlike setBit, this has no range check. Java takes the shift distance modulo 64, so
        // location 64 tests bit 0.
        long bit = (1L << location);
        return (bit == (bit & this.bits));
    }
}
