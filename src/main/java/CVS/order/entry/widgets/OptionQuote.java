package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Tracks the bid and ask price of an option contract
 * and notifies its listeners about changes.
 */
public class OptionQuote extends LifecycleObject
{
  private Contract option;
  private QuoteModel quote;
  private OptionQuoteListener quoteListener;

  private double bid;
  private double ask;

  private ObjectList listeners;


  /**
   * Constructs a new option quote using the specified
   * option instrument.
   *
   * @param option An option contract.
   */
  public OptionQuote(Contract option)
  {
    // NaN marks a price not yet known, until register reads the quote.
    this.option = option;
    this.ask = Double.NaN;
    this.bid = Double.NaN;
    this.listeners = new ObjectList(3);

    // Registration is queued on the OP context rather than run here. Listeners added before it
    // runs receive the initial prices.
    ContextRegistry.getOrCreateInstance().getContext("OP").addTask(new OptionQuoteRegisterTask(this));
  }


  /**
   * Releases the resources of this quote. Once released this quote
   * has become useless and should not be used anymore.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;

    // Listeners are cleared first, so nothing is notified after release.
    listeners.release();

    // Unregistration is queued on the same OP context that registered the quote.
    ContextRegistry.getOrCreateInstance().getContext("OP").addTask(new OptionQuoteUnregisterTask(this));

    super.release();
  }


  /**
   * Returns the option contract for which this quote was created.
   */
  public Contract getOption()
  {
    return this.option;
  }


  /**
   * Returns the bid price.
   */
  public double getBid()
  {
    return this.bid;
  }


  /**
   * Returns the ask price.
   */
  public double getAsk()
  {
    return this.ask;
  }


  /**
   * Registers an own quote listener with the quote handler.
   */
  final void register()
  {
    try
    {
      quoteListener = new OptionQuoteListener(this);
      quote = ServerAPI.getInstance().getQuoteHandler().findQuote(this.option, BidAskMode.TOP_BID_ASK);
      // If no quote is returned, no listener is attached and bid and ask stay NaN.
      if (quote != null)
      {
        double bid = quote.getValueFor("bd");
        double ask = quote.getValueFor("ak");

        this.bid = bid;
        this.ask = ask;
        // NaN values are stored but not announced.
        if (!Double.isNaN(bid))
          notifyBidUpdated(bid);
        if (!Double.isNaN(ask))
          notifyAskUpdated(ask);

        // Register this model with the underlying quote service
        quote.addListener(quoteListener);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OP - register quote");
    }
  }


  /**
   * Unregisters the own quote listener to prevent any memory leaks.
   */
  final void unregister()
  {
    try
    {
      if (quote != null)
      {
        quote.removeListener(quoteListener);
        quote = null;
      }

      // releaseQuote is called even when no quote was obtained.
      ServerAPI.getInstance().getQuoteHandler().releaseQuote(this.option, BidAskMode.TOP_BID_ASK);
      quoteListener = null;
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OP - unregister quote");
    }
  }


  /**
   * Invoked if the quote for this instrument has changed.
   * Updates the bid or ask and notifies the listeners.
   *
   * @param quote A quote.
   * @param bouts The fields that were updated.
   */
  final void onQuoteUpdated(QuoteModel quote, ObjectListView bouts)
  {
    try
    {
      boolean updateBid = false;
      // Only fields named in bouts are read. Double.compare treats NaN as equal to NaN, so NaN to
      // NaN sends nothing, but a change to or from NaN does notify.
      if (bouts.indexOf("bd") >= 0)
      {
        double bid = quote.getValueFor("bd");
        if (Double.compare(bid, this.bid) != 0)
        {
          this.bid = bid;
          updateBid = true;
        }
      }

      boolean updateAsk = false;
      if (bouts.indexOf("ak") >= 0)
      {
        double ask = quote.getValueFor("ak");
        if (Double.compare(ask, this.ask) != 0)
        {
          this.ask = ask;
          updateAsk = true;
        }
      }

      // Both prices are stored before any listener is called, so a bid listener reading getAsk
      // sees the new ask.
      if (updateBid)
        notifyBidUpdated(this.bid);
      if (updateAsk)
        notifyAskUpdated(this.ask);
    }
    catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OP - quote updated");
    }
  }


  /**
   * Adds a new listener for price changes.
   *
   * @param l A price listener.
   */
  public void addListener(PriceListener2 l)
  {
    this.listeners.add(l);
  }


  /**
   * Removes an existing listener for price changes.
   *
   * @param l A price listener.
   */
  public void removeListener(PriceListener2 l)
  {
    this.listeners.remove(l);
  }


  /**
   * Notifies all listeners about a bid price change.
   */
  private void notifyBidUpdated(double price)
  {
    try
    {
      // Null entries are skipped, and a listener that throws ends the loop.
      for (int i = 0; i < this.listeners.size(); i++)
      {
        PriceListener2 l = (PriceListener2)this.listeners.get(i);
        if (l != null)
          l.onBidUpdated(price);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OP - notify bid updated");
    }
  }


  /**
   * Notifies all listeners about an ask price change.
   */
  private void notifyAskUpdated(double price)
  {
    try
    {
      for (int i = 0; i < this.listeners.size(); i++)
      {
        PriceListener2 l = (PriceListener2)this.listeners.get(i);
        if (l != null)
          l.onAskUpdated(price);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OP - notify ask updated");
    }
  }
}
