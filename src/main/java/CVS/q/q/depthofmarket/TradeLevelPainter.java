/*
 * Volume-bar renderer for trade columns: whether to print numbers and the bar color come from
 * DomSettings, the maximum from the owner's cumulative ask total, fonts from the DomTable's font
 * updater, and row colors alternate by parity.
 */
package CVS.q.q.depthofmarket;

import CVS.ladder.view.VolumeCellRenderer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;

public class TradeLevelPainter extends VolumeCellRenderer
{

    private DepthOfMarketTableModel owner;
    private DomSettings settings;

    TradeLevelPainter(DepthOfMarketTableModel o, DomSettings s)
    {
        owner = o;
        settings = s;
    }

    @Override
    public void dispose()
    {
        // Once isDisposed is true this returns early; otherwise both references are cleared before
        // the base dispose.
        if (isDisposed())
        {
            return;
        }
        owner = null;
        settings = null;

        super.dispose();
    }

    @Override
    protected boolean isShowText()
    {
        return settings.getBoolean("Show Trades Number");
    }

    @Override
    protected Color getBarColor()
    {
        return settings.getColor("Trade Level Color");
    }

    @Override
    protected long getMaxVolume()
    {
        return owner.getCumulativeAskTotal();
    }

    @Override
    protected Font getCellFont(JTable table, int row, int column)
    {
        // Works only on a DomTable; any other table fails the cast.
        return ((DomTable) table).getFontUpdater().getCellStyle(row, column).getFont();
    }

    @Override
    protected Color getBackgroundColor(int row)
    {
        // Row 0 is the first row and uses the odd colors, row 1 the even colors, and so on
        // alternating.
        if (row % 2 == 0)
        {
            return settings.getColor("odd row bg color");
        } else
        {
            return settings.getColor("even row bg color");
        }
    }

    @Override
    protected Color getForegroundColor(int row)
    {
        if (row % 2 == 0)
        {
            return settings.getColor("odd row fg color");
        } else
        {
            return settings.getColor("even row fg color");
        }
    }
}
