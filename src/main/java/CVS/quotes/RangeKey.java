/*
 * Key for a cached result range from start to end. Equality compares both bounds, and the hash is
 * computed once from their text. The last-access time can change without affecting equality.
 */
package CVS.quotes;

class RangeKey
{
    private long start, end;
    private int hash;

    private long lastAccess;

    public RangeKey(SharedResultCache owner, long start, long end)
    {
        this.start = start;
        this.end = end;
        // Equal bounds give equal text and so equal hashes, which keeps hashCode consistent with
        // equals.
        this.hash = (String.valueOf(start) + '-' + String.valueOf(end)).hashCode();
    }

    public long getStart()
    {
        return start;
    }
    public long getEnd()
    {
        return end;
    }

    @Override
    public int hashCode()
    {
        return hash;
    }

    @Override
    public boolean equals(Object op)
    {
        if (this == op)
            return true;
        if (!(op instanceof RangeKey))
            return false;
        RangeKey other = (RangeKey) op;
        return start == other.start && end == other.end;
    }
    /**
     * Marks a new last access time
     */
    public void setLastAccess(long l)
    {
        lastAccess = l;
    }
    /**
     * Gets the last access time
     */
    public long getLastAccess()
    {
        return lastAccess;
    }
}
