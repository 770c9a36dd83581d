/*
 * Gives focus to the controller's default field. The first matching preference wins, checked in
 * the order quantity, price, submit, cancel. If none matches, focus is left as it is.
 */
package CVS.order.entry.widgets;

import CVS.orderentry.OrderEditorPanel;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.util.Objects;

class FocusRequestTask extends RunnableTask
{
  final FocusOnAncestorListener2 owner;
  
  
  FocusRequestTask(FocusOnAncestorListener2 owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  
  @Override
  public void execute()
  {
    if (this.owner.controller.isDefaultFocusQuantity())
    {
      // Only the first quantity editor is used. If no focusable component is found inside it,
      // nothing is focused.
      OrderEditorPanel qtyField = this.owner.controller.quantityFields[0];
      if (qtyField != null)
      {
        Component view = SwingUtils2.findFocusableComponent(qtyField);
        if (view != null)
          view.requestFocus();
      }
    }
    else if (this.owner.controller.isDefaultFocusPrice())
    {
      // A null price editor array skips focusing. Otherwise the first editor is searched for a
      // focusable child.
      if (this.owner.controller.priceFields != null)
      {
        Component view = SwingUtils2.findFocusableComponent(this.owner.controller.priceFields[0]);
        if (view != null)
          view.requestFocus();
      }
    }
    else if (this.owner.controller.isDefaultFocusYes())
    {
      // Focus on the submit and cancel buttons is delegated to the order summary.
      this.owner.controller.orderSummary.focusSubmit();
    }
    else if (this.owner.controller.isDefaultFocusNo())
    {
      this.owner.controller.orderSummary.focusCancel();
    }
  }
}
