/*
 * Mutable holder for the ladder's colors, font and line width, defaulting to black on white, a
 * 12-point plain font and width 2. The setters leave the dirty flag alone, so callers call
 * markDirty themselves and clearDirty to reset it.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;

public class LadderStyle
{
  private Color background = Color.WHITE;
  private Color foreground = Color.BLACK;
  private Font font =
          FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12f);
  private int lineWidth = 2;
  private boolean dirty = false;

  public Color getForeground()
  {
    return foreground;
  }

  public Color getBackground()
  {
    return background;
  }

  public void setForeground(Color foreground)
  {
    this.foreground = foreground;
  }

  public void setBackground(Color background)
  {
    this.background = background;
  }

  public void setFont(Font font)
  {
    this.font = font;
  }

  public Font getFont()
  {
    return font;
  }

  public void setLineWidth(int lineWidth)
  {
    this.lineWidth = lineWidth;
  }

  public int getLineWidth()
  {
    return lineWidth;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public void markDirty()
  {
    dirty = true;
  }

  public void clearDirty()
  {
    dirty = false;
  }
}
