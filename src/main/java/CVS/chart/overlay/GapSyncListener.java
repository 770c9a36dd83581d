/*
 * Reacts to an edit in either of the owner's two percentage spinners by setting the other to 100
 * minus the edited value, so 30 yields 70, then asks the owner to refresh its enabled state.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.listener.StringActionListener;

// Keeps the two percentage editors summing to 100 and
// refreshes the owner's enabled state.
class GapSyncListener implements StringActionListener {
  final SplitProfitableExitContingency owner;

  GapSyncListener(SplitProfitableExitContingency owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(String key) {
    if (key.equals(SplitProfitableExitContingency.percentQuantity1EditorName)) {
      owner.percentQuantity2Spinner.setValue(100 - owner.percentQuantity1Spinner.getValue());
    }
    if (key.equals(SplitProfitableExitContingency.percentQuantity2EditorName)) {
      owner.percentQuantity1Spinner.setValue(100 - owner.percentQuantity2Spinner.getValue());
    }
    owner.refreshEnabledState();
  }

}
