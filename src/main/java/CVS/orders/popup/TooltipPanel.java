/*
 * Popup content that holds one component panel filling its area and remembers a width and height
 * given at construction.
 */
package CVS.orders.popup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;

class TooltipPanel extends PopupContent {
   private ComponentPanel content;
   private int width;
   private int height;

   public TooltipPanel(final int width, final int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public void close() {
      if (canClose()) {
         return;
      }

      super.close();
   }

   /**
    * Replaces any earlier children with the new panel under a fresh BorderLayout, then calls
    * onAction; failures are reported rather than thrown.
    */
   public void setContent(final ComponentPanel content) {
      this.content = content;
      try {
         removeAll();
         setLayout(new BorderLayout());
         add(content, BorderLayout.CENTER);
         onAction();
      }
      catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OPM - set PL tooltip content");
      }
   }

   public ComponentPanel getContent() {
      return content;
   }

   public int getWidth7() {
      return width;
   }

   public int getHeight7() {
      return height;
   }

   /**
    * Reports the preferred size, so the size follows the content rather than the stored width and
    * height.
    */
   @Override
   public Dimension getSize() {
      return getPreferredSize();
   }
}
