package CVS.contract.lookup;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;

/**
 * Contains information and methods for controlling the font-sizes that are used when printing
 * the symbols.
 */
class FontSizes {

  // The basic font used in printing.
  private Font plainFont;

  // The basic font, but in bold.
  private Font boldFont;

  // The font size for (normal) font.
  private int fontSize;

  // The font size for bold font.
  private int boldFontSize;

  /**
   * Class constructor.
   */
  public FontSizes(SymbolPrintable owner) {
    // Defaults to the small set: 7 plain and 9 bold.
    this.fontSize = 7;
    this.boldFontSize = 9;
    this.plainFont = FontFactory
        .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.plainFont = FontFactory
        .deriveFontBySize(plainFont, fontSize);
    // Bold is derived from the already resized plain font, so both share one base face.
    this.boldFont = FontFactory.deriveFontBySizeAndStyle(
        plainFont, boldFontSize, FontStyle.STYLE_BOLD);
  }

  /**
   * Updates the two font instances to match the new sizes.
   */
  private void applyFontSizes() {
    // Each font is rederived from its own current font, so the bold font keeps its bold style when
    // resized.
    this.plainFont = FontFactory.deriveFontBySize(plainFont, fontSize);
    this.boldFont = FontFactory.deriveFontBySize(boldFont, boldFontSize);
  }

  /**
   * Get the plain font.
   * 
   * @return the plain font.
   */
  public Font getPlainFont() {
    return plainFont;
  }

  /**
   * Get the bold font.
   * 
   * @return the bold font.
   */
  public Font getBoldFont() {
    return boldFont;
  }

  /**
   * Sets the fonts to 10-12 size instead of 7-9 size.
   */
  public void useLargeFonts() {
    this.fontSize = 10;
    this.boldFontSize = 12;
    applyFontSizes();
  }

  /**
   * Sets the fonts to 7-9 size instead of 10-12 size.
   */
  public void useSmallFonts() {
    this.fontSize = 7;
    this.boldFontSize = 9;
    applyFontSizes();
  }

  /**
   * Get the normal font size.
   * 
   * @return the normal font size.
   */
  public int getFontSize() {
    return fontSize;
  }

  /**
   * Get the bold font size.
   * 
   * @return the bold font size.
   */
  public int getBoldFontSize() {
    return boldFontSize;
  }

  /**
   * Symbol rows print in the plain font.
   */
  public Font getRowFont() {
    return plainFont;
  }

  /**
   * Group titles print in the bold font.
   */
  public Font getTitleFont() {
    return boldFont;
  }

  /**
   * Height of one line of symbol text.
   */
  public int getLineHeight() {
    return FallbackFont.getMetrics(plainFont).getHeight();
  }

  /**
   * Height of one title line.
   */
  public int getTitleHeight() {
    return FallbackFont.getMetrics(boldFont).getHeight();
  }

}
