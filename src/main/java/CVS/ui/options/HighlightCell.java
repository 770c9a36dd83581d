package CVS.ui.options;

import java.util.Objects;

/**
 * Highlight state of one grid cell: 0 to 2 while it ages, 3 once it is due for removal.
 */
class HighlightCell
{
    public byte state;

    public int row;

    public int column;

    public long lastTick;

    public HighlightCell(HighlightController owner, int row, int column)
    {
        Objects.requireNonNull(owner);
        this.row = row;
        this.column = column;
        reset();
    }

    /** Reset cell to default values. */
    public void reset()
    {
        state = 0;
        // A lastTick of 0 marks a cell the refresh has not seen yet.
        lastTick = 0;
    }

    /** Escalate cell to the next state, at most state 3. */
    public void escalate()
    {
        state++;
        state = (byte)Math.min(state, 3);
    }
}
