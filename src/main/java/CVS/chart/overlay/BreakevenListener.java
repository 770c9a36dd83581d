/*
 * Forwards each check-box toggle to the owning trailing stop editor, which then enables or
 * disables its breakeven value field and ticks label to match.
 */
package CVS.chart.overlay;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

class BreakevenListener implements CheckListener {
  
  final TrailingStopContingency owner;
  
  BreakevenListener(TrailingStopContingency editor) {
    owner = Objects.requireNonNull(editor);
  }
  
  @Override
  public void checkPerformed(String action, boolean checked) {
    owner.setBreakevenEnabled(checked);
  }

}
