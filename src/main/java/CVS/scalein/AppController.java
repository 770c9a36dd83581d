package CVS.scalein;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the remove button's presses and the quantity edits of a leg row to the row.
 */
class AppController implements StringActionListener {
  final LegPanel owner;

  AppController(LegPanel owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String action) {
    this.owner.onAction(action);
  }
}
