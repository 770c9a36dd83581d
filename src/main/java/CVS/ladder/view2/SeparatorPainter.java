/*
 * Draws the separator lines that mark the top and bottom book rows of a price ladder table, using
 * preferences for visibility and grid colour. The constructor registers a
 * SeparatorSettingsListener on the preferences and reads the settings once; the listener calls
 * updateSettings again on later loads. release unregisters the listener and drops the table and
 * preferences, after which updateSettings and paintSeparators return without doing anything.
 */
package CVS.ladder.view2;

import CVS.LifecycleObject;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class SeparatorPainter extends LifecycleObject
{
    public SeparatorPainter(final PriceLadderTable table, final LadderPreferences model)
    {
        super();
        this.table = table;
        this.model = model;

        this.listener = new SeparatorSettingsListener(this);
        model.addListener(listener);

        updateSettings();
    }

    @Override
    public void release()
    {
        if(isReleased2()) { return; }

        model.removeListener(listener); listener = null;
        this.table = null;
        this.model = null;

        super.release();
    }

    final void updateSettings()
    {
        try{
            // Reads the field once into a local, so a release that nulls it mid-update has no
            // effect here.
            final LadderPreferences tmp = model;
            if(tmp != null)
            {
                separatorsShown = tmp.getBoolean("Show Separator");

                gridColor = tmp.getColor("table grid color");
                gridColor = ColorUtil.adjustGridColor(gridColor);
            }
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "PL - reset the separator enablement"); }
    }

    public void paintSeparators(final Graphics g)
    {
        if(!separatorsShown) { return; }

        try{
            final PriceLadderTable table = this.table;
            if(table == null) { return; }

            final PriceLadderTableModel model = ((PriceLadderTableModel )table.getModel());
            final int priceColumn = model.getColumnIndexByName("price");

            int topRow = table.getBookTopRow();
            if(topRow >= 0)
            {
                // Book rows count from the bottom and are flipped to view rows: with 50 rows, book
                // row 0 is view row 49.
                final Rectangle topBounds = table.getCellRect(table.getRowCount()-topRow-1, priceColumn, true);
                final int startX = 0;
                final int endX = (topBounds.x + topBounds.width) - 1;

                // Each separator is three pixels thick. For a cell whose top edge is at y, this
                // one covers rows y-2, y-1 and y, running from the left edge to the price column's
                // right edge.
                final int topY = topBounds.y - 1;
                g.setColor(gridColor);
                g.drawLine(startX, (topY-1), endX, (topY-1));
                g.drawLine(startX, (topY),   endX, (topY));
                g.drawLine(startX, (topY+1), endX, (topY+1));
            }

            int bottomRow = table.getBookBottomRow();
            if(bottomRow >= 0)
            {
                final Rectangle bottomBounds = table.getCellRect(table.getRowCount()-bottomRow-1, priceColumn, true);
                final int startX = bottomBounds.x - 1;
                final int endX = table.getWidth();
                // The bottom separator covers the cell's last pixel row and the rows on either
                // side, running from one pixel left of the price column to the table's full width.
                final int bottomY = (bottomBounds.y + bottomBounds.height) - 1;

                g.setColor(gridColor);
                g.drawLine(startX, (bottomY-1), endX, (bottomY-1));
                g.drawLine(startX, (bottomY),   endX, (bottomY));
                g.drawLine(startX, (bottomY+1), endX, (bottomY+1));
            }
        }catch(Throwable t) { ErrorReporter.report(t, getClass(), "PL - paint the separator"); }
    }

    private PriceLadderTable table;
    private LadderPreferences model;
    private SeparatorSettingsListener listener;

    private boolean separatorsShown;
    private Color gridColor;
}
