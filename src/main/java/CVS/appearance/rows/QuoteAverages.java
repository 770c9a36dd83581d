/*
 * Keeps averages over a set of quotes and tells listeners when those averages change. Quotes are
 * added with addQuote. Each update for a quote in that set recomputes the averages of the
 * tracker's price and change, then calls every listener with onBucketChanged. The formatted
 * getters read the averages under the same lock the recalculation holds. After clear, updates are
 * ignored and the getters return null.
 */
package CVS.appearance.rows;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

public class QuoteAverages implements ModelListener
{
    private ObjectList quotes = new ObjectList(0);
    private ObjectList listeners = new ObjectList(0);
    private QuoteTracker tracker;
    private double averageFirst;
    private double complement;
    private double averageSecond;

    public QuoteAverages(QuoteTracker priceTracker)
    {
        this.tracker = priceTracker;
    }

    public synchronized void clear()
    {
        quotes = null;
        tracker = null;
    }

    @Override
    public void onStateChanged(LoadState transition)
    {
    }

    @Override
    public void onQuotesUpdated(QuoteModel quote, ObjectListView params)
    {
        try
        {
            if (quotes == null)
                return;

            // Updates for quotes that were never added here are ignored.
            if (quotes.indexOf(quote) >= 0)
            {
                this.recalculateAverages();
                this.notifyListeners();
            }
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, getClass(), "quote update:" + quote.getUnderlying().toString());
        }
    }

    public void addListener(BucketListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(BucketListener listener)
    {
        listeners.removeIdentity(listener);
    }

    private void notifyListeners()
    {
        // A listener that throws is reported, and the loop goes on to the next listener.
        for (BucketListener listener : (Iterable<BucketListener>) listeners)
        {
            try
            {
                listener.onBucketChanged(this, null);
            }
            catch (Exception exception)
            {
                ErrorReporter.report(exception, getClass(), "Modules/Epx/Models/PacksAndBundlesQuote - quoteUpdated");
            }
        }
    }

    /**
     * NaN prices and NaN changes are skipped and counted separately: prices 98.5, NaN and 99.5
     * give an average of 99.0 and a complement of 1.0. When every price is NaN, the previous
     * average is kept, starting from 0.0, so the complement stays at 100 until some price arrives.
     */
    private synchronized void recalculateAverages()
    {
        if (quotes != null)
        {
            double sumFirst = 0.0;
            double sumSecond = 0.0;
            int countFirst = 0;
            int countSecond = 0;

            for (int i = 0; i < quotes.size(); ++i)
            {
                double price = tracker.getPrice((QuoteModel) quotes.get(i));
                double change = tracker.getChange((QuoteModel) quotes.get(i));

                if (!Double.isNaN(price))
                {
                    sumFirst += price;
                    countFirst += 1;
                }

                if (!Double.isNaN(change))
                {
                    sumSecond += change;
                    countSecond += 1;
                }
            }

            if (countFirst > 0)
                averageFirst = sumFirst / countFirst;
            if (countSecond > 0)
                averageSecond = sumSecond / countSecond;

            complement = 100 - averageFirst;
        }
    }

    public synchronized String getAverageFormatted()
    {
        if (quotes != null)
            return PriceCodec.formatValue('4', averageFirst);

        return null;
    }

    public synchronized String getChangeFormatted()
    {
        if (quotes != null)
        {
            String value = null;

            // Only positive averages get a "+" prefix; zero is formatted without one.
            if (averageSecond > 0.0)
                value = "+" + PriceCodec.formatValue('4', averageSecond);
            else
                value = PriceCodec.formatValue('4', averageSecond);
            return value;
        }
        return null;
    }

    public synchronized String getComplementFormatted()
    {
        if (quotes != null)
            return PriceCodec.formatValue('4', complement);

        return null;
    }

    /**
     * Recomputes at once so the getters reflect the new quote before any update arrives. Listeners
     * are not notified here.
     */
    public void addQuote(QuoteModel quote)
    {
        quotes.add(quote);
        this.recalculateAverages();
    }

    public ObjectList getQuotes()
    {
        return quotes;
    }
}
