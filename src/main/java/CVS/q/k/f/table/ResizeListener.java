/*
 * Sends each component-resized event to the PositionTable given at construction (which must not be
 * null), whose onResize recomputes the column widths.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

class ResizeListener extends ComponentListenerAdapter {

  final PositionTable table;

  ResizeListener(PositionTable table) {
    this.table = Objects.requireNonNull(table);
  }

  @Override
  public void handleResized(ComponentEvent e) {
    table.onResize(e);
  }
}
