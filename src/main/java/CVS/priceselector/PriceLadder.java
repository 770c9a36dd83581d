package CVS.priceselector;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.DoubleSlice;
import CVS.collections.ObjectList;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.GridLayout;
import java.awt.Rectangle;

/**
 * The scrollable column of price levels of the selector. A click on a level selects its price;
 * the buy and sell pads of a level place an order at its price.
 */
class PriceLadder extends ComponentPanel {

    private static final int ROW_COUNT = 11;     // visible levels, the base price in the middle

    private LadderRow[] rows = new LadderRow[0];
    private SelectorConfig config;
    private PriceLevel basePrice;
    private PadState history;
    private int index;
    private ObjectList listeners = new ObjectList(1);    // List<PriceSelectorListener>

    PriceLadder() {
        this.setLayout(new GridLayout(0, 1));
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        this.removeRows();
        this.listeners.release();
        super.destroy();
    }

    /**
     * Shows the levels of the given state around the base price, scrolled back to the middle.
     */
    void update(SelectorConfig config, PriceLevel basePrice, PadState history) {
        this.config = config;
        this.basePrice = basePrice;
        this.history = history;
        this.index = 0;
        this.removeRows();
        if (config == null || basePrice == null || history == null) {
            this.revalidate();
            return;
        }
        this.setBackground(config.getBackground());
        history.setQuantity(ROW_COUNT);
        history.setIndex(this.index);
        this.rows = new LadderRow[ROW_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            this.rows[i] = new LadderRow(this, config, basePrice.isBuy(), basePrice.isStale());
            this.add(this.rows[i]);
        }
        this.refreshRows();
        this.revalidate();
    }

    private void removeRows() {
        for (int i = 0; i < this.rows.length; i++) {
            this.rows[i].destroy();
        }
        this.rows = new LadderRow[0];
        this.removeAll();
    }

    private void refreshRows() {
        try {
            DoubleSlice prices = this.history.getDisplayMode();
            char format = this.history.getSymbol();
            for (int i = 0; i < this.rows.length; i++) {
                double price = prices.get(i);
                boolean empty = Double.isNaN(price);
                boolean highlighted = !empty && this.basePrice.isHighlighted()
                    && PriceMath.comparePrices(format, price, this.basePrice.getPrice()) == 0;
                this.rows[i].setLevel(price, empty ? "" : PriceCodec.formatPrice(format, price), highlighted);
            }
            this.repaint();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - refresh ladder");
        }
    }

    boolean canScrollUp() {
        return this.history != null && this.history.isActive();
    }

    boolean canScrollDown() {
        return this.history != null && !this.history.isLocked();
    }

    void scrollUp(int steps) {
        for (int i = 0; i < steps && this.canScrollUp(); i++) {
            this.history.setIndex(--this.index);
        }
        if (this.history != null) {
            this.refreshRows();
        }
    }

    void scrollDown(int steps) {
        for (int i = 0; i < steps && this.canScrollDown(); i++) {
            this.history.setIndex(++this.index);
        }
        if (this.history != null) {
            this.refreshRows();
        }
    }

    /**
     * The bounds of the visible level with the given price, relative to the ladder, or null.
     */
    Rectangle getPriceBounds(double price) {
        if (this.history == null) {
            return null;
        }
        char format = this.history.getSymbol();
        for (int i = 0; i < this.rows.length; i++) {
            double rowPrice = this.rows[i].getPrice();
            if (!Double.isNaN(rowPrice) && PriceMath.comparePrices(format, rowPrice, price) == 0) {
                return this.rows[i].getBounds();
            }
        }
        return null;
    }

    public void addListener(PriceSelectorListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(PriceSelectorListener listener) {
        this.listeners.removeIdentity(listener);
    }

    final void fireSelected(double price) {
        try {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((PriceSelectorListener) this.listeners.get(i)).priceSelected(this.basePrice, price);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - ladder - price selected");
        }
    }

    final void firePlaceOrder(Side side, double price) {
        try {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((PriceSelectorListener) this.listeners.get(i)).orderPlaced(this.basePrice, side, price);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - ladder - place order");
        }
    }
}
