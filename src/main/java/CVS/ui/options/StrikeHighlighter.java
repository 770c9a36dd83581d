/*
 * Builds highlight updates for the columns of a StrikeColumnModel and passes them to the inherited
 * enqueueUpdate. Each highlight method enqueues a ResetUpdate when its boolean flag is set.
 * Otherwise it builds an update sized to the column count, where bit i marks column i, chosen by
 * column group and either a Filter or a list of changed names. The model field is shared state
 * that release clears, and once it is null every highlight method returns without enqueuing
 * anything. A Throwable thrown during a column scan is reported, and the partly filled update is
 * still enqueued.
 */
package CVS.ui.options;

import CVS.collections.ObjectListView;

class StrikeHighlighter extends HighlightUpdater {
    @Override
    public void release() {
        // Checking isReleased2 first makes a repeated release a no-op, and nulling the model stops
        // all later highlight calls.
        if (isReleased2()) return;
        this.model = null;
        super.release();
    }

    private StrikeColumnModel model;

    public StrikeHighlighter(HighlightController controller, StrikeColumnModel model) {
        super(controller);
        this.model = model;
    }

    public void highlightGreeks(boolean refused, byte createIfAbsent, int right, Filter filter) {
        // The local copy keeps one model reference for the whole call, even if release clears the
        // field meanwhile.
        StrikeColumnModel model = this.model;
        if (model == null) return;
        // The update is sized by the column count, so every scanned column index fits as a bit.
        int len = model.getColumnCount();
        HighlightUpdate update;
        if (refused) {
            update = new ResetUpdate(this);
        } else {
            GreekUpdate greeks = new GreekUpdate(this, len, right);
            try {
                // Only columns from the first to the last index of createIfAbsent are scanned. For
                // example, first 3 and last 7 check columns 3 through 7. If either index is
                // negative, no bit is set and an empty GreekUpdate is still enqueued.
                int left = model.firstIndexOf(createIfAbsent);
                int right2 = model.lastIndexOf(createIfAbsent);
                if (!(left < 0 || right2 < 0)) {
                    for (int i = left; i <= right2; i++) {
                        StrikeColumn column = (StrikeColumn) model.getColumn(i);
                        if (column != null) {
                            OptionColumn option = column.getKind();
                            // A column is marked only if it belongs to the GREEKS group and the
                            // filter accepts its kind.
                            if ((option.getGroup() == ColumnGroup.GREEKS)
                                    && (filter.accept(option))) {
                                greeks.setBit(i);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // After the report, the partly filled update is still enqueued below.
                CVS.util.ErrorReporter.report(t, getClass(), "AO - greek update highlight in strikes table");
            }
            update = greeks;
        }
        enqueueUpdate(update);
    }

    public void highlightAllGreeks(boolean refused, int right, Filter filter) {
        StrikeColumnModel model = this.model;
        if (model == null) return;
        int len = model.getColumnCount();
        HighlightUpdate update;
        if (refused) {
            update = new ResetUpdate(this);
        } else {
            // Unlike highlightGreeks, this scans every column from 0 to len-1 with no index range,
            // and builds a GreekColumnUpdate.
            GreekColumnUpdate greeks = new GreekColumnUpdate(this, len, right);
            try {
                for (int i = 0; i < len; i++) {
                    StrikeColumn column = (StrikeColumn) model.getColumn(i);
                    if (column != null) {
                        OptionColumn option = column.getKind();
                        if ((option.getGroup() == ColumnGroup.GREEKS)
                                && (filter.accept(option))) {
                            greeks.setBit(i);
                        }
                    }
                }
            } catch (Throwable t) {
                CVS.util.ErrorReporter.report(t, getClass(), "AO - greek update highlight in strikes table");
            }
            update = greeks;
        }
        enqueueUpdate(update);
    }

    public void highlightQuotes(boolean cleanup, byte createIfAbsent, int right, ObjectListView column) {
        StrikeColumnModel model = this.model;
        if (model == null) return;
        int len = model.getColumnCount();
        HighlightUpdate update;
        if (cleanup) {
            update = new ResetUpdate(this);
        } else {
            QuoteUpdate quotes = new QuoteUpdate(this, len, right);
            try {
                int left = model.firstIndexOf(createIfAbsent);
                int right2 = model.lastIndexOf(createIfAbsent);
                if (!(left < 0 || right2 < 0)) {
                    for (int i = left; i <= right2; i++) {
                        StrikeColumn sc = (StrikeColumn) model.getColumn(i);
                        if (sc != null) {
                            OptionColumn option = sc.getKind();
                            // A quote column is marked only when its own name appears in the
                            // supplied list of changed names.
                            if (option.getGroup() == ColumnGroup.QUOTE) {
                                if (column.indexOf(sc.getName()) >= 0) {
                                    if (quotes == null) quotes = new QuoteUpdate(this, len, right);
                                    quotes.setBit(i);
                                }
                            } else {
                                // the bid/ask average column follows changes of either bid or ask
                                if ((option == OptionColumn.BID_ASK_AVERAGE_COLUMN)
                                        && ((column.indexOf("bd") >= 0) || (column.indexOf("ak") >= 0))) {
                                    if (quotes == null) quotes = new QuoteUpdate(this, len, right);
                                    quotes.setBit(i);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                CVS.util.ErrorReporter.report(t, getClass(), "AO - quote update highlight in strikes table");
            }
            update = quotes;
        }
        if (update != null) enqueueUpdate(update);
    }

    public void processUpdates() {
        // Enqueues the same ResetUpdate that the highlight methods send when their flag is set.
        enqueueUpdate(new ResetUpdate(this));
    }
}
