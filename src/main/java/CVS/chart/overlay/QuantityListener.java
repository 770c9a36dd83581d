/*
 * On any object value change, recomputes the owner from its current source via updateFrom; string
 * and boolean changes are ignored, as are the key and value.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.listener.ValueListener;

// Refreshes the owner from its source whenever a value changes.
class QuantityListener implements ValueListener {
  final SplitProfitableExitContingency owner;
  QuantityListener(SplitProfitableExitContingency owner) {
    this.owner = owner;
  }

  @Override
  public void putObject(String key, Object value) {
    owner.updateFrom(owner.getSource());
  }

  @Override
  public void putString(String key, String value) {
  }

  @Override
  public void putBoolean(String key, boolean value) {
  }

}
