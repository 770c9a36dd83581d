/*
 * Base for painters that draw a style preview into a w by h area; the helpers supply the list
 * background color and a gray form of a style color.
 */
package CVS.chart.candle;

import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.UIManager;

/**
 * Base class for painters that draw a small preview of an indicator style.
 */
public abstract class CandlePainterBase {

  public abstract void paint(IndicatorStyle config, Graphics g, int w, int h, boolean mono);

  /**
   * Averages the channels into a gray, e.g. red (255,0,0) becomes (85,85,85); near-white grays
   * become light gray and near-black ones gray.
   */
  Color adjustForBackground(Color c) {
    int n = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    Color c2 = new Color(n, n, n);
    if (ColorUtil.isSimilar(Color.WHITE, c2)) {
      c2 = Color.LIGHT_GRAY;
    } else if (ColorUtil.isSimilar(Color.BLACK, c2)) {
      c2 = Color.GRAY;
    }
    return c2;
  }

  Color backgroundColor() {
    return ColorUtil.normalizeColor(UIManager.getColor("List.background"));
  }

}
