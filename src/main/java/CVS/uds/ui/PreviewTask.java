package CVS.uds.ui;

import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued on the "UDS" context by PreviewPane.setTrade; when its turn comes it hands its trade back
 * to the pane. The legs are copied here, because the caller may release its trade meanwhile.
 */
class PreviewTask extends RunnableTask {

    final PreviewPane pane;
    private final UdsTrade trade;

    PreviewTask(PreviewPane pane, UdsTrade trade) {
        this.pane = Objects.requireNonNull(pane);
        if (trade == null) {
            this.trade = null;
        } else {
            this.trade = new UdsTrade();
            ObjectListView legs = trade.getLegs();
            for (int i = 0; i < legs.size(); i++) {
                this.trade.addLeg((StrategyLeg) legs.get(i));
            }
        }
    }

    UdsTrade getTrade() {
        return trade;
    }

    @Override
    protected void execute() {
        pane.onPreviewReady(this);
    }
}
