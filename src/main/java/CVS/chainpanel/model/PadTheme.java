/*
 * Holds the colours and fonts that dropdown pad rows use in their normal, hover and selected
 * states, plus shadow, highlight and pressed colours. Colours are fixed at construction. The four
 * fonts can be replaced through setters, which PadList.applyFont uses before it rebuilds. Pressed
 * colours are not passed in: they are derived from the normal colours on first request and then
 * cached.
 */
package CVS.chainpanel.model;

import CVS.LifecycleObject;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;

public class PadTheme extends LifecycleObject
{

  private Color foreground, background;
  private Color selectedForeground, selectedBackground;
  private Color hoverForeground, hoverBackground;
  /**
   * Shadow and highlight colours are only stored and returned here.
   */
  private Color shadowColor, highlightColor;
  private Color pressedForeground, pressedBackground;
  private Font normalFont,checkFont, selectedFont, hoverFont;


  /**
   * Parameter order differs from field order: highlight and shadow come first, background comes
   * before foreground, and checkFont comes before normalFont, so callers must match positions
   * exactly.
   */
  public PadTheme(Color highlightColor,
                  Color shadowColor,
                  Color backgroundColor,
                  Color foregroundColor,
                  Color selectedBackground,
                  Color selectedForeground,
                  Color hoverBackground,
                  Color hoverForeground,
                  Font checkFont,
                  Font normalFont,
                  Font selectedFont,
                  Font hoverFont)
  {
    this.foreground = foregroundColor;
    this.background = backgroundColor;
    this.selectedForeground = selectedForeground;
    this.selectedBackground = selectedBackground;
    this.hoverForeground = hoverForeground;
    this.hoverBackground = hoverBackground;
    this.shadowColor = shadowColor;
    this.highlightColor = highlightColor;
    this.checkFont = checkFont;
    this.normalFont = normalFont;
    this.selectedFont = selectedFont;
    this.hoverFont = hoverFont;
  }



  public Color getShadowColor()
  {
    return shadowColor;
  }



  public Color getHighlightColor()
  {
    return highlightColor;
  }



  public Color getForeground()
  {
    return foreground;
  }



  public Color getPressedBackground()
  {
    // Computed once and kept; background has no setter, so the cached value cannot go out of date.
    if(pressedBackground == null)
    {
      // dark backgrounds get lighter, light ones darker
      if(ColorUtil.isDark(background))
      {
        // The dark case lightens: each channel gains 10, capped at 255, and alpha is kept, so (20,
        // 250, 0) becomes (30, 255, 10).
        int factor = 10;
        int r = Math.min(background.getRed() + factor, 255);
        int g = Math.min(background.getGreen() + factor, 255);
        int b = Math.min(background.getBlue() + factor, 255);
        int a = background.getAlpha();
        pressedBackground = new Color(r, g, b, a);
      }
      else
      {
        // The light case darkens: each channel loses 10, floored at 0, and alpha is kept, so (250,
        // 248, 4) becomes (240, 238, 0).
        int factor = 10;
        int r = Math.max(background.getRed() - factor, 0);
        int g = Math.max(background.getGreen() - factor, 0);
        int b = Math.max(background.getBlue() - factor, 0);
        int a = background.getAlpha();
        pressedBackground = new Color(r, g, b, a);
      }
    }
    return pressedBackground;
  }



  public Color getPressedForeground()
  {
    if(pressedForeground == null)
    {
      // With no separate pressed foreground, pressed text uses the normal foreground.
      pressedForeground = foreground;
    }
    return pressedForeground;
  }



  public Color getBackground()
  {
    return background;
  }

  public Color getSelectedForeground()
  {
    return selectedForeground;
  }



  public Color getSelectedBackground()
  {
    return selectedBackground;
  }



  public Color getHoverForeground()
  {
    return hoverForeground;
  }



  public Color getHoverBackground()
  {
    return hoverBackground;
  }



  public Font getCheckFont()
  {
    return checkFont;
  }



  public Font getNormalFont()
  {
    return normalFont;
  }



  public Font getSelectedFont()
  {
    return selectedFont;
  }



  public Font getHoverFont()
  {
    return hoverFont;
  }



  /**
   * Replaces the normal text font.
   * @param f the new normal font
   */
  public void setNormalFont(Font f)
  {
    this.normalFont = f;
  }



  /**
   * Replaces the hover font applied when the mouse cursor moves over an item.
   * @param f the new hover font
   */
  public void setHoverFont(Font f)
  {
    this.hoverFont = f;
  }



  /**
   * Replaces the check font.
   * @param f the new check font
   */
  public void setCheckFont(Font f)
  {
    this.checkFont = f;
  }



  /**
   * Replaces the font applied when an item is selected.
   * @param f the new selected font
   */
  public void setSelectedFont(Font f)
  {
    this.selectedFont = f;
  }


}
