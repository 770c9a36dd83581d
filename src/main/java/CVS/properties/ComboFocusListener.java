/*
 * Commits a ComboProperty's text when its editor field loses focus, by calling the owner's
 * fireChanged, which stores the field's current text.
 */
package CVS.properties;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class ComboFocusListener
    extends FocusListenerAdapter {
  final ComboProperty owner;
  ComboFocusListener(ComboProperty owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void handleFocusLost(FocusEvent event) {
    owner.fireChanged();
  }

}
