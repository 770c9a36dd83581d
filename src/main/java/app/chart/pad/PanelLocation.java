package app.chart.pad;

/**
 * Where the order pad panel sits on the chart: docked to an edge or corner, or at a custom spot.
 */
enum PanelLocation
{
    TOP_LEFT,
    TOP,
    TOP_RIGHT,
    LEFT,
    RIGHT,
    BOTTOM_LEFT,
    BOTTOM,
    BOTTOM_RIGHT,
    CUSTOM;

    /**
     * The location whose name (as saved by toString) is given, or null for an unknown name.
     */
    static PanelLocation fromName(String name)
    {
        for (PanelLocation location : values())
            if (location.name().equals(name))
                return location;
        return null;
    }
}
