/*
 * Ignores every value change; its constructor only checks that the owner is non-null.
 */
package CVS.chart;

import java.util.Objects;

class NoOpListener implements IntListener {
  NoOpListener(ChartHolder owner) {
    Objects.requireNonNull(owner);
  }
  
  @Override
  public void onValueChanged(int diff) {}
}
