/*
 * Keeps the ticket's FORCE_ORDER feature in step with the force-order check box: checking it adds
 * the feature and unchecking it removes the feature.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.order.OrderFeature;

import java.util.Objects;

class ForceOrderCheckListener implements CheckListener
{
  final CancelReplaceDialog owner;
  
  
  ForceOrderCheckListener(CancelReplaceDialog owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  public void checkPerformed(String key, boolean checked)
  {
    // Keys from other check boxes fail this name match and change nothing.
    if (key.equals(this.owner.forceOrderCheckBox.getName()))
    {
      if (checked)
        this.owner.ticket.addFeature(OrderFeature.FORCE_ORDER);
      else
        this.owner.ticket.removeFeature(OrderFeature.FORCE_ORDER);
    }
  }
}
