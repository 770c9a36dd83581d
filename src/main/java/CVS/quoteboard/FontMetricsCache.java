/*
 * Caches a font together with its measured width of "X" and its line height, starting from the
 * default plain font. setFont measures through the Graphics of a 100x100 offscreen image, so no
 * visible component is needed.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

class FontMetricsCache {
  private Font font;
  private FontMetrics metrics;
  private int charWidth;
  private int lineHeight;

  public FontMetricsCache() {
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
  }

  public void setFont(Font toCache) {
    this.font = toCache;
    Graphics g = (new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB)).getGraphics();
    g.setFont(this.font);
    this.metrics = g.getFontMetrics();
    // For a proportional font this is one character's width only; other glyphs can be wider or
    // narrower.
    this.charWidth = this.metrics.stringWidth("X");
    this.lineHeight = this.metrics.getHeight();
  }

  public int getCharWidth() { return this.charWidth; }


  public int getLineHeight() { return this.lineHeight; }


  public Font getFont() { return this.font; }

}
