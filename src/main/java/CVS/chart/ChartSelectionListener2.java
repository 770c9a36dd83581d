package CVS.chart;

import java.util.Objects;

/**
 * Passes connection changes of the conditional orders adapter on to the chart frame.
 */
class ChartSelectionListener2
    implements CVS.conditionalorders.OrderPairCallback
{
    final ChartFrame toolbar;
    ChartSelectionListener2( ChartFrame toolbar )
    {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void accept( CVS.order.TradingMode tradingMode, CVS.order.ConnectionState connectionState )
    {
        toolbar.onConnectionChanged( tradingMode, connectionState );
    }
}
