/*
 * Holds the font and baseline origin chosen by TextOverlay.computeLayout, reused on each paint
 * until the overlay text changes.
 */
package CVS.contractview;

import java.awt.Font;

class TextLayout2 {
   public Font font;
   public int originX;
   public int originY;

   public TextLayout2(DomPanel owner, Font font, int x, int y) {
      super();
      this.font = font;
      this.originX = x;
      this.originY = y;
   }

   public Font getFont() {
      return this.font;
   }

   public int getOriginX() {
      return this.originX;
   }

   public int getOriginY() {
      return this.originY;
   }
}
