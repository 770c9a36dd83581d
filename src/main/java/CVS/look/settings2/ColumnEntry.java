/*
 * Wraps one ColumnType so column lists can hold it; the type never changes after construction.
 */
package CVS.look.settings2;

import CVS.pricing.columns.ColumnType;

/** column */
public class ColumnEntry
{
    private ColumnType type;

    public ColumnEntry(ColumnType type)
    {
        this.type = type;
    }

    public ColumnType getType()
    {
        return type;
    }
}
