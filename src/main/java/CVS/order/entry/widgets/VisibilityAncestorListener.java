/*
 * When the CancelReplaceDialog's component is added to an ancestor, this listener queues a
 * RefreshOnShowTask with invokeLater. The default field is then focused after the current event
 * completes.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class VisibilityAncestorListener extends AncestorListenerAdapter
{
  final CancelReplaceDialog owner;
  
  
  VisibilityAncestorListener(CancelReplaceDialog owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  

  @Override
  public void handleAdded(AncestorEvent event)
  {
    SwingUtils.invokeLater(new RefreshOnShowTask(this));
  }
}
