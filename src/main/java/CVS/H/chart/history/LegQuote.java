/*
 * Fills a quote model once, at construction, from the bars of a history entry: the last bar gives
 * the close, its timestamp and whether it settled. Earlier bars back to the most recent settled
 * one extend the open, high, low and volume. resetBid and initSizeMapping pass NO_BID_ASK to
 * increaseLevelRef and decreaseLevelRef, and getLevelCount returns getLevelRef for that same mode.
 */
package CVS.H.chart.history;

import CVS.contract.Contract;
import CVS.quotes.BarField;
import CVS.quotes.BidAskMode;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.QuoteModel;
import CVS.quotes.TradingStatus2;
import CVS.util.ErrorReporter;

public class LegQuote extends QuoteModel
{
    /**
     * Timestamp of the last bar, set only when the entry has at least one bar; otherwise it stays
     * 0.
     */
    private long lastTimestamp;

    public LegQuote(Contract instr, HistoryEntry entry)
    {
        super(instr);

        loadBars(entry);
    }

    @Override
    public void release()
    {
        // A second call returns here, so super.release runs at most once.
        if (this.isReleased2())
            return;

        super.release();
    }

    // Builds the current session's quote from the trailing bars since the last settled bar.
    private void loadBars(HistoryEntry entry)
    {
        if (entry == null)
            return;
        try
        {
            ChartSeries record = entry.getPositions();
            if (record.getBarCount() > 0)
            {
                DailyBarRecord lastBar = record.getBarRecord(record.getBarCount() - 1);

                double open = lastBar.getPrice(PriceField2.PRICE_OPEN);
                double high =lastBar.getPrice(PriceField2.PRICE_HIGH);
                double low = lastBar.getPrice(PriceField2.PRICE_LOW);
                double last = lastBar.getPrice(PriceField2.PRICE_CLOSE);
                long lastTime = lastBar.getBarLong(BarField.TIMESTAMP);
                long volume = lastBar.getBarLong(BarField.VOLUME);
                boolean isSettlement = lastBar.getTradingStatus() == TradingStatus2.SETTLED;

                // Walks backwards and stops at the first settled bar, which is not merged. For
                // statuses [SETTLED, open, open, last], bars 2 and 1 are merged, then bar 0 ends
                // the loop.
                for (int i = record.getBarCount() - 1; i > 0; i--)
                {
                    DailyBarRecord pBar = record.getBarRecord(i - 1);
                    if (pBar.getTradingStatus() == TradingStatus2.SETTLED)
                        break;

                    // Overwritten on each step, so it ends as the open of the earliest merged bar.
                    open = pBar.getPrice(PriceField2.PRICE_OPEN);
                    high = Math.max(high, pBar.getPrice(PriceField2.PRICE_HIGH));
                    low = Math.min(low, pBar.getPrice(PriceField2.PRICE_LOW));
                    volume += pBar.getBarLong(BarField.VOLUME);
                }

                // NaN prices are skipped and the field keeps its earlier value; Math.max and
                // Math.min give NaN if any merged price is NaN.
                if (!Double.isNaN(open))
                    getField("op").setValue(open);
                if (!Double.isNaN(high))
                    getField("hg").setValue(high);
                if (!Double.isNaN(low))
                    getField("lw").setValue(low);
                getSize("vl").setValue(volume);
                if (!Double.isNaN(last))
                {
                	getField("ls").setValue(last);
                    getTimestampField("lsts").setTimestamp(lastTime);

                    // The settlement price and its time are set only when the last bar itself is
                    // settled.
                    if (isSettlement)
                    {
                    	getField("st").setValue(last);
                        getTimestampField("stts").setTimestamp(lastTime);
                    }
                }

                setTrading(!isSettlement);
                lastTimestamp = lastTime;
                return;
            }
        }
        catch (Throwable e)
        {
            // On any failure the fields already set are kept, and trading state and lastTimestamp
            // are not updated.
            ErrorReporter.report(e, this.getClass(), "TAG - init the quote");
        }

    }

    public void resetBid()
    {
        increaseLevelRef(BidAskMode.NO_BID_ASK);
    }

    public void initSizeMapping()
    {
        decreaseLevelRef(BidAskMode.NO_BID_ASK);
    }

    @Override
    public int getLevelCount()
    {
        return getLevelRef(BidAskMode.NO_BID_ASK);
    }
}
