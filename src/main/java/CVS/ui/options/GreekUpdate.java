/*
 * Bit mask of changed greek columns for one row, held in column; drainUpdates skips it when its
 * batch contains a GreekColumnUpdate.
 */
package CVS.ui.options;

import java.util.Objects;

public class GreekUpdate extends BitMask
{
    private int column;

    public GreekUpdate(HighlightUpdater owner, int length, int column)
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
