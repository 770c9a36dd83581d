/*
 * Position row for a live algo session. Profit, price text and monetary value are converted
 * through the instrument of the setup held by the AlgoRuntime, and without a runtime these columns
 * are null.
 */
package bot.table.positions;

import CVS.algo.AlgoRuntime;
import CVS.orderentry2.OrderEntryItem;

import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

public class LegPositionRow
    extends BasePositionRow
{
    private final AlgoRuntime setupSource;

    public LegPositionRow(OrderEntryItem item, AlgoRuntime setupSource, double price)
    {
        super(item, price);
        this.setupSource = setupSource;
    }

    @Override
    public ValuePrice getProfitLoss()
    {
        if(setupSource==null)
        {
            return null;
        }
        double X = getPrice();
        // Converts the stored price (the pair's profit, or 0) to a ValuePrice with the setup's
        // instrument.
        return setupSource.setup().instrument().fromPriceToValue(X);
    }

    @Override
    public String getPriceText()
    {
        OrderEntryItem position = getPosition();
        if(position==null||setupSource==null)
        {
            return null;
        }

        // The text comes from the order's getQuantity converted by the instrument, independent of
        // the stored price.
        ValuePrice price = setupSource.setup().instrument().fromPriceToValue(position.getOrder().getQuantity());
        return price.toString();
    }

    @Override
    public ValueCurrency getMonetary()
    {
        OrderEntryItem position = getPosition();
        double price = getPrice();
        // A zero price marks a closing or unmatched row, which shows no monetary value; a pair
        // whose profit is exactly 0 also shows an empty cell.
        if(position==null||setupSource==null||price==0)
        {
            return null;
        }
        return setupSource.setup().instrument().fromPriceToCurrency(price);
    }
}
