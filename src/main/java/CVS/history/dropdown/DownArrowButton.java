/*
 * Draws the arrow for the button that sends the "down" scroll command, which the dropdown pad
 * turns into a one-step forward scroll of its list.
 */
package CVS.history.dropdown;

import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;

/*package*/ final class DownArrowButton extends ScrollButton {
   public DownArrowButton() {
      super("down");
   }

   @Override
   protected void paintArrow( Graphics graphics, int tx, int ty ) {
      try {
         graphics.setColor(Color.BLACK);
         int cx = getWidth() >> 1;
         int cy = getHeight() >> 1;
         int arrowHeight = 5; // height
         int sy = cy - (arrowHeight >> 1);
         for( int i=0; i<arrowHeight; i++ ) {
            int y = sy + i;
            // Row widths shrink by two per row: 9, 7, 5, 3, 1 for i = 0..4. The widest row is at
            // the top, so the arrow points down. While the button is pressed, tx and ty move the
            // arrow one pixel.
            int w = ((arrowHeight-i) << 1) - 1;
            int x = cx - (w >> 1) + tx;
            graphics.drawLine(x, y + ty, x + w, y + ty);
         }
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "QCCB - dropdown scroll down - paint image");
      }
   }
}
