package CVS.scalein;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listener of an iceberg leg row: the remove button's presses, and Enter in the quantity or lots
 * field, which stores both fields into the leg.
 */
class Instrument implements StringActionListener, StartStopListener {
  final LegPanel2 owner;

  Instrument(LegPanel2 owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String action) {
    this.owner.handleAction(action);
  }

  @Override
  public void onStart() {
    this.owner.handleAction("Qty Changed");
    this.owner.handleAction("Lots Changed");
  }

  @Override
  public void onStop() {
    // Escape keeps the values already stored in the leg.
  }
}
