/*
 * Adapter registered on an item's header and content that forwards visibility changes to the
 * item's listeners and preferred-size changes to its size recalculation.
 */
package CVS.chart;

import java.util.Objects;

class InfoBoxUnitListener implements StartStoppable {
  final InfoBoxItem unit;

  InfoBoxUnitListener(InfoBoxItem unit) {
    Objects.requireNonNull(unit);
    this.unit = unit;
  }

  @Override
  public void visibilityChanged() {
    unit.notifyVisibilityChanged();
  }

  @Override
  public void preferredSizeChanged() {
    unit.updateSize();
  }
}
