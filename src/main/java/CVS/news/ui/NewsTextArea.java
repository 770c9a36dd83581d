/*
 * A read-only text area whose background, foreground and font are looked up on every call rather
 * than stored. Its colors therefore follow the owning NewsModule2's "background color" and "text
 * color" settings without any listener. Each getter returns a fixed default if the lookup throws.
 */
package CVS.news.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTextArea;

// ---------------------------------------------------------------------------
class NewsTextArea extends JTextArea {
  final NewsModule2 module;

  //---------------------------------------------------------------------
  public NewsTextArea(NewsModule2 module, String text) {
    super(text);
    Objects.requireNonNull(module);
    this.module = module;
  }

  //---------------------------------------------------------------------
  @Override
  public boolean isEditable() {
    return false;
  }

  //---------------------------------------------------------------------
  @Override
  public Color getBackground() {
    // The catch also covers a call made while module is still null, before the constructor assigns
    // it, and returns white in that case.
    try {
      Property property = module.getConfig().getSetting("background color");
      return (Color) property.getValue();
    } catch (Throwable th) {
      return Color.WHITE;
    }
  }

  //---------------------------------------------------------------------
  @Override
  public Color getForeground() {
    try {
      Property property = module.getConfig().getSetting("text color");
      return (Color) property.getValue();
    } catch (Throwable th) {
      return Color.BLACK;
    }
  }

  //---------------------------------------------------------------------
  @Override
  public Font getFont() {
    Font f = null;

    try {
      f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    } catch (Throwable _th) {
      f = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0f, FontStyle.STYLE_PLAIN);
    }

    return f;
  }
}
