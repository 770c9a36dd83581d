/*
 * Renders the miniChartBid and miniChartAsk cells: for each row it reads the bid or ask price from
 * the table model and sets the ladder panel's marks from the level cache for that price. The
 * enabled state and row colors come from the DomSettings model. After dispose drops the model,
 * cells fall back to the base renderer.
 */
package CVS.q.q.depthofmarket;

import CVS.ladder.view.AbstractLadderRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class MiniChartRenderer extends AbstractLadderRenderer
{

    private DepthOfMarketTableModel dataModel;

    public MiniChartRenderer(DepthOfMarketTableModel data, DomSettings o)
    {
        super(o);
        dataModel = data;
    }

    @Override
    public boolean isInactive()
    {
        return dataModel == null;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        if (isInactive())
        {
            return;
        }

        dataModel = null;
    }

    @Override
    protected void refresh()
    {
        // Settings are reread only while dirty is false, and this sets it, so later cells skip the
        // reads until the flag is cleared.
        if (dirty)
        {
            return;
        } else
        {
            dirty = true;
        }

        DomSettings o = (DomSettings) model;
        boolean enabled = o.getBoolean("Show Mini Chart");
        Color bg = o.getColor("odd row bg color");
        Color fg = o.getColor("odd row fg color");
        Color bg2 = o.getColor("even row bg color");
        Color fg2 = o.getColor("even row fg color");
        ladderPanel.setEnabled(enabled);
        ladderPanel.setColors(bg, bg2, fg, fg2, false);
    }

    /**
     * Renders the mini chart bar for the bid and ask mini chart columns.
     */
    @Override
    protected Component renderCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
    {
        if (isInactive())
        {
            // Without a model the base renderer handles the cell.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        refresh();

        // Row 0 is the first row, so even indexes count as odd rows: row 0 is highlighted, row 1
        // normal.
        if (row % 2 == 0)
        {  // odd
            ladderPanel.applyHighlight();
        } else
        {
            ladderPanel.applyNormal();
        }

        DepthOfMarketTableModel data = dataModel;
        if (data != null)
        {
            // The view column index is used as the model column, so the two must match.
            int modelColumn = column;
            String columnName = data.getColumnName(modelColumn);
            // Any other column keeps price 0.
            double price = 0;
            if (columnName.equalsIgnoreCase("miniChartBid"))
            {
                price = data.getBidPrice(row);
            } else if (columnName.equalsIgnoreCase("miniChartAsk"))
            {
                price = data.getAskPrice(row);
            }

            ladderPanel.setMarks(levelCache.findLevel(price));
        }
        return ladderPanel;
    }
}
