/*
 * Turns any change in the observed RfqCollection into a complete refresh of the owning table
 * model, which then notifies that model's listeners.
 */
package CVS.rfq;

import java.util.Objects;

class ModelListener implements CollectionListener {
  final RfqTableModel owner;

  ModelListener(RfqTableModel owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void onCollectionChanged(RfqCollection collection) {
    owner.refresh(true);
  }
}
