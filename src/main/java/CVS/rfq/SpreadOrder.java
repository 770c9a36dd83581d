package CVS.rfq;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes clicks on the RFQ table's cells to the table.
 */
class SpreadOrder extends MouseAdapter {
  final RfqTable owner;

  SpreadOrder(RfqTable owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    owner.handleCellClick(e);
  }
}
