package CVS.scalein;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the edits of the quick setup fields to the iceberg pane.
 */
class AlgoLoadResult implements StringActionListener {
  final ScaleInIcebergPane owner;

  AlgoLoadResult(ScaleInIcebergPane owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String action) {
    this.owner.onFieldChanged(action);
  }
}
