package CVS.q.u.v.opm;

import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.r.order.MessageView;
import CVS.order.OrderStatus;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.deviations.table.OrderItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Calculates an order's filled price based on the order's fills,
 * as the quantity-weighted average of the fill prices.
 * The computation runs on a separate thread.
 */
public class FilledPriceComputer extends LifecycleObject
{
  // - Private
  // -- OrderPositionManager
  private OpmModel manager;
  // -- Computation thread
  private ComputationThread computationThread;
  // -- Fills by order key
  private NullSafeHashtable fillsByKey;
  // -- Order keys with fills awaiting computation
  private HashSet pendingKeys;
  // -- Keys of placed orders
  private HashSet orderKeys;

  /**
   * Volatile because the computation thread reads these while other threads write them; the loops
   * recheck enabled so disabling stops a pass partway.
   */
  volatile boolean enabled = false;
  volatile boolean hasFilledPriceColumn = false;

  /**
   * Constructor
   */
  FilledPriceComputer(OpmModel mgr)
  {
    this.fillsByKey = new NullSafeHashtable();
    this.pendingKeys = new HashSet();
    this.orderKeys = new HashSet();
    this.manager = mgr;
    // The thread starts at once but does no work until both enabled and hasFilledPriceColumn are
    // true.
    this.computationThread = new ComputationThread(this);
    this.computationThread.start();
  }

