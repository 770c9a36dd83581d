/*
 * Keeps the popup list in step with focus. On gain, it restores the popup's stored index into the
 * list. On loss, unless an item was just chosen, it resets that index to -1 and hides the popup.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class PopupFocusListener extends FocusListenerAdapter {
  final AutoCompletePopup popup;

  PopupFocusListener(AutoCompletePopup popup) {
    this.popup = Objects.<AutoCompletePopup>requireNonNull(popup);
  }

  @Override
  public void handleFocusGained(FocusEvent e) {
    this.popup.list.setSelectedIndex(this.popup.selectedIndex);
  }

  @Override
  public void handleFocusLost(FocusEvent e) {
    if (this.popup.itemChosen)
      return;
    this.popup.selectedIndex = -1;

    this.popup.hide();
  }
}
