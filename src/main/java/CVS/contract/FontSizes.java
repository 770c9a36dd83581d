/*
 * Holds the plain and bold fonts for printed symbol sheets and caches their metrics for
 * line-height queries. The constructor derives a plain font at the small size and a bold font at
 * the large size from the default plain font. useLargeFonts and useSmallFonts change both sizes
 * and re-derive the fonts through applySizes. Metrics are measured by init and cleared by dispose,
 * and the height getters measure again on demand, so a height query after dispose still gets a
 * value.
 */
package CVS.contract;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;

class FontSizes {
  private Font plainFont;
  private Font boldFont;
  private int smallSize; // default is 7
  private int largeSize; // default is 9
  private FontMetrics plainMetrics;
  private FontMetrics boldMetrics;

  public FontSizes(SymbolPrintable parent) {
    smallSize = 7;
    largeSize = 9;

    plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    plainFont = FontFactory.deriveFontBySize(plainFont, smallSize);
    // The bold font is derived from the already resized plain font, so it starts at the large
    // size, 9 by default.
    boldFont = FontFactory.deriveFontBySizeAndStyle(plainFont, largeSize, FontStyle.STYLE_BOLD);
  }

  private void applySizes() {
    plainFont = FontFactory.deriveFontBySize(plainFont, smallSize);
    boldFont = FontFactory.deriveFontBySize(boldFont, largeSize);
    // Re-measures only when metrics are already cached, so a size change never leaves stale
    // heights, while a disposed instance stays unmeasured until a height is asked for.
    if (plainMetrics != null)
      init();
  }

  /**
   * Measures both fonts; the print dialog calls it when it opens and dispose() when it closes.
   */
  public void init() {
    plainMetrics = FallbackFont.getMetrics(plainFont);
    boldMetrics = FallbackFont.getMetrics(boldFont);
  }

  public void dispose() {
    plainMetrics = null;
    boldMetrics = null;
  }

  /** The symbol rows print in the plain font. */
  public Font getFont() {
    return plainFont;
  }

  /** Titles print in the bold font. */
  public Font getTitleFont() {
    return boldFont;
  }

  public int getLineHeight() {
    if (plainMetrics == null)
      init();
    return plainMetrics.getHeight();
  }

  public int getTitleHeight() {
    if (boldMetrics == null)
      init();
    return boldMetrics.getHeight();
  }

  public Font getPlainFont() {
    return plainFont;
  }

  public Font getBoldFont() {
    return boldFont;
  }

  public void useLargeFonts() {
    smallSize = 10;
    largeSize = 12;
    applySizes();
  }

  public void useSmallFonts() {
    smallSize = 7;
    largeSize = 9;
    applySizes();
  }

  public int getSmallSize() {
    return smallSize;
  }

  public int getLargeSize() {
    return largeSize;
  }

}
