package CVS.order.entry.widgets;

import CVS.order.entry3.OrderEntryUtil;
import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateFieldsTask extends RunnableTask {
    final QuoteListener listener;

    UpdateFieldsTask(QuoteListener listener) {
        super();
        this.listener = Objects.requireNonNull(listener);
    }

    /**
     * Pushes the window state into a visible preview, then fills the leg prices. A ticket entry
     * price overrides every leg; otherwise an empty leg takes its window price. The side price
     * keeps the ticket limit if there is one, else gets a default based on the default leg's
     * price.
     */
    @Override
    public void execute() {
        CancelReplacePreviewDialog dialog = listener.controller;

            if (dialog.previewDialog != null && dialog.previewDialog.isVisible()) {
                dialog.previewDialog.applyState(dialog.windowState);
                dialog.isDefaultFocusPrice();
                dialog.refreshDefaults();
            }
            double defaultPrice = Double.NaN;
            for (int i = 0; i < dialog.ticket.getLegCount(); i++) {
                double value = dialog.windowState.getLegPrice(i);
                if (i == dialog.ticket.getDefaultIndex()) {
                    defaultPrice = value;
                }
                if (!Double.isNaN(dialog.ticket.getEntryPrice())) {
                    dialog.legTicketModel[i] = dialog.ticket.getEntryPrice();
                }
                if (Double.isNaN(dialog.legTicketModel[i])) {
                    dialog.legTicketModel[i] = value;
                }
            }
            if (!Double.isNaN(dialog.ticket.getLimitPrice())) {
                dialog.sideBar = dialog.ticket.getLimitPrice();
            }
            if (Double.isNaN(dialog.sideBar)) {
                dialog.sideBar = OrderEntryUtil.defaultIfNaN(
                    dialog.ticket.getContract(),
                    dialog.ticket.getSide(),
                    dialog.ticket.getEntryPrice(),
                    defaultPrice);
            }
    }
}
