/*
 * Receives a rectangle to repaint; HeadersPanel repaints just that region.
 */
package CVS.options.allmonths;

import java.awt.Rectangle;

interface RepaintListener {
   void repaintRegion(Rectangle rectangle);
}
