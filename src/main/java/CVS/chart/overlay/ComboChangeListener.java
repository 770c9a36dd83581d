package CVS.chart.overlay;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.order.Side;

// Scale-in combos: a new side goes to every child, a new scale-in mode swaps the detail panel.
class ComboChangeListener implements ValueListener {
  final ScaleInContingency owner;
  ComboChangeListener(ScaleInContingency owner) {
    this.owner = owner;
  }

  @Override
  public void putObject(String key, Object value) {
    if (ScaleInContingency.buySellLabel.equals(key)) {
      owner.propagateSide((Side)value);
    } else if (ScaleInContingency.scaleByLabel.equals(key)) {
      owner.refreshPanel();
    }
  }

  @Override
  public void putString(String key, String value) {
  }

  @Override
  public void putBoolean(String key, boolean value) {
  }

}
