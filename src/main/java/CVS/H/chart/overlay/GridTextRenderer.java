/*
 * Draws one cell value as text inside a box given by x, y, width and height. drawValue maps the
 * cell Alignment to SwingConstants, always aligns text to the bottom, and picks a path by value
 * type. ValuePrice values go to the instrument's emphasis renderer together with the contract's
 * price symbol. All other values go to drawText, which switches to desktop rendering hints, cuts
 * text that would pass the right edge and adds an ellipsis, draws it, and puts the saved hints
 * back. After release the grid reference is null, so prices are no longer drawn.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Contract;
import CVS.text.EmphasisManager;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.SwingConstants;

import qst.trading.params.Value;
import qst.trading.params.ValuePrice;

/**
 * Draws text in grid cells.
 */
class GridTextRenderer extends LifecycleObject {

    private SummaryGrid grid;

    public GridTextRenderer(SummaryGrid grid) {
        this.grid = grid;
    }

    @Override
    public void release() {
        // Later calls return at once, so release can be called more than once.
        if (isReleased2())
            return;
        grid = null;
        super.release();
    }

    public void drawValue(Graphics g, int x, int y, int height, int width,
                          Value value, Font font, FontMetrics metrics, Color foreColor,
                          Alignment align) {
        if (value == null)
            return;

        String text = value.toString();

        int horzAlign = 0, vertAlign = 0;
        if (align == Alignment.RIGHT)
            horzAlign = SwingConstants.RIGHT;
        else if (align == Alignment.CENTER)
            horzAlign = SwingConstants.CENTER;
        else
            horzAlign = SwingConstants.LEFT;
        // The vertical alignment is always bottom, whatever the cell's Alignment.
        vertAlign = SwingConstants.BOTTOM;

        if (value instanceof ValuePrice)
            drawPrice(g, x, y, height, width, text, font, metrics, foreColor,
                    horzAlign, vertAlign);
        else
            drawText(g, x, y, height, width, text, font, metrics, foreColor,
                    horzAlign, vertAlign);
    }

    private void drawPrice(Graphics g, int x, int y, int height, int width, String value, Font font,
                           FontMetrics metrics, Color foreColor, int horzAlign,
                           int vertAlign) {
        // With no grid, as after release, or with no instrument, the price is not drawn at all.
        Contract contract = (grid == null) ? null : grid.getSummary().getInstrument();
        if (contract == null)
            return;

        // The box is moved down by one ascent, the same shift drawText applies.
        EmphasisManager.getInstance().getRenderer(contract).drawTextInFont(g, new Rectangle(x, y + metrics.getAscent(), width,
                height), font, horzAlign, vertAlign, foreColor, contract.getPriceSymbol(), value, true);
    }

    private void drawText(Graphics graphics, int x, int y, int height, int width, String value, Font font,
                          FontMetrics metrics, Color foreColor, int horzAlign,
                          int vertAlign) {
        if (value == null || value.length() <= 0)
            return;

        Graphics2D g2d;
        graphics.setColor(foreColor);
        graphics.setFont(font);

        g2d = (Graphics2D) graphics;
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        // The hints in force before drawing are saved so they can be restored after drawString;
        // otherwise the caller's Graphics would keep the desktop hints.
        Map savedHints = hintsCache.getHints(g2d);
        hintsCache.setHints(g2d, hintsCache.getDesktopHints());
        // The box top starts one ascent below y, and alignVertical works from this shifted top.
        Rectangle r = new Rectangle(x, y + metrics.getAscent(), width, height);
        // The start x is computed from the full text width; for right or center alignment it is
        // clamped to r.x when the text is wider than the box, and ellipsize then cuts the text to
        // end before r.x + r.width.
        value = ellipsize(alignHorizontal(r, horzAlign,
                        metrics.stringWidth(value)), g2d, value, r.width + r.x,
                horzAlign);
        // The start x is computed again from the shortened text, so right-aligned text ends 3 px
        // inside the right edge.
        g2d.drawString(value, alignHorizontal(r, horzAlign, metrics
                .stringWidth(value)), alignVertical(r, vertAlign, font, metrics));
        hintsCache.setHints(g2d, savedHints);
    }

    private int alignHorizontal(Rectangle r, int horzAlign, int textW) {
        int rtn = 0;
        if (horzAlign == SwingConstants.LEFT)
            rtn = r.x;
        else if (horzAlign == SwingConstants.RIGHT)
            rtn = Math.max(r.x + r.width - textW - 3, r.x);
        else if (horzAlign == SwingConstants.CENTER)
            rtn = Math.max(r.x + (r.width - textW) / 2, r.x);
        return rtn;
    }

    private int alignVertical(Rectangle r, int alignVert, Font font, FontMetrics metrics) {
        int rtn = 0;
        if (alignVert == SwingConstants.TOP)
            rtn = r.y + metrics.getHeight();
        else if (alignVert == SwingConstants.BOTTOM)
            rtn = r.y + r.height - metrics.getHeight();
        else if (alignVert == SwingConstants.CENTER)
            rtn = r.y + (r.height - metrics.getHeight()) / 2 + metrics.getAscent();
        return rtn;
    }

    private String ellipsize(int xOffset, Graphics g, String string, int maxX, int horzAlign) {
        String out = "";
        String in;

        in = String.copyValueOf(string.toCharArray());
        FontMetrics fm = g.getFontMetrics();
        // Text that already fits before maxX is returned whole.
        if (xOffset + fm.stringWidth(in) <= maxX)
            return in;

        try {
            int strLen = in.length();
            // Move characters from the end of the text into the cut-off part until it fits
            while (xOffset + fm.stringWidth(in) + fm.stringWidth(" ... ") > maxX && strLen > 0) {
                strLen = in.length();
                if (strLen == 0)
                    break;
                // Each pass moves the last two characters (one when only one is left) to the front
                // of the cut-off part: "abcdef" becomes "abcd" with "ef" cut off.
                int substrEnd = (strLen <= 1) ? strLen - 1 : strLen - 2;
                out = in.substring(substrEnd).concat(out);
                in = in.substring(0, substrEnd);
            } // while
            // Characters from the cut-off part are then added back one at a time while the text
            // plus " ... " still stays left of maxX. This wins back width lost by cutting two at a
            // time. The result ends in "..." with no spaces.
            int i = 1;
            while (xOffset + fm.stringWidth(in + out.substring(i - 1, i)) + fm.stringWidth(" ... ") < maxX) {
                in += out.substring(i - 1, i);
                i++;
            }
            in += "...";

            return in;
        } catch (Throwable th) {
            // If anything fails, the error is reported and the text as cut so far is returned,
            // without the ellipsis.
            ErrorReporter.report(th, this.getClass());
        }
        return in;
    }
} // GridTextRenderer
