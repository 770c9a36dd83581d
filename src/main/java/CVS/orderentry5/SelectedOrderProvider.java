/*
 * Supplies the contract to price from the checked legs. No checked leg gives null, and exactly one
 * gives that leg's complete contract. Two or more give a contract built from all the legs.
 */
package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.priceselector.PriceSource;

import java.util.Objects;

class SelectedOrderProvider implements PriceSource {
  final OrderEntryPanel view;

  SelectedOrderProvider(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  public Contract getQuote() {
    int selectedCount = 0;
    int lastSelected = -1;
    for (int i = 0; i < view.legList.size(); ++i) {
      if (!((OrderLegPanel)view.legList.get(i)).isChecked()) continue;
      ++selectedCount;
      lastSelected = i;
    }
    if (selectedCount == 0) {
      return null;
    }
    // When exactly one leg is checked, lastSelected holds its index.
    if (selectedCount == 1 && lastSelected >= 0) {
      return ((OrderLegPanel)view.legList.get(lastSelected)).getCompleteContract();
    }
    return view.buildContractFromLegs();
  }
}