  /**
   * Releases all resources.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;

    // Disabled before clearing so a running pass bails at its next check, and clear skips its own
    // setEnabled call.
    enabled = false;
    clear();
    // -- Stop computation thread
    if (computationThread != null)
      computationThread.markFinished();

    // computeFilledPriceForOrder copies this into a local and returns when it is null.
    manager = null;
    super.release();
  }

  /**
   * Invoked when we need to clear our state of any data.
   */
  void clear()
  {
    try
    {
      if (enabled)
        this.setEnabled(false);

      // Each set is locked on its own monitor, one at a time, so clear never holds two locks at
      // once.
      synchronized(orderKeys)
      {
        orderKeys.clear();
      }

      synchronized(pendingKeys)
      {
        pendingKeys.clear();
      }

      synchronized(fillsByKey)
      {
        for (Iterator iter = fillsByKey.entrySet().iterator(); iter.hasNext(); )
        {
          Map.Entry entry = (Map.Entry)iter.next();
          if (entry != null && entry.getValue() != null)
            ((ObjectList)entry.getValue()).release();
        }
        fillsByKey.clear();
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM.FilledPriceComputer.clear()");
    }
  }

  /**
   * Invoked when a new fill arrives for an order
   */
  void addFill(FilledOrder fill)
  {
    try
    {
      if (!isReleased2() && fill != null && fill.getAccountName() != null)
      {
        // A non-String key throws ClassCastException; it is reported and the fill dropped.
        String orderKey = fill.getAccountName();
        synchronized(fillsByKey)
        {
          ObjectList fillList = (ObjectList)fillsByKey.get(orderKey);

          if (fillList == null)
          {
            // -- Initial capacity of 2
            fillList = new ObjectList(2);
            fillsByKey.put(orderKey, fillList);
          }

          fillList.add(fill);
        }

        synchronized(pendingKeys)
        {
          // A pending key is computed only after trackOrderKey has also recorded the same id.
          pendingKeys.add(orderKey);
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM.FilledPriceComputer.addFill()");
    }
  }

  /**
   * Invoked when the fill price computer needs
   * to track a new order
   */
  void trackOrderKey(CVSOrder order)
  {
    if (order == null)
      return;

    // Unplaced orders are never tracked, so their fills stay pending.
    if (   order.getState() == OrderStatus.UNPLACED
        || order.getState() == OrderStatus.UNPLACED_DELETED)
      return;

    // Null or empty order ids are ignored.
    if (!isReleased2() && order.getThisOrderId() != null && order.getThisOrderId().length() > 0)
    {
      synchronized(orderKeys) {
        // -- Remember the key, so we know what orders exist for the event of fills
        orderKeys.add(order.getThisOrderId());
      }
    }
  }

  /**
   * The main execution method performed on a separate thread
   * to compute filled prices.
   */
  final void computeFilledPrices()
  {
    int pendCount, orderCount;
    HashSet tmpPendingKeys = null;
    HashSet tmpOrderKeys = null;

    // -- Lock the pending fills array temporarily and clone its contents,
    // -- then unlock so other threads can access and continue to fill
    synchronized(pendingKeys) {
      // Working on clones lets addFill and trackOrderKey keep going during a pass; nothing is
      // copied while disabled or when a set is empty.
      pendCount = pendingKeys.size();
      if (pendCount > 0 && (enabled))
        tmpPendingKeys = (HashSet)pendingKeys.clone();
    }

    synchronized(orderKeys) {
      orderCount = orderKeys.size();
      if (orderCount > 0 && (enabled))
        tmpOrderKeys = (HashSet)orderKeys.clone();
    }

    // Both snapshots are needed; fills with no known order stay pending for a later pass.
    if (tmpPendingKeys != null && tmpOrderKeys != null)
    {
      Queue2 keysToCompute = null;

      if (enabled) {

        // -- Build the queue up of keys we know an order has arrived for
        int minSize = MathUtil.minOf(new int[]{pendCount, orderCount});
        // Only keys in both sets can be queued, so the smaller count bounds it: 5 pending and 3
        // orders give capacity 3.
        keysToCompute = new Queue2(minSize);

        // -- Ensure we only compute fills we know an order exists for
        for (Iterator iter = tmpOrderKeys.iterator(); enabled && iter.hasNext(); )
        {
          String key = (String)iter.next();
          if (!enabled) break;
          if (tmpPendingKeys.contains(key))
          {
            // -- Track the fills to compute
            keysToCompute.push(key);
            // -- We shall remove the key from the pending fill set,
            // -- as we know an order exists for this key, and we
            // -- dont want to continually loop over this key
            // -- on subsequent calls to computeFilledPrices
            synchronized(pendingKeys) {
              // Removed from the live set so later passes skip it until a new fill re-adds it.
              pendingKeys.remove(key);
            }
          }
        }
      }

      tmpPendingKeys.clear();
      tmpPendingKeys = null;
      tmpOrderKeys.clear();
      tmpOrderKeys = null;

      // Keys still queued when processing stops early are already off the pending set and wait for
      // another fill.
      if (keysToCompute != null)
      {
        // -- Compute the fill price of an order given its key
        while(!isReleased2() && enabled && keysToCompute.size() > 0)
          computeFilledPriceForOrder((String)keysToCompute.pop());

        keysToCompute.destroy();
        keysToCompute = null;
      }
    }
  }

  /**
   * Compute the filled price of the given order number
   */
  private void computeFilledPriceForOrder(String orderKey)
  {
    if (!enabled)
      return;

    try
    {
      ObjectList fills = null;

      synchronized(fillsByKey) {
        fills = (ObjectList)fillsByKey.get(orderKey);
      }

      if (!enabled || fills == null || fills.size() <= 0)
        return;

      // -- Acquire the CVSOrder for the MessageView
      MessageView mv = null;
      if (enabled && fills.first() != null)
        mv = ((FilledOrder)fills.first()).getContract();

      CVSOrder order = null;

      // The order is resolved through the message view of the first fill.
      if (enabled && mv != null)
        order = OrderEntryAPI.getInstance().getOrderEntry(mv, mv.getOrder(), orderKey);

      if (order == null)
        return;

      // -- If the order has been filled, discard its fills
      if (enabled && order.getState() == OrderStatus.FILLED)
      {
        synchronized(orderKeys) {
          orderKeys.remove(order.getThisOrderId());
        }
        synchronized(pendingKeys) {
          pendingKeys.remove(order.getThisOrderId());
        }
        synchronized(fillsByKey) {
          fillsByKey.remove(order.getThisOrderId());
          fills.release();
        }
        return;
      }

      OpmModel target = this.manager;
      if (!enabled || (fills.size() <= 0 || target == null))
        return;

      // -- Parent fills already counted
      HashSet parentLocationSet = new HashSet(fills.size());

      // -- Filled price computation
      double totalFilledPrice = 0.0;
      int totalQuantity = 0;

      // -- Compute the filled price
      for (int i=0; enabled && i < fills.size(); i++)
      {
        FilledOrder fill = (FilledOrder)fills.get(i);
        if (fill == null)
          continue;

        if (fill.getLocked()) {
          // -- Use the parent fill, counting each parent only once
          fill = fill.getParentOrder();
          if (fill == null)
            continue;

          String venueName = fill.getVenue2();

          if (parentLocationSet.contains(venueName))
            continue;
          else
            parentLocationSet.add(venueName);
        }

        // -- Check that the fill has a valid filled price
        if (!enabled || Double.isNaN(fill.getQuantity()))
        {
          // One NaN makes the whole result NaN instead of skipping that fill.
          totalFilledPrice = Double.NaN;
          break;
        }

        totalQuantity += fill.getOrderQuantity();
        // getQuantity() is weighted by getOrderQuantity(): fills 10.0 x 2 and 13.0 x 1 give 33.0 /
        // 3 = 11.0.
        totalFilledPrice += fill.getQuantity() * fill.getOrderQuantity();
      }

      parentLocationSet.clear();
      parentLocationSet = null;

      // Stays NaN when total quantity is zero or any value was NaN, and that NaN is still written
      // to the item.
      double computedFilledPrice = Double.NaN;

      // -- Compute filled price for order
      if (enabled && totalQuantity != 0 && !Double.isNaN(totalFilledPrice))
        computedFilledPrice = totalFilledPrice / totalQuantity;

      // -- Set the filled price on the OrderItem contained in the manager
      if (!isReleased2() && enabled)
      {
        // -- Acquire the OrderItem
        OrderItem orderItem = target.getPositionBook().getPositionRecord(order);
        // The estimate is removed only when the order's item is in the book.
        if (orderItem != null && enabled)
        {
          // -- Set the filled price
          orderItem.setFilledPrice(computedFilledPrice);
          // -- Remove the estimate
          target.removeEstimate(order);
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "OPM.FilledPriceComputer.computeFilledPriceForOrder() " + orderKey);
    }
  }

  /**
   * Invoked when event columns are updated
   *
   * @param columns the current event columns
   */
  void onEventColumnsUpdated(Iterable columns)
  {
    if (!isReleased2() && columns != null)
    {
      try
      {
        boolean foundFilledPriceColumn = false;
        for (Iterator iter = columns.iterator(); iter.hasNext(); )
        {
          TableColumn2 tc = (TableColumn2)iter.next();
          if (tc.getColumn() == OrderColumn.FILLED_PRICE)
          {
            foundFilledPriceColumn = true;
            break;
          }
        }

        // Written once after the scan, so readers never see a half-updated value.
        hasFilledPriceColumn = foundFilledPriceColumn;
      }
      catch (Throwable e)
      {
        ErrorReporter.report(e, getClass(), "OPM.FilledPriceComputer.eventColumnsUpdated()");
      }
    }
  }

  /**
   * Invoked to set whether the fill price computation is enabled
   *
   * @param enable true to enable the computation
   */
  void setEnabled(boolean enable)
  {
    enabled = enable;
  }
}
