/*
 * Draws and measures a text cell's string through the EmphasisManager renderer chosen by the
 * stored Contract, padding with a settable fill character. Both methods look the renderer up again
 * on each call, so setFillChar and setListener take effect at the next paint or measurement.
 */
package CVS.quotes.ui;

import CVS.contract.Contract;
import CVS.text.EmphasisManager;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CharTextRenderer extends TextCell
{
    public CharTextRenderer(QuotePagesInfo pageInfo,
        RepaintScheduler scheduler, TextMetrics metrics)
    {
        super(pageInfo, scheduler, metrics);
    }

    @Override
    protected void drawText(Graphics graphics, Rectangle bounds, String text)
    {
        // Draws into the cell's own bounds; the passed rectangle is not used.
        var manager = EmphasisManager.getInstance();
        var renderer = manager.getRenderer(style);
        renderer.drawTextInFont(graphics, this.bounds, graphics.getFont(), 4, 0,
                graphics.getColor(), fillChar, text, true);
    }

    @Override
    protected int measureText(Graphics graphics, String s)
    {
        // A null Graphics or a null or empty string measures as zero width without asking any
        // renderer.
        if (graphics == null || s == null || s.length() == 0) {
            return 0;
        }
        var manager = EmphasisManager.getInstance();
        var renderer = manager.getRenderer(style);
        return renderer.measureWidth(s, graphics.getFont(), true, fillChar);
    }

    public void setFillChar(char c)
    {
        fillChar = c;
    }

    public void setListener(Contract l)
    {
        style = l;
    }

    private char fillChar;
    private Contract style;
}
