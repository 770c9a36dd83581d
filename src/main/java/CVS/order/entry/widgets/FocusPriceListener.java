/*
 * Writes an adjusted price, whether up or down, into the CancelReplaceDialog's price field and
 * then requests focus on that field later.
 */
package CVS.order.entry.widgets;

import CVS.util.SwingUtils;

import java.util.Objects;

class FocusPriceListener implements PriceAdjustListener
{
  final CancelReplaceDialog owner;
  
  
  FocusPriceListener(CancelReplaceDialog owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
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
    // If the dialog has no price field, the adjustment is ignored.
    if (this.owner.priceField == null)
      return;

    this.owner.priceField.setValue(price);
    // Focus is requested on a later event-queue pass, after setValue has run.
    SwingUtils.invokeLater(this.owner.priceField::requestFocus);
  }
}
