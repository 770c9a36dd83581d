/*
 * Decides whether to place bid and ask prices and in what order, throttling by a minimum interval
 * and suppressing unchanged prices. decidePrices and decideSide only read state. recordPrices or
 * recordSide must be called after placing, so that the next decision compares against those prices
 * and the interval restarts.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

class PlacementController extends LifecycleObject {
    private double lastBid;
    private double lastAsk;
    private long lastUpdateTime;
    /**
     * Milliseconds between placements: the sizing volume times 100, rounded, so a volume of 2.5
     * gives 250 ms.
     */
    private long minInterval;

    public PlacementController(StrategyParams params) {
        this.lastAsk = Double.NaN;
        this.lastBid = Double.NaN;
        // A zero start time lets the first decision pass the interval check.
        this.lastUpdateTime = 0L;
        this.minInterval = Math.round(params.getSizing().getVolume() * 100.0);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    /**
     * NaN prices compare equal under Double.compare, so a price that was missing and is still
     * missing counts as unchanged.
     */
    public PlaceDecision decidePrices(double bid, double ask) {
        if ((System.currentTimeMillis() - lastUpdateTime) < minInterval) {
            return PlaceDecision.PLACE_NONE;
        }

        boolean sameBid = Double.compare(bid, lastBid) == 0;
        boolean sameAsk = Double.compare(ask, lastAsk) == 0;
        if (sameBid && sameAsk) {     // update received, but neither price change, ignore that one
            return PlaceDecision.PLACE_NONE;
        } else if (sameAsk) {         // bid changed, ask unchanged
            return PlaceDecision.PLACE_BID_ONLY;
        } else if (sameBid) {         // ask changed, bid unchanged
            return PlaceDecision.PLACE_ASK_ONLY;
        }

        // Both sides changed. Example: last 10/11 and new 9.5/10.5 lower the bid, so the bid goes
        // first. New 10.5/11.5 leaves the bid no lower and raises the ask, so the ask goes first.
        if (Double.isNaN(lastBid) || Double.isNaN(lastAsk)) {
            return PlaceDecision.PLACE_BID_FIRST;    // no previous prices, place bid first
        } else if (Double.isNaN(bid)) {
            return PlaceDecision.PLACE_ASK_FIRST;    // no bid price
        } else if (Double.isNaN(ask)) {
            return PlaceDecision.PLACE_BID_FIRST;    // no ask price
        } else if (Double.compare(bid, lastBid) < 0) {
            return PlaceDecision.PLACE_BID_FIRST;    // bid was lowered
        } else if (Double.compare(ask, lastAsk) > 0) {
            return PlaceDecision.PLACE_ASK_FIRST;    // ask was raised
        } else if (Double.compare(ask, lastBid) <= 0) {
            return PlaceDecision.PLACE_BID_FIRST;    // new ask <= last bid
        } else if (Double.compare(bid, lastAsk) >= 0) {
            return PlaceDecision.PLACE_ASK_FIRST;    // new bid >= last ask
        }

        return PlaceDecision.PLACE_BID_FIRST;
    }

    /**
     * Single-side variant: an unchanged or NaN price on the chosen side yields PLACE_NONE;
     * otherwise that side alone is placed.
     */
    public PlaceDecision decideSide(PriceSide side, double price) {
    	if ((System.currentTimeMillis() - lastUpdateTime) < minInterval) {
    		return PlaceDecision.PLACE_NONE;
    	}

    	if ((side == PriceSide.BID && Double.compare(price, lastBid) == 0) ||
    		(side == PriceSide.ASK && Double.compare(price, lastAsk) == 0)) {
    		return PlaceDecision.PLACE_NONE;
    	} else if (side == PriceSide.BID && !Double.isNaN(price)) {
    		return PlaceDecision.PLACE_BID_ONLY;
    	} else if (side == PriceSide.ASK && !Double.isNaN(price)) {
    		return PlaceDecision.PLACE_ASK_ONLY;
    	}

    	return PlaceDecision.PLACE_NONE;
    }

    public void recordPrices(double bid, double ask) {
        this.lastBid = bid;
        this.lastAsk = ask;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Clears the other side's last price to NaN. A later decidePrices then sees that side as
     * changed, and when both sides change it takes the no-previous-prices branch.
     */
    public void recordSide(PriceSide side, double price) {
    	this.lastBid = (side == PriceSide.BID ? price : Double.NaN);
    	this.lastAsk = (side == PriceSide.ASK ? price : Double.NaN);
    	this.lastUpdateTime = System.currentTimeMillis();
    }

    public void updateInterval(StrategyParams params) {
        minInterval = Math.round(params.getSizing().getVolume() * 100.0);
    }
}
