/*
 * Attached to the stop panel's stop type combo; any object change reruns updateFrom with the
 * panel's source, so quantity follows the stop-or-reverse choice.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.listener.ValueListener;

// Recomputes the stop quantity when the stop type changes.
class StopTypeListener implements ValueListener {
  final StopLossPanel owner;
  StopTypeListener(StopLossPanel panel) {
    this.owner = panel;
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
