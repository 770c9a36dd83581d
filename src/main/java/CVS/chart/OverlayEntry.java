package CVS.chart;

import java.awt.Rectangle;
import java.util.Objects;

/**
 * Bounds and visibility state of a single overlay item.
 */
class OverlayEntry {
   private Rectangle bounds;
   private boolean visible;

   /**
    * The rectangle starts with zero size, and java.awt.Rectangle contains nothing then.
    */
   public OverlayEntry(OverlayRegistry registry) {
      // the owning registry is only checked for null
      Objects.requireNonNull(registry);
      this.bounds = new Rectangle();
      this.visible = false;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isVisible() {
      return visible;
   }

   public boolean contains(int x, int y) {
      return bounds.contains(x, y);
   }

   /**
    * A negative width or height also makes contains return false.
    */
   public void setBounds(int x, int y, int width, int height) {
      bounds.setBounds(x, y, width, height);
   }
}
