/*
 * Supplies the rows of a label/value table for the trade ticket: delta, two maximum profits, trade
 * size and closing time. It hands the row keys to the base class and answers its callbacks for
 * caption text and value labels. Values arrive by three paths: refresh recomputes delta from live
 * prices, onIndexChanged formats values that depend on a quantity, and onStyleChanged formats the
 * closing time. Each path writes a blank value for any key it does not handle, so a key must be
 * sent down the path that owns it.
 */
package CVS.trading.panel;

import CVS.contract.Money;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.StrikeData;
import CVS.ui.format.AbsoluteNumberFormatter;
import CVS.ui.format.CurrencyFormatter;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;
import CVS.ui.labels.AbstractLabelPairPanel;
import CVS.look.settings.LookSettings;
import CVS.order.Side;
import CVS.util.DateTime;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TradeSummaryPanel extends AbstractLabelPairPanel {
    /**
     * These strings are the row keys used by every lookup below and by the ticket panel, so any
     * rename must match everywhere.
     */
    private static final List rowKeys = Arrays
            .asList("delta",
                    "yes max profit value",
                    "no max profit value", "trade size", "closing");

    private final StrikeData orderBook;
    private final QuoteMonitor marketData;

    public TradeSummaryPanel(StrikeData orderBook, QuoteMonitor marketData) {
        super(rowKeys);

        this.orderBook = orderBook;
        this.marketData = marketData;
    }

    @Override
    protected String labelText(String key) {
        // Both maximum-profit rows share one caption, and an unknown key gets an empty caption.
        switch (key) {
            case "yes max profit value":
            case "no max profit value":
                return LocalizedText.text("max profit");
            case "trade size":
                return LocalizedText.text("trade size");
            case "closing":
                return LocalizedText.text("closing");
            case "delta":
                return LocalizedText.text("delta");
        }
        return "";
    }

    @Override
    protected JLabel createValueLabel(String key) {
        // Numeric rows are right-aligned so their digits line up; the other rows use the base
        // class's label.
        switch (key) {
            case "yes max profit value":
            case "no max profit value":
            case "delta":
                final JLabel label = new JLabel();
                label.setHorizontalAlignment(SwingConstants.RIGHT);
                return label;
        }

        return super.createValueLabel(key);
    }

    public void refresh(String key) {
        String text = "";

        switch (key) {
            case "delta":
                // The text is formatted as an absolute value, so the sign is shown only through
                // the colour set just before.
                final double delta = computeDelta();
                setDeltaColor(key, delta);
                text = AbsoluteNumberFormatter.formatAbsolute(delta);
                break;
        }

        pairs.get(key).setValue(text);
    }

    private double computeDelta() {
        // Delta is the last trade price minus the above-strike option's strike: a trade at 105.5
        // against a strike of 100 gives 5.5, coloured green. A NaN trade price falls back to the
        // settlement price.
        final double strikePrice = orderBook.getAboveStrike().getStrike().getPrice();
        double tradePrice = marketData.getPrice(PriceField.TRADE);
        if (Double.isNaN(tradePrice)) {
            tradePrice = marketData
                    .getPrice(PriceField.SETTLEMENT);
        }

        return tradePrice - strikePrice;
    }

    private void setDeltaColor(String key, double delta) {
        Color c;

        switch (key) {
            case "delta":
                // Double.compare yields zero, positive or negative, mapping to black, green and
                // red.
                final int position = Double.compare(delta, 0);
                if (position == 0) {
                    c = Color.BLACK;
                } else if (position > 0) {
                    c = LookSettings.DARK_GREEN;
                } else {
                    c = LookSettings.ERROR_RED;
                }
                break;
            default:
                c = Color.BLACK;
        }

        pairs.get(key).setValueForeground(c);
    }

    @Override
    public void onStyleChanged(String key, DateTime index) {
        String value = "";
        // Only the closing row shows a time, and any other key is cleared.
        if (key.equals("closing")) {
            value = LayoutUtils.formatTime(index);
        }

        pairs.get(key).setValue(value);
    }

    @Override
    public void onIndexChanged(String key, int index) {
        String text = "";
        switch (key) {
            case "yes max profit value":
                final Money yesProfit = orderBook
                        .getAboveStrike()
                        .maxProfitFor(Side.BUY, index);
                text = CurrencyFormatter.formatSignedAmount(yesProfit);
                break;
            case "no max profit value":
                // The no row uses the below-strike option, still on the buy side.
                final Money noProfit = orderBook
                        .getBellowStrike()
                        .maxProfitFor(Side.BUY, index);
                text = CurrencyFormatter.formatSignedAmount(noProfit);
                break;
            case "trade size":
                text = String.valueOf(index);
                break;
        }

        pairs.get(key).setValue(text);
    }

    @Override
    public void applyFont(Font font) {
        super.applyFont(font);

        final JLabel yesLabel = pairs.get("yes max profit value").getValueLabel();
        final JLabel noLabel = pairs.get("no max profit value").getValueLabel();

        final int maxWidth = LayoutUtils.maxPriceWidth(
                yesLabel.getFontMetrics(yesLabel.getFont()));

        // Clearing the preferred size first makes getPreferredSize compute from the new font, not
        // return a size fixed by an earlier call.
        yesLabel.setPreferredSize(null);
        final Dimension dim = yesLabel.getPreferredSize();
        // Both profit labels get the same width, taken from maxPriceWidth for this font, so the
        // column does not shift as values change.
        dim.width = maxWidth;

        yesLabel.setPreferredSize(dim);
        yesLabel.setMinimumSize(dim);

        noLabel.setPreferredSize(dim);
        noLabel.setMinimumSize(dim);
    }

    public void applyTheme(LookSettings settings) {
        pairs.values().forEach(row -> row.applyTheme(settings));
        // The delta colour is set again after the rows are themed, so the sign colour is the last
        // one applied.
        setDeltaColor("delta", computeDelta());
    }
}
