package CVS.orderentry;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;

import java.util.Objects;

class ChartInteraction implements AccountListener
{
    final CancelReplaceSimilarOrdersPreview owner;
    ChartInteraction(CancelReplaceSimilarOrdersPreview owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void onMarketPriceUpdated(ContractProfitEngine orders)
    {
        // set account realized PnL
        if (this.owner.showRealizedPnl)
        {
            this.owner.realizedPnlPanel.setValue(this.owner.orderPanel.getMarketValue(0));
        }

        // orderLabels must hold at least orders.getLegCount() entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.owner.orders.getLegCount(); i++) {
            this.owner.orderLabels[i].setText(this.owner.orderPanel.contractName(i));
        }

        // A NaN from orders keeps the previous lastPrice; only a real price overwrites it.
        if (!Double.isNaN(this.owner.orders.getPrice())) this.owner.lastPrice = this.owner.orders.getPrice();
        // Estimation runs on every update until a real price arrives, including when an earlier
        // estimate was NaN.
        if (Double.isNaN(this.owner.lastPrice))
        {
            // no price received yet, estimate it
            this.owner.lastPrice = this.owner.orderPanel.getPrice(this.owner.orders.getCurrentLeg());
        }
    }

    /**
     * A change refreshes only the realized PnL; labels and last price wait for marketPriceUpdated.
     */
    @Override
    public void onPositionsSetUpdated(ContractProfitEngine orders)
    {
        // set account realized PnL
        if (this.owner.showRealizedPnl)
        {
            this.owner.realizedPnlPanel.setValue(this.owner.orderPanel.getMarketValue(0));
        }
    }
}
