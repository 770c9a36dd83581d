/*
 * Copies an up or down price adjustment into the controller's first price editor and then focuses
 * that editor later on the event queue.
 */
package CVS.order.entry.widgets;

import CVS.contract.PriceEditor;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.SwingUtils;

import java.util.Objects;

class PriceFocusListener implements PriceAdjustListener
{
  final ModernPreviewContent controller;
  
  
  PriceFocusListener(ModernPreviewContent controller)
  {
    Objects.requireNonNull(controller);
    this.controller = controller;
  }


  @Override
  public void onAdjustUp(double price)
  {
    applyPrice(price);
  }


  @Override
  public void onAdjustDown(double price)
  {
    applyPrice(price);
  }
  
  
  private void applyPrice(double price)
  {
    // The adjustment is ignored when there are no price editors or when the selected order type is
    // not a limit type. For example, adjustments on a market order change nothing.
    if (this.controller.priceFields == null)
      return;
    
    if (!OrderEntryUtilities.isLimitType(this.controller.orderTypeField.getOrderType()))
      return;
    
    PriceEditor view = this.controller.priceFields[0];
    if (view != null)
    {
      view.setValue(price);
      // Focus is requested on a later event-queue pass, after the value has been set.
      SwingUtils.invokeLater(view::requestFocus);
    }
  }
}
