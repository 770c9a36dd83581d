package CVS.blocktrades;

import CVS.quotes.BlockTrade;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows a received trade in the controller's alert popup; posted to the Swing event thread.
 */
class AlarmDisplayTask extends RunnableTask {
  final BlockTradeController controller;

  private final BlockTrade trade;

  AlarmDisplayTask(final BlockTradeController controller, final BlockTrade trade) {
    super();
    this.controller = Objects.requireNonNull(controller);
    this.trade = trade;
  }

  @Override
  protected void execute() {
    controller.showDialog(trade);
  }
}
