/*
 * Backs a two-column summary table for one strategy contract. Row 0 spans both columns and holds
 * the label, and each SummaryField owns the row at its code, with its name on the left and a
 * formatted quote value on the right. setStrategy resets the values to "-", issues a fresh key and
 * schedules SymbolUpdateTask on the "DS" context; that task's subscribe call swaps the quote
 * subscription only while the key is still current. Once subscribed, quote updates and price-mode
 * changes rewrite the affected rows, and the net-change sign is kept for OverviewCellRenderer.
 * markDirty undoes both listener registrations and releases the quote.
 */
package CVS.contractview;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Objects;

class OverviewTableModel2
extends AlignedTableModel
implements PriceModeListener,
SyntheticQuoteListener {
    private Contract strategy;
    QuoteModel quote;
    private Contract quoteContract;
    private boolean suppressUpdates;
    /**
     * Sign of the last net-change value, read by the renderer for every cell; false until
     * updateNetChange first runs.
     */
    private boolean netChangeNegative;
    private ActiveKey strategyName;
    final OverviewTablePanel panel;

    public OverviewTableModel2(OverviewTablePanel overviewTablePanel) {
        Objects.requireNonNull(overviewTablePanel);
        this.panel = overviewTablePanel;
        PriceConverter.getState().addListener(this);
        SummaryField[] fields = SummaryField.values();
        // One row per SummaryField plus the label row at index 0.
        this.setRowCount(fields.length + 1);
        this.setColumnCount(2);
        this.setValueAt("-", 0, 0);
        for (int i = 0; i < fields.length; ++i) {
            SummaryField rowDef = fields[i];
            this.setValueAt(rowDef.toString(), rowDef.getCode(), 0);
            this.setValueAt("-", rowDef.getCode(), 1);
        }
        this.strategyName = new ActiveKey();
    }

    @Override
    public void markDirty() {
        // Same guard as the owning panel's dispose: nothing is released while the panel's
        // canClose() reports true.
        if (this.panel.canClose()) {
            return;
        }
        PriceConverter.getState().removeListener(this);
        if (this.quote != null) {
            this.quote.removeListener(this);
            ServiceLocator.getInstance().getQuoteHandler().releaseQuote(this.strategy, BidAskMode.NO_BID_ASK);
            this.quote = null;
        }
        this.strategy = null;
        super.markDirty();
    }

    @Override
    public boolean isSpanRow(int row) {
        return row == 0;
    }

    @Override
    public CellAlignment getCellAlignment(int row, int column) {
        return column == 0 ? CellAlignment.LEFT : CellAlignment.RIGHT;
    }

    public void setStrategy(String label, Contract strategy) {
        // Quote callbacks are ignored from here until a successful subscribe, so values from the
        // old quote cannot overwrite the reset "-" cells.
        this.suppressUpdates = true;
        Contract currentStrategy = this.strategy;
        this.strategy = strategy;
        this.setValueAt(label == null ? "-" : label, 0, 0);
        SummaryField[] fields = SummaryField.values();
        for (int i = 0; i < fields.length; ++i) {
            SummaryField rowDef = fields[i];
            this.setValueAt("-", rowDef.getCode(), 1);
        }
        // Each call makes a new key, so a task scheduled by an earlier call finds its key no
        // longer current when subscribe runs.
        String key = this.strategyName.nextId();
        this.strategyName.setValue(key);
        // The task carries the contract being replaced; subscribe itself reads this.strategy to
        // find the new quote.
        ContextRegistry.getOrCreateInstance().getContext("DS").schedule(new SymbolUpdateTask(this, key, currentStrategy));
    }

    public Contract getStrategy() {
        return this.strategy;
    }

    // a request superseded by a newer setStrategy call stops at the next key check
    final void subscribe(String string, Contract newInstrument) {
        if (!this.strategyName.isCurrent(string)) {
            return;
        }
        // The previous subscription is released against quoteContract, the contract it was found
        // with, which can differ from this.strategy once setStrategy has run.
        if (this.quote != null) {
            this.quote.removeListener(this);
            ServiceLocator.getInstance().getQuoteHandler().releaseQuote(this.quoteContract, BidAskMode.NO_BID_ASK);
            this.quote = null;
        }
        if (!this.strategyName.isCurrent(string)) {
            return;
        }
        this.quoteContract = this.strategy;
        this.quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(this.quoteContract, BidAskMode.NO_BID_ASK);
        // When no quote is found, suppressUpdates stays true and no listener is added, so the
        // value column keeps showing "-".
        if (this.quote != null) {
            if (this.strategyName.isCurrent(string)) {
                this.refreshAll();
            }
            // Updates resume only after refreshAll has filled the cells, and the listener is added
            // last, so the first callback starts from filled values.
            this.suppressUpdates = false;
            this.quote.addListener(this);
        }
        this.strategyName.clearIfCurrent(string);
    }

    private void updateLastPrice() {
        String text;
        // While trading, the "ls" text is shown; when it is null or empty, the "ps" text is shown
        // marked " P"; when it is present but the quote is not active, it is marked " D".
        // Otherwise the "st" text is shown.
        if (this.quote.isTrading()) {
            text = PriceConverter.formatQuotePrice("ls", this.quote);
            if (text == null || text.length() == 0) {
                text = PriceConverter.formatQuotePrice("ps", this.quote);
                if (text != null && text.length() > 0) {
                    text = text + " P";
                }
            } else if (!this.quote.isActive()) {
                text = text + " D";
            }
        } else {
            text = PriceConverter.formatQuotePrice("st", this.quote);
        }
        this.setValueAt(text, SummaryField.LAST.getCode(), 1);
    }

    private void updateNetChange() {
        String formatQuotePrice = PriceConverter.formatQuotePrice("nc", this.quote);
        // Double.compare orders -0.0 below 0.0 and NaN above every number, so -0.0 counts as
        // negative and NaN does not.
        this.netChangeNegative = Double.compare(this.quote.getValueFor("nc"), 0.0) < 0;
        this.setValueAt(formatQuotePrice, SummaryField.NET_CHANGE.getCode(), 1);
    }

    public void updateHigh() {
        this.setValueAt(PriceConverter.formatQuotePrice("hg", this.quote), SummaryField.HIGH.getCode(), 1);
    }

    public void updateLow() {
        this.setValueAt(PriceConverter.formatQuotePrice("lw", this.quote), SummaryField.LOW.getCode(), 1);
    }

    public void updateVolume() {
        this.setValueAt(this.quote.getSizeText("vl"), SummaryField.VOLUME.getCode(), 1);
    }

    final boolean isNetChangeNegative() {
        return this.netChangeNegative;
    }

    /**
     * Numeric counterpart of updateLastPrice: "ls" while trading, "ps" when "ls" fails isNumber,
     * and "st" otherwise; it needs a non-null quote.
     */
    public double getLastPrice() {
        double value = Double.NaN;
        double value2;
        if (this.quote.isTrading()) {
            value2 = this.quote.getValueFor("ls");
            if (!this.quote.isNumber(value2)) {
                value2 = this.quote.getValueFor("ps");
            }
        } else {
            value2 = this.quote.getValueFor("st");
        }
        return value2;
    }

    private void refreshAll() {
        this.updateLastPrice();
        this.updateNetChange();
        this.updateHigh();
        this.updateLow();
        this.updateVolume();
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel instrument, ObjectListView updateTypes) {
        // True between setStrategy and a subscribe call that found a quote.
        if (this.suppressUpdates) {
            return;
        }
        boolean isTradedPrice = updateTypes.indexOf("ls") >= 0;
        boolean isStatusChange = updateTypes.indexOf("st") >= 0;
        // A change in "ls" or "st" rewrites both the last and the net-change rows, because net
        // change is refreshed only here; a batch holding "ls" and "vl" therefore updates three
        // rows.
        if (isTradedPrice || isStatusChange) {
            this.updateLastPrice();
            this.updateNetChange();
        }
        boolean isHigh = updateTypes.indexOf("hg") >= 0;
        if (isHigh) {
            this.updateHigh();
        }
        boolean isLow = updateTypes.indexOf("lw") >= 0;
        if (isLow) {
            this.updateLow();
        }
        boolean isVolume = updateTypes.indexOf("vl") >= 0;
        if (isVolume) {
            this.updateVolume();
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel instrument, String fieldName, double oldValue, long timeMillis, int elementIndex) {
    }

    @Override
    public void onFieldInserted(QuoteModel instrument, String fieldName, double value, long timeMillis, int elementIndex) {
    }

    @Override
    public void onFieldReplaced(QuoteModel instrument, String fieldName, double oldValue, double newValue, long timeMillis, int elementIndex) {
    }

    @Override
    public void modeChanged(boolean entrydecimal) {
        // Nothing to reformat until a quote has been subscribed.
        if (this.quote == null) {
            return;
        }
        // A failure while reformatting is reported and not rethrown to the caller of modeChanged.
        try {
            this.refreshAll();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "DataSuite - PacksAndBundlesOverviewView - use decimals changed");
        }
    }
}
