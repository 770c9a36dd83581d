/*
 * Computes unrealised profit and loss over a snapshot of what-if positions. update replaces the
 * stored list with the input. computeUnrealisedPnl then prices each live position through a
 * PriceSource, using fair value for ContractDetails and a market price otherwise. It sums each
 * position's signed price move times a currency factor, skipping any position for which a needed
 * value is NaN.
 */
package whatif;

import CVS.LifecycleObject;
import CVS.whatif.WhatIfPosition;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.order.Side;

class PnlAggregator extends LifecycleObject {

    private PriceSource priceSource;

    private ObjectList positions;


    public PnlAggregator(PriceSource source) {
        super();
        priceSource = source;
        positions = new ObjectList(0);
    }


    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        positions.release();
        priceSource = null;
        super.release();
    }


    public void update(ObjectListView input) {
        // Clearing first makes the list mirror only the latest input, with nothing carried over
        // from earlier passes.
        positions.clear();
        positions.addAll(input);
    }


    public double computeUnrealisedPnl() {
        // Starts as NaN so the result stays NaN when no position could be priced; the first priced
        // position switches it to 0.0 before adding.
        double sum = Double.NaN;
        for (int i = 0; i < positions.size(); ++i) {
            WhatIfPosition position = (WhatIfPosition) positions.get(i);
            if (position.isReleased2() || position.getQuantity() == 0) {
                continue;
            }

            Contract contract = position.getSecurity();
            double price = Double.NaN;
            // A ContractDetails with a NaN fair value is skipped without falling back to getPrice.
            if (contract instanceof ContractDetails details) {
                price = priceSource.getFairValue(details);
                if (Double.isNaN(price)) {
                    continue;
                }
            }
            else {
                price = priceSource.getPrice(contract);
            }

            if (Double.isNaN(price)) {
                continue;
            }

            double factor = priceSource.getCurrencyFactor(contract);
            if (Double.isNaN(factor)) {
                continue;
            }

            // BUY positions count positively, any other side negatively.
            int adj = position.getAccount() == Side.BUY
                      ? position.getQuantity()
                      : -position.getQuantity();

            // Example: bought 3 at 10.0, current 12.5, factor 100 gives (12.5 - 10.0) * 100 * 3 =
            // 750; the same as a sale gives -750.
            double pnl = ((price - position.getPrice()) * factor) * adj;
            if (Double.isNaN(sum)) {
                sum = 0.0;
            }
            sum += pnl;
        }

        return sum;
    }
}
