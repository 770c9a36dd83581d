/*
 * A styled text entry of a StyledTextPanel that also holds a key, a StringActionListener and a
 * second colour. All three are set by the package-private constructor and read back through
 * getters, with no setters here; a null panel is rejected, while the key, action and colour may be
 * null.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

public class ColoredActionItem extends TextStyle {
  private String key;
  private StringActionListener action;
  private Color color2;

  ColoredActionItem(StyledTextPanel panel,String text,String key, StringActionListener action,Font font, Color foreground, Color color2) {
    super(panel,text, font,foreground);
    Objects.requireNonNull(panel);
    this.key = key;
    this.action = action;
    this.color2 = color2;
  }

  public String getKey() {
    return key;
  }

  public StringActionListener getAction() {
    return action;
  }

  public Color getColor2() {
    return color2;
  }
}
