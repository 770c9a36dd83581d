package CVS.properties;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Stores the price editor value in the owning property when the editor fires.
 */
class PriceEditorListener implements StringActionListener {

  final DoubleSpinnerProperty owner;

  PriceEditorListener(DoubleSpinnerProperty owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(String command) {
    owner.syncFromComponent(command);
  }

}
