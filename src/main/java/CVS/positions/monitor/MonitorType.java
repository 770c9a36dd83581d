/*
 * Monitor kinds, each shown through toString by its display name.
 */
package CVS.positions.monitor;

public enum MonitorType {
    DEFAULT("Orders & Positions Monitor"),
    ORDERS_MONITOR("OPM - Orders Monitor"),
    POSITIONS_MONITOR("OPM - Positions Monitor");

    private String displayName;

    MonitorType(String _displayName)
    {
        displayName = _displayName;
    }

    /**
     * True only when name equals one of the display names exactly, case included; null never
     * matches.
     */
    public static boolean matchesDisplayName(String name)
    {
        if (name == null)
            return false;

        MonitorType[] all = values();
        for(int i = 0; i < all.length; ++i)
        {
            if (all[i].displayName.equals(name))
                return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        return displayName;
    }
}
