/*
 * Listens to the stop panel's order type combo; any object change enables the limit gap controls
 * only when the selected type carries a limit gap.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.listener.ValueListener;

// Order type combo listener: toggles the stop limit gap controls.
class OrderTypeListener implements ValueListener {
  final StopLossPanel owner;
  OrderTypeListener(StopLossPanel panel) {
    this.owner = panel;
  }

  @Override
  public void putObject(String key, Object value) {
    owner.setStopLimitEnabled(owner.hasStopLimitGap());
  }

  @Override
  public void putString(String key, String value) {
  }

  @Override
  public void putBoolean(String key, boolean value) {
  }

}
