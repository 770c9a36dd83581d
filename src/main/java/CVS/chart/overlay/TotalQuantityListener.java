package CVS.chart.overlay;

import CVS.ComponentsV2.listener.StartStopListener;

// Enter in the total or a level quantity editor re-syncs the levels and the child orders.
class TotalQuantityListener implements StartStopListener {
  final ScaleInContingency owner;
  TotalQuantityListener(ScaleInContingency owner) {
    this.owner = owner;
  }

  @Override
  public void onStart() {
    owner.updateLevels(true);
  }

  /**
   * Escape leaves the levels as they are.
   */
  @Override
  public void onStop() {
  }

}
