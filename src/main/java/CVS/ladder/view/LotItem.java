/*
 * Combo box entry that wraps one order style.
 */
package CVS.ladder.view;

import CVS.contract.OrderStyle;
import CVS.i18n.Messages;

import java.util.Objects;

class LotItem {
  private OrderStyle lot;

  public LotItem (LotSelector p, OrderStyle lot) {
    Objects.requireNonNull(p);
    this.lot = lot;
  }

  public OrderStyle getLot () {
    return lot;
  }

  @Override
  public String toString () {
    // The shown text is the localized General message for the style's value, with a leading space.
    return " " + Messages.getMessage("General", lot.getValue());
  }

}
