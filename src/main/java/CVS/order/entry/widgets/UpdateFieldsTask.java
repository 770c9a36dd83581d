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
     * Pushes the prices into the visible details, then fills the saved leg prices. An order leg
     * price overrides every leg; otherwise an empty leg takes its market price. The saved limit
     * keeps the order's stop price if there is one, else gets a default based on the default
     * leg's price.
     */
    @Override
    public void execute() {
        ModernPreviewContent dialog = listener.controller;

            if (dialog.isShowing()) {
                dialog.initDetails();
            }
            double defaultPrice = Double.NaN;
            for (int i = 0; i < dialog.entry.getLegCount(); i++) {
                double value = dialog.entryModel.getPrice(i);
                if (i == dialog.entry.getDefaultIndex()) {
                    defaultPrice = value;
                }
                if (!Double.isNaN(dialog.entry.getLimitPrice())) {
                    dialog.originalPrices[i] = dialog.entry.getLimitPrice();
                }
                if (Double.isNaN(dialog.originalPrices[i])) {
                    dialog.originalPrices[i] = value;
                }
            }
            if (!Double.isNaN(dialog.entry.getStopPrice())) {
                dialog.originalLimit = dialog.entry.getStopPrice();
            }
            if (Double.isNaN(dialog.originalLimit)) {
                dialog.originalLimit = OrderEntryUtil.defaultIfNaN(
                    dialog.entry.getContract(),
                    dialog.entry.getSide(),
                    dialog.entry.getLimitPrice(),
                    defaultPrice);
            }
    }
}
