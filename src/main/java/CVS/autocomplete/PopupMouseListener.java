/*
 * Mouse handling for the popup list. A press focuses the list and selects the item under the
 * pointer, the wheel moves the selection, and a double click commits and hides. Entering and
 * leaving toggle the popup's enabled state. itemChosen is shared with PopupFocusListener, which
 * then skips hiding on focus loss.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class PopupMouseListener extends MouseListenerAdapter {
  final AutoCompletePopup popup;

  PopupMouseListener(AutoCompletePopup popup) {
    this.popup = Objects.<AutoCompletePopup>requireNonNull(popup);
  }

  @Override
  public void handleClicked(MouseEvent e) {
    // Reset on every click, so only a double click marks an item as chosen.
    this.popup.itemChosen = false;

    // A double click commits the selection and closes the popup.
    if (e.getClickCount() == 2) {
      this.popup.fireIndicators();

      this.popup.hide();

      this.popup.itemChosen = true;
    }

    e.consume();

    // After a choice, focus returns to the editor so it can show its pending suggestion.
    if (this.popup.itemChosen &&
      this.popup.owner instanceof CompletionEditor) {
      ((CompletionEditor) this.popup.owner).requestFocus();
      ((CompletionEditor) this.popup.owner).showPendingSuggestion();
    }
  }

  @Override
  public void handleWheel(MouseWheelEvent e) {
    // Moves by the wheel rotation. For example, selected 3 and rotation -1 gives 2. The stored
    // index is read back from the list afterwards.
    int index = this.popup.list.getSelectedIndex() + e.getWheelRotation();
    this.popup.list.setSelectedIndex(index);
    this.popup.list.ensureIndexIsVisible(index);

    this.popup.selectedIndex = this.popup.list.getSelectedIndex();

    e.consume();
  }

  @Override
  public void handlePressed(MouseEvent e) {
    // Only acts when the list lacks focus. Once the list is focused, presses are consumed without
    // changing the selection here.
    if (!this.popup.list.hasFocus()) {
      this.popup.list.requestFocusInWindow();

      this.popup.selectedIndex = this.popup.list.locationToIndex(e.getPoint());

      this.popup.list.setSelectedIndex(this.popup.selectedIndex);
      this.popup.list.ensureIndexIsVisible(this.popup.selectedIndex);
    }

    e.consume();
  }

  @Override
  public void handleEntered(MouseEvent e) {
    this.popup.setEnabled(true);
  }

  @Override
  public void handleExited(MouseEvent e) {
    this.popup.setEnabled(false);
  }
}
