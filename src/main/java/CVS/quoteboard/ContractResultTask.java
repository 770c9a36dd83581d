package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.util.SwingUtils;
import CVS.util.TimerTask;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Keeps the board's cells up to date. Quotes that the subscriptions deliver are handed to the
 * cells of their contract; every run then compares each cell's open, high, low and last text with
 * the last run and flashes and repaints the cells whose values moved.
 */
class ContractResultTask extends TimerTask implements ResultCallback {

    final QuoteBoard board;

    private final ObjectList delivered = new ObjectList();
    /** texts of each cell at the last run; read and written on the event thread only */
    private final Map<OptionCell, String[]> shown = new WeakHashMap<>();

    ContractResultTask(QuoteBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void onResult(QuoteModel subscription, ObjectListView remainingSubscriptions) {
        if (subscription == null) {
            return;
        }
        synchronized (delivered) {
            delivered.add(subscription);
        }
    }

    @Override
    public void execute() {
        SwingUtils.invokeLater(this::refresh);
    }

    private void refresh() {
        if (isCancelled() || board.canClose()) {
            return;
        }
        ObjectList quotes;
        synchronized (delivered) {
            quotes = new ObjectList(delivered.size());
            quotes.addAll(delivered.getView());
            delivered.clear();
        }

        for (int i = 0; i < board.rows.size(); i++) {
            ItemList row = (ItemList) board.rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                OptionCell cell = row.getItem(j);
                if (cell == null || cell.getInstrument() == null) {
                    continue;
                }
                long flags = 0L;
                for (int q = 0; q < quotes.size(); q++) {
                    QuoteModel quote = (QuoteModel) quotes.get(q);
                    if (cell.getInstrument().equals(quote.getUnderlying())) {
                        cell.setQuote(quote, 0x10L);
                        flags = -1L;
                    }
                }
                if (cell.getQuote() == null) {
                    continue;
                }
                String[] texts = { cell.getOpenText(), cell.getHighText(), cell.getLowText(), cell.getLastText() };
                String[] before = shown.put(cell, texts);
                if (flags == 0L && before != null && !Arrays.equals(before, texts)) {
                    // bits 1 to 8 flash open, high, low and last
                    for (int k = 0; k < texts.length; k++) {
                        if (!Objects.equals(before[k], texts[k])) {
                            flags |= 1L << k;
                        }
                    }
                    cell.setQuote(cell.getQuote(), flags);
                }
                if (flags != 0L) {
                    board.scrollRegion.addRegion(cell.getBounds());
                }
            }
        }
        quotes.release();
    }
}
