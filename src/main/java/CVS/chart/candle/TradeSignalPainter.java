/*
 * Draws a preview of trade-signal settings: a row of small triangular arrows along a sine curve,
 * alternating buy (up) and sell (down), with the last arrow in the current color. The Graphics
 * color and stroke are saved first and restored at the end, so the caller's state is left as it
 * was.
 */
package CVS.chart.candle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class TradeSignalPainter extends CandlePainterBase {
    @Override
    public void paint(IndicatorStyle indicatorStyle, Graphics g, int width, int height, boolean enabled) {
        TradeSignalSettings settings = (TradeSignalSettings)indicatorStyle;
        Graphics2D g2 = (Graphics2D)g;
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();
        int arrowWidth = 2;
        int gap = 12;
        int startX = 1 + (arrowWidth >> 1);
        // Subtraction binds tighter than the shift, so this subtracts (arrowWidth - 1) >> 1. With
        // width 100: startX = 2, usableWidth = 99, and count = 99 / 14 = 7 arrows.
        int usableWidth = 1 + width - (arrowWidth - 1 >> 1) - startX;
        int count = usableWidth / (arrowWidth + gap);
        if (count < 1) {
           count = 1;
        }

        int[] offsets = new int[count];

        // vertical offsets of the preview arrows follow a sine wave
        for(int index = 0; index < offsets.length; ++index) {
           // With height 40 the amplitude is 10, and index 1 gives -10 * sin(0.5), about -4.8,
           // truncated to -4, which moves that arrow 4 px above center.
           offsets[index] = (int)(-(height >> 2) * Math.sin(index / 2.0D));
        }

        for(int index = 0; index < offsets.length; ++index) {
           int x = startX + index * (arrowWidth + gap);
           int y = (height >> 1) + offsets[index];
           boolean buy = index % 2 == 0;
           Color color = buy ? settings.getBuyColor() : settings.getSellColor();
           // The last arrow takes the current color but keeps the shape chosen by its index
           // parity.
           if (index == offsets.length - 1) {
              color = settings.getCurrentColor();
           }

           if (!enabled) {
              color = this.adjustForBackground(color);
           }

           if (buy) {
              this.drawUpArrow(g2, x, y, color, this.backgroundColor());
           } else {
              this.drawDownArrow(g2, x, y, color, this.backgroundColor());
           }
        }

        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
     }

     private void drawUpArrow(Graphics g, int x, int y, Color fill, Color outline) {
        int top = y + 1;
        g.setColor(outline);

        int row;
        // The outline triangle is 7 rows, widening by one pixel on each side per row up to 13 px;
        // the 5-row fill starts one row lower, so a one-pixel border remains.
        for(row = 0; row < 7; ++row) {
           g.drawLine(x - row, top + row, x + row, top + row);
        }

        ++top;
        g.setColor(fill);

        for(row = 0; row < 5; ++row) {
           g.drawLine(x - row, top + row, x + row, top + row);
        }

     }

     private void drawDownArrow(Graphics g, int x, int y, Color fill, Color outline) {
        int bottom = y - 1;
        g.setColor(outline);

        int row;
        for(row = 0; row < 7; ++row) {
           g.drawLine(x - row, bottom - row, x + row, bottom - row);
        }

        --bottom;
        g.setColor(fill);

        for(row = 0; row < 5; ++row) {
           g.drawLine(x - row, bottom - row, x + row, bottom - row);
        }

     }
}
