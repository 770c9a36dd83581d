/*
 * Forwards the combo's object-value callbacks to the owning VerticalSelector as a selection
 * change, and ignores string and boolean values.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * <b> Vertical selctor listener </b>
 */
class VerticalSelectorListener implements ValueListener {

  final VerticalSelector owner;

  VerticalSelectorListener(VerticalSelector owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner=owner;
  }

  /**
   * Both arguments are ignored; listeners read the new type from the selector.
   */
  public void onItemSelected(String target, VerticalItem source) {
    owner.fireSelectionChanged();
  }

  @Override
  public void putString(String target, String source) {
  }

  @Override
  public void putBoolean(String target, boolean source) {
  }

  @Override
  public void putObject(String target, Object source) {
    // A value of any other type throws ClassCastException at this cast.
    onItemSelected(target, (VerticalItem)source);
  }

}
