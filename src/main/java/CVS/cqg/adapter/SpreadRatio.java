package CVS.cqg.adapter;

/**
 *  Spread ratio, one of the 4 predefined types below.
 */
public enum SpreadRatio
{
    A("A", 0, 1),
    B("B", 1, 0),
    C("C", 0, 2),
    D("D", 2, 0);

    private String label;

    /**
     * Package-private; fromRatio matches on these.
     */
    int longQty = 0;
    int shortQty = 0;

    private SpreadRatio(String label, int longQty, int shortQty)
    {
        this.label = label;
        this.longQty = longQty;
        this.shortQty = shortQty;
    }

    /**
     *  String representation of ratio.
     */
    @Override
    public String toString()
    {
        return label;
    }

    /**
     *  Cached values of SpreadRatio, filled on first lookup
     */
    private static SpreadRatio[] lookupValues = null;

    /**
     *  Converts string ratio label to SpreadRatio enum object.
     *
     * @param ratioStr String ratio label to be converted to SpreadRatio enum
     * @return SpreadRatio enum object, null if null is passed or no label matches
     */
    public static SpreadRatio fromLabel(String ratioStr)
    {
        if(ratioStr != null)
        {
            // values() returns a new array on each call, so one array is cached and reused by both
            // lookups.
            if (lookupValues == null)
            {
                lookupValues = SpreadRatio.values();
            }
            for (SpreadRatio srVar : lookupValues)
            {
                // The match is exact and case-sensitive.
                if (ratioStr.equals(srVar.label))
                {
                    return srVar;
                }
            }
        }
        return null;
    }

    /**
     * Matches on long minus short only, first in declaration order. For example, (3, 2) gives 1
     * and so B, (1, 3) gives -2 and so C, and equal quantities give null.
     */
    public static SpreadRatio fromRatio(int long_leg_quantity, int short_leg_quantity)
    {
        if (lookupValues == null)
        {
            lookupValues = SpreadRatio.values();
        }
        for (SpreadRatio srVar : lookupValues)
        {
            if ((long_leg_quantity - short_leg_quantity) == (srVar.longQty - srVar.shortQty))
            {
                return srVar;
            }
        }
        return null;
    }

}
