/*
 * When the controller's component is added to an ancestor, this listener queues a FocusRequestTask
 * with invokeLater. The default field then gets focus after the current event has finished.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class FocusOnAncestorListener2 extends AncestorListenerAdapter
{
  final ModernPreviewContent controller;
  
  
  FocusOnAncestorListener2(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }
  

  @Override
  public void handleAdded(AncestorEvent event)
  {
    SwingUtils.invokeLater(new FocusRequestTask(this));
  }
}
