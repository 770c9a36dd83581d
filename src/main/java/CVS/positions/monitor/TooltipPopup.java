/*
 * Popup panel that holds the tooltip content and remembers the table cell it was shown for. Its
 * size is its preferred size, which TooltipManager uses when placing it, and its suppressed flag
 * is also the canClose answer.
 */
package CVS.positions.monitor;

import CVS.ComponentsV2.PopupContent;

import java.awt.Dimension;
import java.util.Objects;

/**
 * <p/>
 * Title: Tooltip popup panel
 */
class TooltipPopup extends PopupContent
{
    final TooltipManager owner;
    int row;
    int column;
    private boolean suppressed = false;

    public TooltipPopup(TooltipManager _controller, int _row, int _column)
    {
        super();
        Objects.requireNonNull(_controller);
        owner = _controller;
        row = _row;
        column = _column;
    }

    @Override
    public void closePopup()
    {
        // Once closed, further close calls are ignored until setSuppressed(false) clears the flag,
        // as TooltipManager.updatePopup does when the content changes.
        if (canClose())
            return;

        super.closePopup();

        suppressed = true;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    @Override
    public Dimension getSize()
    {
        return getPreferredSize();
    }

    @Override
    public boolean canClose()
    {
        return suppressed;
    }

    public void setSuppressed(boolean val)
    {
        suppressed = val;
    }
}
