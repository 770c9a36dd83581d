package CVS.ladder.view;

import CVS.contract.BookTypeSet;
import CVS.contract.OrderStyle;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the lots table of a lots field panel on the event thread.
 */
class ShowLotsTask
extends RunnableTask {
  final LotsFieldPanel panel;
  private BookTypeSet lots;
  private OrderStyle selected;

  ShowLotsTask (LotsFieldPanel panel, BookTypeSet lots, OrderStyle selected) {
    Objects.requireNonNull(panel);
    this.panel = panel;
    this.lots = lots;
    this.selected = selected;
  }

  @Override
  protected void execute () {
    panel.showTable(lots, selected);
  }
}
