/*
 * Forwards selector changes: first refreshes the pane's selectedContracts, then notifies the
 * pane's listeners, so they read the updated list.
 */
package CVS.contract.lookup;

import CVS.contract.lookup2.SelectionListener;

class StrategiesPaneListener implements SelectionListener
{
  final StrategiesPane pane;

  StrategiesPaneListener(StrategiesPane pane)
  {
    this.pane = pane;
  }

  @Override
  public void changed()
  {
    this.pane.refreshSelection();
    this.pane.notifySelectionChanged();
  }
}
