/*
 * Fixed bundle of the two fonts passed in plus two colors, one for highlighted days and black for
 * the rest.
 */
package CVS.strategy.config;

import java.awt.Color;
import java.awt.Font;

/**
 * Set of styles that are used within the day pane and below.
 */
class ScheduleStyles {

  private Font labelFont;
  private Font buttonFont;
  private Color selectedColor;
  private Color defaultColor;
  
  public ScheduleStyles(Font l, Font b) {
    labelFont = l;
    buttonFont = b;
    // DayButton paints highlighted days in this color and all others in defaultColor.
    selectedColor = new Color(0x5370A1);
    defaultColor = Color.BLACK;
  }

  public Font getLabelFont() {
    return labelFont;
  }

  public Font getButtonFont() {
    return buttonFont;
  }

  public Color getSelectedColor() {
    return selectedColor;
  }

  public Color getDefaultColor() {
    return defaultColor;
  }
  
}
