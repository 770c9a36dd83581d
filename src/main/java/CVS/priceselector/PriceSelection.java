/*
 * Pairs one PriceLevel with a SelectionData that says where prices come from: either a quote, or a
 * format character with fixed steps. The public constructors build the starting level, rounding
 * quote prices to the tick and taking the header text from OrderEntry messages. withLevel makes a
 * new selection for another level while keeping the same data object. The getters read price and
 * quantity from the level, and format, quote and steps from the data.
 */
package CVS.priceselector;

import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.quotes.QuoteModel;

public class PriceSelection {
    /**
     * The level shown as the starting point, or, in a copy from withLevel, the level the user
     * clicked.
     */
    private PriceLevel level;
    private SelectionData data;

    /**
     * Ladder form: with no quote the panel builds a StepLadderState from format and steps; the
     * price is kept unrounded and the quantity is 0.
     */
    public PriceSelection(String label, char format, double[] steps, double price) {
        this.data = new SelectionData(this);
        this.data.formatChar = format;
        this.data.steps = steps;
        this.level = new PriceLevel(label, false, false, price, 0L, true);
    }

    /**
     * Quote form for prices only: the price is snapped to the quote's format scale, e.g. scale 0.5
     * turns 10.3 into 10.5, and the level carries neither the buy nor the sell flag.
     */
    public PriceSelection(QuoteModel quote, double price) {
        this.data = new SelectionData(this);
        this.data.formatChar = quote.getFormatChar();
        this.data.quote = quote;
        double rounded = PriceMath.roundToTick(quote, price);
        String label = this.getHeader(PriceSelectorMode.PRICES);
        this.level = new PriceLevel(label, false, false, rounded, 0L, true);
    }

    public PriceSelection(PriceSelectorMode mode, QuoteModel quote, double price, long quantity, boolean highlighted) {
        this.data = new SelectionData(this);
        this.data.formatChar = quote.getFormatChar();
        this.data.quote = quote;
        double rounded = PriceMath.roundToTick(quote, price);
        String label = this.getHeader(mode);
        // Both flags are set only for PRICES_AND_BUY_AND_SELL, and PRICES sets neither.
        boolean buy = mode == PriceSelectorMode.PRICES_AND_BUY || mode == PriceSelectorMode.PRICES_AND_BUY_AND_SELL;
        boolean sell = mode == PriceSelectorMode.PRICES_AND_SELL || mode == PriceSelectorMode.PRICES_AND_BUY_AND_SELL;
        this.level = new PriceLevel(label, buy, sell, rounded, quantity, highlighted);
    }

    private PriceSelection(PriceLevel level, SelectionData data) {
        this.level = level;
        this.data = data;
    }

    /**
     * The copy shares this data object, so a later change to its fields shows in both selections.
     */
    PriceSelection withLevel(PriceLevel level) {
        return new PriceSelection(level, this.data);
    }

    /**
     * Any mode other than the three buy/sell ones, including null, gets the prices header.
     */
    private String getHeader(PriceSelectorMode mode) {
        if(mode == PriceSelectorMode.PRICES_AND_BUY_AND_SELL) {
            return Messages.getMessage("OrderEntry", "id_prices_selector_buy_and_sell_header");
        } else if(mode == PriceSelectorMode.PRICES_AND_BUY) {
            return Messages.getMessage("OrderEntry", "id_prices_selector_buy_header");
        } else {
            return mode == PriceSelectorMode.PRICES_AND_SELL ? Messages.getMessage("OrderEntry", "id_prices_selector_sell_header")
                    : Messages.getMessage("OrderEntry", "id_prices_selector_prices_header");
        }
    }

    PriceLevel getLevel() {
        return this.level;
    }

    public Side getSide() {
        boolean buy = this.level.isBuy();
        boolean sell = this.level.isStale();
        if(buy && !sell) {
            return Side.BUY;
        } else {
            return !buy && sell ? Side.SELL : null;
        }
    }

    public double getPrice() {
        return this.level.getPrice();
    }

    public long getQuantity() {
        return this.level.getQuantity();
    }

    public char getFormatChar() {
        return this.data.formatChar;
    }

    public QuoteModel getQuote() {
        return this.data.quote;
    }

    public double[] getSteps() {
        return this.data.steps;
    }
}
