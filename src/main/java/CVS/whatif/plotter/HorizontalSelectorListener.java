/*
 * Adapts the combo's ValueListener callbacks to its HorizontalSelector: object values trigger the
 * owner's fireSelectionChanged, while string and boolean values are ignored.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * <b> Horizontal selector listener </b>
 */
class HorizontalSelectorListener implements ValueListener {
  
  final HorizontalSelector owner;

  HorizontalSelectorListener(HorizontalSelector owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner=owner;
  }

  /**
   * Neither argument is used; the owner reads the new selection itself when listeners ask.
   */
  public void onItemSelected(String target, HorizontalItem source) {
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
    // Any non-null value that is not a HorizontalItem raises ClassCastException here.
    onItemSelected(target, (HorizontalItem)source);
  }

}
