package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes the template panel's Save and Delete buttons to the panel, and places the order of a
 * template that is double-clicked in the table.
 */
class TemplateButtonListener extends MouseAdapter implements StringActionListener {
  final OrderEntryPanel2 owner;

  TemplateButtonListener(OrderEntryPanel2 owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String command) {
    owner.handleAction(command);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      owner.handleAction("Place");
    }
  }
}
