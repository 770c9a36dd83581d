package CVS.orderentry5;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Loads the template selected in the panel's table into the ticket.
 */
class TemplateSelectionListener implements ListSelectionListener {
  final OrderEntryPanel2 owner;

  TemplateSelectionListener(OrderEntryPanel2 owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Only the final event of a selection change, and only a single selected template, loads it.
    if (!e.getValueIsAdjusting() && owner.getSelectedRowCount() == 1) {
      owner.handleAction("Load");
    }
  }
}
