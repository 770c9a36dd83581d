package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Order entry server abstraction.
 */

public class OrderEntryServer extends LifecycleObject
{
  /**
   * Key: underlying contract Value: QuoteModel.
   */

  NullSafeHashtable quotesById = new NullSafeHashtable ();

  /**
   * Key: Contract Value: Integer - number of subscribers.
   */

  private NullSafeHashtable subscriberCounts = new NullSafeHashtable ();
  private ObjectList listeners = new ObjectList ();
  /**
   * Field list holding only "ls", passed with the first notification after a quote is fetched.
   */
  static ObjectListView lsFields;
  OrderEntryQuoteListener quoteListener = new OrderEntryQuoteListener (this);

  private QuoteSubscription subscription;

  static
  {
    final ObjectList tmp = new ObjectList ();

    tmp.add ("ls");

    OrderEntryServer.lsFields = tmp.getView ();
  }

  public OrderEntryServer()
  {
    this.subscription = new QuoteSubscription (this);
    // Subscription changes are applied in batches by this repeating task, not inside subscribe or
    // unsubscribe.
    TimerRegistry.getInstance ().getGroup ("Order Entry").attachRepeating (this.subscription, 1000, 1000);
  }

  public void release()
  {
    if (isReleased2 ())
      return;

    quotesById.clear ();
    subscriberCounts.clear ();
    listeners.release ();
    subscription.cancel ();

    super.release ();
  }

  /**
   * Subscribes to the quote of the given contract.
   *
   * @param contract
   *          Contract of the quote
   */

  public void subscribe(
    final Contract contract)
  {
    final ObjectList tmp = new ObjectList ();
    tmp.add (contract);
    subscribe (tmp.getView ());
  }

  /**
   * Unsubscribes from the quote of the given contract.
   *
   * @param contract
   *          Contract of the quote
   */

  public void unsubscribe(
    final Contract contract)
  {
    final ObjectList tmp = new ObjectList ();
    tmp.add (contract);
    unsubscribe (tmp.getView ());
  }

  /**
   * Subscribes to the quotes of multiple contracts.
   *
   * @param underlyings
   *          List of the contracts to subscribe
   */

  public synchronized void subscribe(
    final ObjectListView underlyings)
  {
    // The first pass reads counts before they are incremented, so only contracts with no
    // subscribers are queued. Duplicates within the same call are queued once.
    final ObjectList toSubscribe = new ObjectList();

    for (int i = 0; i < underlyings.size (); i++)
    {
      final Contract contract = (Contract) underlyings.get(i);

      Integer count = (Integer)subscriberCounts.get(contract);

      if (count == null &&
          toSubscribe.indexOfEqual(contract) < 0)
        toSubscribe.add (contract);
    }

    // This must run before the counts are updated below, or every contract would already look
    // subscribed.
    subscription.addPending(toSubscribe.getView());

    // A contract listed twice is counted twice and needs two unsubscribes.
    for (int i = 0; i < underlyings.size (); i++)
    {
      final Contract contract = (Contract) underlyings.get(i);

      Integer count = (Integer)subscriberCounts.get(contract);
      if (count == null)
      {
        count = 0;
      }

      count = count + 1;

      subscriberCounts.put(contract, count);
    }
  }

  /**
   * Unsubscribes from the quotes of multiple contracts.
   *
   * @param underlyings
   *          List of the contracts for which the subscription needs to be removed
   */

  public synchronized void unsubscribe(
    final ObjectListView underlyings)
  {
    final ObjectList toRemove = new ObjectList ();

    for (int i = 0; i < underlyings.size(); i++)
    {
      final Contract contract = (Contract)underlyings.get(i);
      final Integer count = (Integer)subscriberCounts.get(contract);

      int occurrences = 0;
      for (int j = 0; j < underlyings.size(); j++)
        if (contract.equals(underlyings.get(j)))
          occurrences++;

      // Only a contract whose last subscriber is leaving is queued for provider release.
      if (count != null &&
          count <= occurrences &&
          toRemove.indexOfEqual(contract) < 0)
        toRemove.add(contract);
    }

    subscription.removePending(toRemove.getView());

    for (int i = 0; i < underlyings.size(); i++)
    {
      final Contract contract = (Contract)underlyings.get(i);

      Integer count = (Integer)subscriberCounts.get(contract);

      // Unsubscribing a contract that has no count is ignored.
      if (count == null)
      {
        continue;
      }

      count = count - 1;

      if (count == 0)
        subscriberCounts.remove(contract);
      else
        subscriberCounts.put(contract, count);
    }
  }

  /**
   * Function to add the listener to handle the quote events
   *
   * @param listener
   *          Listener to be added
   */

  public void addListener(
    final SyntheticQuoteListener listener)
  {
    listeners.add (listener);
  }

  /**
   * Function to remove the listener added to handle the quote events
   *
   * @param listener
   *          Which needs to be removed
   */

  public void removeListener(
    final SyntheticQuoteListener listener)
  {
    listeners.removeIdentity (listener);
  }

  /**
   * Runs through the listeners and passes the events
   */

  final void notifyQuoteUpdated(
    final QuoteModel quote,
    final ObjectListView fieldCursor)
  {
    // Each listener is isolated, so one that throws does not stop the rest from being notified.
    for (int i = 0; i < listeners.size (); i++)
    {
      final SyntheticQuoteListener listener =
        (SyntheticQuoteListener)listeners.get (i);

      try
      {
        listener.onUnderlyingUpdated(quote, fieldCursor);
      }
      catch (final Exception e)
      {
        ErrorReporter.report(e,
          this.getClass(),
          "OrderEntry/Server/CVSQuotesProvider - quoteUpdated: quote:" + quote + " fieldCursor:" + fieldCursor);
      }
    }
  }
}
