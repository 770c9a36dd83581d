/*
 * Immutable pair of flags telling whether a range's start and end are inclusive; the three
 * factories give neither, end only or start only, and none gives both.
 */
package CVS.chart;

public class ModeFlags {
    private boolean inclusiveStart;
    private boolean inclusiveEnd;

    private ModeFlags(boolean start, boolean end)
    {
        inclusiveStart = start;
        inclusiveEnd = end;
    }

    public static ModeFlags none()
    {
        return new ModeFlags(false, false);
    }

    public static ModeFlags endOnly()
    {
        return new ModeFlags(false, true);
    }

    public static ModeFlags startOnly() {
        return new ModeFlags(true, false);
    }

    public boolean getInclusiveEnd() {
        return inclusiveEnd;
    }

    public boolean getInclusiveStart() {
        return inclusiveStart;
    }
}
