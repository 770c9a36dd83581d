/*
 * A text item that also carries a UrlBuilder callback and a secondary color. StyledTextPanel's
 * appendHyperlink methods create it, and the accent color goes to the TextStyle base.
 */
package CVS.ComponentsV2;

import CVS.util.UrlBuilder;

import java.awt.Color;
import java.awt.Font;

public class ClickableStyledText extends TextStyle {
   private UrlBuilder callback;
   private Color secondaryColor;

   ClickableStyledText(StyledTextPanel host, String text, UrlBuilder callback, Font font, Color accentColor, Color secondaryColor) {
      super(host, text, font, accentColor);
      this.callback = callback;
      this.secondaryColor = secondaryColor;
   }

   public UrlBuilder getCallback() {
      return this.callback;
   }

   public Color getSecondaryColor() {
      return this.secondaryColor;
   }
}
