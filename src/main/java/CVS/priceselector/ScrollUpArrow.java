/*
 * Arrow pad that paints a small upward-pointing triangle in the config's colour.
 */
package CVS.priceselector;

import CVS.util.ErrorReporter;

import java.awt.Graphics;

class ScrollUpArrow extends ArrowPad {
    public ScrollUpArrow() {
        super("up");
    }

    // Draws an upward triangle, one horizontal line per row, widening towards the bottom.
    @Override
    protected void paintArrow(Graphics graphics, int offsetX, int offsetY) {
        try {
            SelectorConfig config = this.getConfig();
            // Without a config there is no colour to paint with, so nothing is drawn.
            if(config == null) {
                return;
            }

            graphics.setColor(config.getColor());
            int halfWidth = this.getWidth() >> 1;
            int halfHeight = this.getHeight() >> 1;
            int rows = 5;
            // Rows are centred vertically: a height of 20 gives halfHeight 10 and top 8, so the
            // rows land on y 8 to 12.
            int top = halfHeight - (rows >> 1);

            for(int row = 0; row < rows; ++row) {
                int rowY = top + row;
                // Shift binds looser than plus, so this is (row + 1) * 2, made one less below,
                // giving widths 1, 3, 5, 7, 9; with a width of 20, the last row starts at x 6.
                int lineWidth = row + 1 << 1;
                --lineWidth;
                int x = halfWidth - (lineWidth >> 1);
                int y = rowY;
                x += offsetX;
                y += offsetY;
                graphics.drawLine(x, y, x + lineWidth, y);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - scroll up - paint image");
        }

    }
}
