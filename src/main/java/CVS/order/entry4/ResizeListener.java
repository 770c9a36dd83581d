/*
 * On every resize of the component it watches, revalidates and repaints the spread-legger form,
 * then has it repack its parent.
 */
package CVS.order.entry4;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class ResizeListener extends ComponentAdapter {
   final SpreadLeggerPanel form;
   ResizeListener(final SpreadLeggerPanel inPanel) {
      super();
      form = Objects.requireNonNull(inPanel);
   }

   @Override
   public void componentResized( final ComponentEvent e ) {
      form.revalidate();
      form.repaint();
      form.repackParent();
   }
}
