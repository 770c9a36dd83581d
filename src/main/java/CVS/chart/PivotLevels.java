/*
 * Holds the last, low and high prices and the five pivot levels for a PivotLevelsOverlay; all are
 * NaN until first computed. refresh fills the prices from the overlay's quote, falling back to the
 * last bar, and then computePivots derives the levels. computePivots reads the prices through the
 * owner's levels field, so it gives this instance's prices only once the owner has stored this
 * instance there. isFlat tells the painter when all five levels coincide.
 */
package CVS.chart;

import java.util.Objects;

class PivotLevels {
    double lastPrice;
    double lowPrice;
    double highPrice;
    double pivot;
    double resistance1;
    double support1;
    double resistance2;
    double support2;
    final PivotLevelsOverlay owner;

    PivotLevels(PivotLevelsOverlay pivotLevelsOverlay) {
        Objects.requireNonNull(pivotLevelsOverlay);
        this.owner = pivotLevelsOverlay;
        this.lastPrice = Double.NaN;
        this.lowPrice = Double.NaN;
        this.highPrice = Double.NaN;
        this.pivot = Double.NaN;
        this.resistance1 = Double.NaN;
        this.support1 = Double.NaN;
        this.resistance2 = Double.NaN;
        this.support2 = Double.NaN;
    }

    final void refresh() {
        // With no bars, every value is reset to NaN, because the fallbacks below need the last
        // bar.
        if (this.owner.chart.getBars().size() == 0) {
            this.support2 = Double.NaN;
            this.resistance2 = Double.NaN;
            this.support1 = Double.NaN;
            this.resistance1 = Double.NaN;
            this.pivot = Double.NaN;
            this.highPrice = Double.NaN;
            this.lowPrice = Double.NaN;
            this.lastPrice = Double.NaN;
            return;
        }
        this.owner.quote.getValueFor("ls");
        this.lastPrice = this.owner.quote.getValueFor("ls");
        this.lowPrice = this.owner.quote.getValueFor("lw");
        this.highPrice = this.owner.quote.getValueFor("hg");
        PriceBar bar = this.owner.chart.getBars().last();
        // While trading, live quote values win, and only NaN fields fall back: last to "ps", low
        // and high to the last bar. When not trading, the last price is "st" and low and high
        // always come from the last bar.
        if (this.owner.quote.isTrading()) {
            if (Double.isNaN(this.lastPrice)) {
                this.lastPrice = this.owner.quote.getValueFor("ps");
            }
            if (Double.isNaN(this.lowPrice)) {
                this.lowPrice = bar.low;
            }
            if (Double.isNaN(this.highPrice)) {
                this.highPrice = bar.high;
            }
        } else {
            this.lastPrice = this.owner.quote.getValueFor("st");
            this.lowPrice = bar.low;
            this.highPrice = bar.high;
        }
        this.computePivots();
    }

    // classic pivot points from high, low and close
    final void computePivots() {
        // Example: high 110, low 90 and last 100 give pivot 100, resistance1 110, support1 90,
        // resistance2 120 and support2 80.
        this.pivot = (this.owner.levels.highPrice + this.owner.levels.lowPrice + this.owner.levels.lastPrice) / 3.0;
        this.resistance1 = 2.0 * this.pivot - this.owner.levels.lowPrice;
        this.support1 = 2.0 * this.pivot - this.owner.levels.highPrice;
        this.resistance2 = this.pivot + (this.resistance1 - this.support1);
        this.support2 = this.pivot - (this.resistance1 - this.support1);
    }

    final boolean isFlat() {
        // Double.compare treats NaN as equal to NaN, so levels that are all NaN also count as
        // flat.
        if (Double.compare(this.pivot, this.resistance1) == 0 && Double.compare(this.resistance1, this.support1) == 0 && Double.compare(this.support1, this.resistance2) == 0 && Double.compare(this.resistance2, this.support2) == 0) {
            return true;
        }
        return false;
    }
}
