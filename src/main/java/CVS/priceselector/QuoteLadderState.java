package CVS.priceselector;

import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;
import CVS.quotes.QuoteModel;

/**
 * Ladder levels one tick of the quote apart around a base price, unbounded in both directions.
 */
class QuoteLadderState implements PadState {

    private char format;
    private double tick;
    private double basePrice;
    private int quantity;
    private int index;
    private DoubleList prices = new DoubleList();

    QuoteLadderState(QuoteModel quote, double price) {
        this.format = quote.getFormatChar();
        this.tick = quote.getFormatScale();
        this.basePrice = price;
    }

    void release() {
        this.prices.clear();
    }

    private boolean hasTick() {
        return !Double.isNaN(this.tick) && this.tick > 0.0;
    }

    @Override
    public char getSymbol() {
        return this.format;
    }

    @Override
    public DoubleSlice getDisplayMode() {
        this.prices.clear();
        for (int row = 0; row < this.quantity; row++) {
            int ticksBelow = this.index + row - this.quantity / 2;
            if (ticksBelow == 0) {
                this.prices.add(this.basePrice);
            }
            else if (this.hasTick()) {
                // Whole ticks from the rounded base, so repeated steps do not drift.
                double ticks = Math.round(this.basePrice / this.tick) - ticksBelow;
                this.prices.add(ticks * this.tick);
            }
            else {
                this.prices.add(Double.NaN);
            }
        }
        return this.prices.getView();
    }

    @Override
    public void setQuantity(int stepCount) {
        this.quantity = stepCount;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isActive() {
        return this.hasTick();
    }

    @Override
    public boolean isLocked() {
        return !this.hasTick();
    }
}
