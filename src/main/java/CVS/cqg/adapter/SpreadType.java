/*
 * Maps CQG spread codes to spread kinds with readable descriptions; toString gives the code, and
 * fromCode does the reverse lookup.
 */
package CVS.cqg.adapter;

/**
 *  Spread type codes with their descriptions.
 */
public enum SpreadType
{
    SPREAD_CALENDAR("S", "Calendar Spread"),
    SPREAD_REDUCED_TICK_CALENDAR("R", "Reduced Tick Calendar Spread"),
    SPREAD_REVERSE("W", "Reverse Spread"),
    SPREAD_BUTTERFLY("L", "Butterfly Spread"),
    SPREAD_DOUBLE_BUTTERFLY("D", "Double Butterfly Spread"),
    SPREAD_CRACK("CRACK", "Crack Spread"),
    SPREAD_PACK("P", "Pack"),
    SPREAD_PACK_SPREAD("Y", "Pack Spread"),
    SPREAD_BUNDLE("B", "Bundle Spread"),
    SPREAD_STRIP("T", "Strip Spread"),
    SPREAD_CRUSH("CRUSH", "Crush Spread"),
    SPREAD_INTERCOMMODITY("", "Intercommodity"),
    SPREAD_LAGGED_INTERCOMMODITY("I", "Lagged Intercommodity"),
    SPREAD_REVERSED_LAGGED_INTERCOMMODITY("WI", "Reversed Lagged Intercommodity");

    /**
     * Package-visible and matched exactly by fromCode; no shown method reads description.
     */
    String code;
    private String description;

    private SpreadType(String spreadCode, String spreadDescription)
    {
        code = spreadCode;
        description = spreadDescription;
    }

    @Override
    public String toString()
    {
        return code;
    }

    /**
     * Linear scan of values() with an exact, case-sensitive match. The codes are all distinct, so
     * at most one constant matches; null or unknown input returns null.
     */
    public static SpreadType fromCode(String code)
    {
        for (SpreadType v : SpreadType.values())
        {
            if (v.code.equals(code))
            {
                return v;
            }
        }
        return null;
    }
}
