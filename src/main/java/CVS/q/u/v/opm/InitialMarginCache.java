package CVS.q.u.v.opm;

import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.LifecycleObject;
import CVS.deviations.table.TreeNode2;
import CVS.contract.Contract;
import CVS.contract.SecurityQuote;
import CVS.contract.Money;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Cache of initial margins.
 */
public class InitialMarginCache extends LifecycleObject
{
  /**
   * Used as a contract<->margin cache
   */
  private Hashtable marginByContract;

  /**
   * A set of contracts which have been initial margin checked by the server
   */
  private HashSet requestedContracts;

  /**
   * Empty initial margin used as a sentinel value
   */
  private Money emptyMargin;

  /**
   * Constructor
   */
  public InitialMarginCache()
  {
    this.marginByContract = new Hashtable();
    this.requestedContracts = new HashSet();
    // Compared by identity: marks a contract whose quote carried no price, so it reports null and
    // is not requested again.
    this.emptyMargin = new Money();
  }

  /**
   * Releases all resources used by this cache.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;

    marginByContract.clear();
    requestedContracts.clear();
    super.release();
  }

  /**
   * Retrieves the initial margin for a particular tree node
   *
   * @param item the tree node item
   * @return the initial margin for the tree node, or null if it is still pending
   */
  public Money getInitialMargin(TreeNode2 item)
  {
    Money im = null;

    try
    {
      Contract contract = item.getContract();
      if (contract == null)
        return im;

      im = (Money)marginByContract.get(contract);
      // Three states: absent (null, fetch scheduled), emptyMargin (answered without a price, null
      // returned), or a cached value (returned).
      if (im != emptyMargin) {
        if (im == null) {
          // The first miss queries the server; later misses before the answer schedule a cache
          // read that applies the value only once it has arrived.
          if (!requestedContracts.contains(contract)) {
            // Only query the server once per contract
            requestedContracts.add(contract);
            scheduleServerRequest(item);
          } else {
            scheduleCacheRequest(item);
          }
        }
        // A null return means pending; the value reaches the node later through applyPriceFormat.
        return im;
      } else {
        return null;
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM - getInitialMargin for " + item.getContract());
    }
    return im;

  }

  /**
   * Requests the initial margin from the server, caches it
   * and applies it to the tree node.
   *
   * @param item the tree node item
   */
  final void requestFromServer(TreeNode2 item)
  {
    try
    {
      Contract contract = item.getContract();
      if (contract == null)
        return;

      SecurityQuote quote = ServiceLocator.getInstance().getContractsHandler().getMarginFor(contract);
      // A null quote caches nothing, yet the contract stays in requestedContracts, so later calls
      // schedule only cache reads.
      if (quote != null)
      {
        Money money = quote.getPrice();
        if (money == null)
          money = emptyMargin;

        marginByContract.put(contract, money);

        // Notify that cached contract's initial margin has changed
        item.applyPriceFormat(money);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM - requestInitialMarginFromServer for " + item.getContract());
    }
  }

  /**
   * Gets the initial margin from cache and applies the value to the tree node.
   *
   * @param item the tree node item
   */
  final void requestFromCache(TreeNode2 item)
  {
    try
    {
      Contract contract = item.getContract();
      if (contract == null)
        return;

      Money money = (Money)marginByContract.get(item.getContract());
      if (money != null && money != emptyMargin)
      {
        item.applyPriceFormat(money);
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM - requestInitialMarginFromCache for " + item.getContract());
    }
  }

  private void scheduleServerRequest(TreeNode2 item)
  {
    ServerMarginTask task = new ServerMarginTask(this, item);
    // Server and cache tasks share the "InitialMargin" context.
    ContextRegistry.getOrCreateInstance().getContext("InitialMargin").submit(task);
  }

  private void scheduleCacheRequest(TreeNode2 item)
  {
    CacheMarginTask task = new CacheMarginTask(this, item);
    ContextRegistry.getOrCreateInstance().getContext("InitialMargin").submit(task);
  }
}
