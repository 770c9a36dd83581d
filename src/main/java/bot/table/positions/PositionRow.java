/*
 * Position row for a chart history entry. It has the same columns as LegPositionRow, but the
 * instrument comes from the history entry's series.
 */
package bot.table.positions;

import CVS.H.chart.history.HistoryEntry;
import CVS.orderentry2.OrderEntryItem;

import qst.trading.bridge.IInstrument;
import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

public class PositionRow
    extends BasePositionRow
{
    private final HistoryEntry instrumentSource;

    public PositionRow(OrderEntryItem item, HistoryEntry instrumentSource, double price)
    {
        super(item, price);
        this.instrumentSource = instrumentSource;
    }

    @Override
    public ValuePrice getProfitLoss()
    {
        if(instrumentSource==null)
        {
            return null;
        }
        double X = getPrice();
        // The entry's series must implement IInstrument, or this cast throws ClassCastException.
        return ((IInstrument)instrumentSource.getSeries()).fromPriceToValue(X);
    }

    @Override
    public String getPriceText()
    {
        OrderEntryItem position = getPosition();
        if(instrumentSource==null||position==null)
        {
            return null;
        }

        ValuePrice price = ((IInstrument)instrumentSource.getSeries()).fromPriceToValue(position.getOrder().getQuantity());
        return price.toString();
    }

    @Override
    public ValueCurrency getMonetary()
    {
        double price = getPrice();
        // Only the source is checked here, because getPrice does not read the item; a zero price,
        // as on closing and unmatched rows, gives an empty cell.
        if(instrumentSource==null||price==0)
        {
            return null;
        }
        return ((IInstrument)instrumentSource.getSeries()).fromPriceToCurrency(price);
    }
}
