/*
 * Bit mask over table columns plus a stored row value; drainUpdates marks the set columns on every
 * row of the batch and skips GreekUpdate highlights.
 */
package CVS.ui.options;

import java.util.Objects;

public class GreekColumnUpdate extends BitMask
{
    private int column;

    public GreekColumnUpdate(HighlightUpdater owner, int length, int column)
    {
        super(owner, length);

        Objects.requireNonNull(owner);

        this.column = column;
    }

    public int getColumn()
    {
        return column;
    }
}
