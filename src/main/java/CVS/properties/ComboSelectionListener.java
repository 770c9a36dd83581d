package CVS.properties;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * Passes combo selection changes to the owning property.
 */
class ComboSelectionListener implements ItemListener {

  final ComboProperty owner;

  ComboSelectionListener(ComboProperty owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    owner.itemChanged(e);
  }

}
