/*
 * Label showing a contract's trade date, formatted with the server calendar and read from a quote
 * subscription it listens to. bindTo registers a BuildMode task in the DS context. rebind swaps
 * subscriptions, releasing the old quote before finding the new one, and then redraws. The label
 * resizes to its text whenever the text is refreshed or a style is applied.
 */
package CVS.contractview;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;

import java.awt.FontMetrics;
import java.util.Calendar;

class TradeDateLabel extends AutoSizeLabel implements SyntheticQuoteListener {
    /**
     * Set by unsubscribeAll so the subscription is dropped only once.
     */
    private boolean unsubscribed;
    private QuoteModel subscription;
    private LookSettings styles;

    public TradeDateLabel(LookSettings styles) {
        super("-");
        this.styles = styles;
        applyStyle(styles);
    }

    public void unsubscribeAll() {
        if (unsubscribed) {
            return;
        }
        rebind(null);
        unsubscribed = true;
    }

    public void bindTo(Contract quote) {
        BuildMode task = new BuildMode(this, quote);
        ContextRegistry.getOrCreateInstance().getContext("DS").register(task);
    }

    void rebind(Contract quote) {
        if (subscription != null) {
            subscription.removeListener(this);
            // This release pairs with findQuote below and uses the same NO_BID_ASK mode.
            ServiceLocator.getInstance().getQuoteHandler().releaseQuote(subscription.getUnderlying(), BidAskMode.NO_BID_ASK);
            subscription = null;
        }
        if (quote != null) {
            subscription = ServiceLocator.getInstance().getQuoteHandler().findQuote(quote, BidAskMode.NO_BID_ASK);
            // If no quote is found, the label shows the dash.
            if (subscription != null) {
                subscription.addListener(this);
            }
        }
        refreshText();
    }

    private void refreshText() {
        if (subscription == null) {
            this.setText("-");
        } else {
            DateTime stamp = subscription.getDate("dttd");
            if (stamp == null) {
                this.setText("-");
            } else {
                StringBuilder sb = StringBuilderPool.borrow();
                CalendarClock c = CalendarClock.getServerCalendar();
                try {
                    c.setTimeInMillis(stamp.getMillis());
                    // Builds the text as day name, comma, month name, day of month, comma, year.
                    sb.append(c.getDayName(c.getField(Calendar.DAY_OF_WEEK)));
                    sb.append(", ");
                    sb.append(c.getMonthName(c.getField(Calendar.MONTH)));
                    sb.append(' ');
                    sb.append(c.getField(Calendar.DAY_OF_MONTH));
                    sb.append(", ");
                    sb.append(c.getField(Calendar.YEAR));
                }
                catch (Throwable ex) {
                    ErrorReporter.report(ex, getClass(), "build representation");
                }
                // The calendar taken from getServerCalendar is handed back whether or not
                // formatting failed.
                CalendarClock.setServerCalendar(c);
                this.setText(sb.toString());
                StringBuilderPool.recycle(sb);
            }
        }
        FontMetrics fm = FallbackFont.getMetrics(this.getFont());
        // The fixed size is the text width plus 35 by the font height plus 6, the same sums
        // applyStyle uses.
        this.setFixedSize(fm.stringWidth(this.getText()) + 35, fm.getHeight() + 6);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView updatedFields) {
        // Only updates that list the td field redraw the text; the other field callbacks do
        // nothing.
        if (updatedFields.indexOf("td") >= 0) {
            refreshText();
        }
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String fieldId, double previousValue, long date, int sequence) {
        // no-op
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String fieldId, double currentValue, long date, int sequence) {
        // no-op
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String fieldId, double previousValue, double currentValue, long date, int sequence) {
        // no-op
    }

    public void applyStyle(LookSettings styles) {
        FontMetrics fm = FallbackFont.getMetrics(styles.getFont(ThemeFont.HEADER_VALUES));
        // The width is measured with the new font's metrics against the current text, before the
        // font is applied.
        int width = fm.stringWidth(this.getText()) + 35;
        int height = fm.getHeight() + 6;
        this.setFont(styles.getFont(ThemeFont.HEADER_VALUES));
        this.setForeground(styles.getColor(ThemeColor.HEADER_VALUES));
        this.setFixedSize(width, height);
    }
}
