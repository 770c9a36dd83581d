/*
 * Paints a preview row of candles along a sine wave into a w by h area, colored from a
 * CandleProperties, and restores the original graphics color and stroke at the end.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class ColorBarPainter extends CandlePainterBase {

  @Override
  public void paint(IndicatorStyle config, Graphics g, int w, int h, boolean mono) {
    CandleProperties props = (CandleProperties) config;
    Graphics2D g2 = (Graphics2D) g;
    Stroke oldStroke = g2.getStroke();
    Color oldcolor = g2.getColor();
    int yscale = 1;
    int candleW = 5;
    int m = 1;
    int g0 = m + (yscale >> 1);
    // Candles sit candleW + 1 = 6 pixels apart starting at g0 = 1; e.g. w = 60 gives (61 - 0 - 1)
    // / 6 = 10 candles, and at least one is drawn.
    int num = ((1 + w) - ((yscale - 1) >> 1) - g0) / (yscale + candleW);
    if (num < 1) {
      num = 1;
    }
    int d[] = new int[num];
    int start = 0;
    int end = d.length;
    for (int i = start; i < end; i++) {
      // Offsets follow -(h/4) * sin(i/2), so the candles rise and fall around the middle; e.g. h =
      // 40 gives an amplitude of 10 pixels.
      d[i] = (int) (-(h >> 2) * Math.sin((double) i / 2));
    }
    int candleGap = 2;
    int candleH = 7;
    for (int i = 0; i < d.length; i++) {
      int x1 = g0 + i * (yscale + candleW);
      int y1 = (h >> 1) + d[i];
      y1 -= candleGap + (candleH >> 1);

      // A background-colored copy of the shape, shifted m = 1 pixel right and down, is painted
      // first as a backdrop.
      g2.setColor(backgroundColor());
      g2.fillRect(x1 + (candleW >> 1) + m, y1 + m, yscale, candleH + (candleGap << 1));
      g2.fillRect(x1 + m, y1 + candleGap + m, candleW, candleH);

      // Candles alternate up and down colors unless body conditions exist; then conditions repeat
      // in runs, e.g. 10 candles and 3 conditions give indices 0,0,0,1,1,1,2,2,2,0.
      Color bodyColor = i % 2 == 0 ? props.getUpColor() : props.getDownColor();
      if (props.isUseBodyConditions()) {
        ObjectListView<ColorCondition> conditions = props.getBodyConditions();
        int len = conditions.size();
        if (len > 0) {
          bodyColor = conditions.get((i / Math.max(1, num / len)) % len).getColor();
        }
      }
      if (props.isWicksEnabled()) {
        Color wickColor = props.getWickColor();

        if (props.isUseWickConditions()) {
          ObjectListView<ColorCondition> conditions = props.getWickConditions();
          int len = conditions.size();
          if (len > 0) {
            wickColor = conditions.get((i / Math.max(1, num / len)) % len).getColor();
          }
        }

        // Outside mono mode colors pass through adjustForBackground, so the preview shows grays;
        // the body is outlined in the wick color.
        g2.setColor(mono ? wickColor : adjustForBackground(wickColor));
        g2.fillRect(x1 + (candleW >> 1), y1, yscale, candleH + (candleGap << 1));
        g2.setColor(mono ? bodyColor : adjustForBackground(bodyColor));
        g2.fillRect(x1, y1 + candleGap, candleW, candleH);
        g2.setColor(mono ? wickColor : adjustForBackground(wickColor));
        g2.drawRect(x1, y1 + candleGap, candleW - 1, candleH - 1);
      } else {
        // With wicks disabled, the wick and the body both take the body color, and wick conditions
        // are ignored.
        g2.setColor(mono ? bodyColor : adjustForBackground(bodyColor));
        g2.fillRect(x1 + (candleW >> 1), y1, yscale, candleH + (candleGap << 1));
        g2.fillRect(x1, y1 + candleGap, candleW, candleH);
      }
    }
    g2.setColor(oldcolor);
    g2.setStroke(oldStroke);
  }
}
