/*
 * Vertical divider in the value-scale area. Its position is a distance from the left or right
 * edge, depending on placement, and is kept within 10 to 100 pixels. Dragging or setPosition
 * changes it and notifies listeners only on a real change. Locking hides the line and disables
 * dragging and hit testing.
 */
package CVS.chart;

import app.chart.popup.ChartColors;
import app.chart.side.Side;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class OverlaySplitter extends ValuesScaleSplitter {
   /**
    * Starts at 75, and the splitter itself starts invisible.
    */
   private int dividerPosition;
   private boolean locked;
   private Side placement;

   public OverlaySplitter(JComponent annotationArea) {
      super(annotationArea);
      this.locked = false;
      this.dividerPosition = 75;
      this.setVisible(false);
   }

   /**
    * Example: bounds x 0, width 200, right placement and position 75 draw the line at x 125.
    */
   @Override
   public void paint(Graphics g, InteractionMode interactionMode) {
      if (this.isVisible() && !this.locked) {
         Rectangle bounds = this.getBounds();
         int gripX = 0;
         int dividerX;
         if (Side.isLeft(this.placement)) {
            dividerX = bounds.x + this.dividerPosition;
         } else {
            dividerX = bounds.x + bounds.width - this.dividerPosition;
         }

         if (interactionMode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
         } else {
            g.setColor(this.getColor());
         }

         g.drawLine(dividerX, bounds.y, dividerX, bounds.y + bounds.height);
         return;
      }
   }

   /**
    * Returns true for every drag while dragging, even when the clamped position did not change.
    */
   @Override
   public boolean drag(int xpos, int ypos) {
      if (this.locked) {
         return false;
      } else {
         Rectangle bounds = this.getBounds();
         if (this.isDragging()) {
            int lastDropIndex = this.dividerPosition;
            if (Side.isLeft(this.placement)) {
               this.dividerPosition = this.clampPosition(xpos - bounds.x);
            } else {
               this.dividerPosition = this.clampPosition(bounds.x + bounds.width - xpos);
            }

            if (lastDropIndex != this.dividerPosition) {
               this.notifyListeners();
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Example: 5 becomes 10, 150 becomes 100, and 40 is kept.
    */
   private int clampPosition(int point) {
      if (point < 10) {
         point = 10;
      }

      if (point > 100) {
         point = 100;
      }

      return point;
   }

   /**
    * The hit band is strictly within 2 pixels of the line, so only the line's column and its two
    * neighbours count.
    */
   @Override
   boolean isOnHandle(int xpos, int ypos) {
      if (this.locked) {
         return false;
      }
      Rectangle bounds = this.getBounds();
      int gripX = 0;
      int leftPos;
      if (Side.isLeft(this.placement)) {
         leftPos = bounds.x + this.dividerPosition;
      } else {
         leftPos = bounds.x + bounds.width - this.dividerPosition;
      }

      if (leftPos - 2 < xpos && xpos < leftPos + 2) {
         return true;
      }
      return false;
   }

   /**
    * The input is clamped first, so for example 200 sets 100.
    */
   @Override
   public void setPosition(int splitterPosition) {
      splitterPosition = this.clampPosition(splitterPosition);
      if (this.dividerPosition != splitterPosition) {
         this.dividerPosition = splitterPosition;
         this.notifyListeners();
      }

   }

   @Override
   public int getPosition() {
      return this.dividerPosition;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   /**
    * placement is consulted on every paint, drag and hit test.
    */
   @Override
   public void onSideChanged(Side side) {
      this.placement = side;
   }

   @Override
   public Side getOrientation() {
      return this.placement;
   }
}
