package CVS.scalein;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the edits of the quick setup fields to the limit pane.
 */
class ContractField implements StringActionListener {
  final ScaleInLimitPane owner;

  ContractField(ScaleInLimitPane owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String action) {
    this.owner.onFieldChanged(action);
  }
}
