package CVS.order.cxlr;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the potential realized P/L only while the account holds a position opposite to the ticket.
 */
class OppositePositionTask extends RunnableTask {
    final CancelReplaceOrderPreview owner;
    final boolean opposite;

    OppositePositionTask(CancelReplaceOrderPreview owner, boolean opposite) {
        this.owner = Objects.requireNonNull(owner);
        this.opposite = opposite;
    }

    @Override
    protected void execute() {
        owner.pnlPanel.setVisible(opposite);
    }
}
