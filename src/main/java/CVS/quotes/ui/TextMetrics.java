/*
 * Measures the cell size used to lay out quote text. It builds a font from a size, weight and
 * family, reads that font's metrics through a throwaway off-screen image, and keeps a character
 * width and a line height. getWidth adds an extra width chosen from the current price format, so
 * refreshPriceExtra has to run again after that format changes. getHeight adds the owner's row
 * padding. The static helpers read the font size and family from a property container and fall
 * back to defaults when the container is null or its override flag is off.
 */
package CVS.quotes.ui;

import CVS.AppVersion;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.font.FontUtils;
import CVS.Language;
import CVS.properties.PropertyContainer;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceFormatState;
import CVS.test.InstanceMonitor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

class TextMetrics {
  private QuotesPageSettings owner;
  private int extraWidth;
  private int charWidth;
  private int lineHeight;

  private Font font;
  private FontMetrics fontMetrics;

  // section: Font management

  public static int getFontSize(PropertyContainer propertyContainer) {
    // With no container the size is 12, the same size the constructor starts with. Otherwise the
    // factory default applies unless the "Override Font Size" flag is set.
    if (propertyContainer == null) {
      return 12;
    } else {
      boolean overrideFontSize = (Boolean) propertyContainer.getProperty("Override Font Size").getValue();
      int fontSize = FontFactory.getInstance().resolveDefaultSize();
      if (overrideFontSize) {
        fontSize = (Integer) propertyContainer.getProperty("Font Size").getValue();
      }
      return fontSize;
    }
  }

  public static FontFamily getFontFamily(PropertyContainer propertyContainer) {
    // A null container yields the static default family, not the factory instance's default
    // family.
    if (propertyContainer == null) {
      return FontFactory.defaultFamily;
    } else {
      boolean overrideFontFamily = (Boolean) propertyContainer.getProperty("Override Font Family").getValue();
      FontFamily fontFamily = FontFactory.getInstance().getDefaultFamily();
      if (overrideFontFamily) {
        fontFamily = FontFamily.fromName((String) propertyContainer.getProperty("Font Family").getValue());
      }
      return fontFamily;
    }
  }

  public TextMetrics(QuotesPageSettings owner) {
    // Starts at size 12, plain, in the default family, and sets the extra width from the current
    // price format so both getters give usable values at once.
    this.owner = owner;
    InstanceMonitor.getInstance().onInstanceCreated(getClass());
    setFont(12, false, FontFactory.defaultFamily.toString());
    refreshPriceExtra();
  }

  @Override
  protected void finalize() throws Throwable {
    // Drops the owner and reports the release to the instance monitor, pairing with the creation
    // report in the constructor.
    owner = null;
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
  }

  public void setFont(int size, boolean bold, String familyName) {
    // The small off-screen image exists only to supply a Graphics for FontMetrics. The finally
    // block disposes it even if font creation throws.
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics graphics = image.getGraphics();
    try {
      applyFont(size, bold, familyName, graphics);
    } finally {
      graphics.dispose();
    }
  }

  public void applyFont(int size, boolean bold, String familyName, Graphics graphics) {
    // When a caller passes its own Graphics, that Graphics keeps the new font afterwards.
    font = FontUtils.createFont(FontFamily.fromName(familyName), bold, size);
    graphics.setFont(font);
    fontMetrics = graphics.getFontMetrics();
    // Japanese and Chinese glyphs need more room
    if (AppVersion.getLanguage().equals(Language.LANGUAGE_JP) || AppVersion.getLanguage().equals(Language.LANGUAGE_CH)) {
      // For Japanese and Chinese, the width of an X and the line height are scaled by 1.5 and
      // rounded up. For example, an X 7 px wide gives ceil(10.5) = 11.
      charWidth = (int) Math.ceil(1.5 * fontMetrics.stringWidth("X"));
      lineHeight = (int) Math.ceil(1.5 * (fontMetrics.getHeight()));
    } else {
      charWidth = fontMetrics.stringWidth("X");
      lineHeight = fontMetrics.getHeight();
    }
  }

  public int getWidth() {
    // Cell width is one character width plus the price-format extra, e.g. 11 + 5 = 16 in decimal
    // mode.
    return charWidth + extraWidth;
  }

  public int getHeight() {
    // Needs a non-null owner, which finalize clears.
    return lineHeight + owner.getRowPadding();
  }

  public FontMetrics getFontMetrics() {
    return fontMetrics;
  }

  public Font getFont() {
    return font;
  }

  public void refreshPriceExtra() {
    // Reset first so that a format that is neither decimal nor fractional, or any failure inside
    // the try (including a null state), leaves no extra width.
    extraWidth = 0;
    PriceFormatState state = PriceConverter.getState();
    try {
      if (state.isDecimal()) {
        extraWidth = 5;
      } else if (state.isFractional()) {
        extraWidth = 1;
      }
    } catch (Throwable t) {
      CVS.util.ErrorReporter.report(t, getClass(), "Handle price representation change event");
    }
  }
}
