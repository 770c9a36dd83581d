package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.orderentry.OrderEntryFactory;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.ColorSettings;
import CVS.order.tooltip.TooltipSettings;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 * Management component for a list of placing order proxies.
 */
public class PlacingOrdersProxies
extends LifecycleObject {
  /**
   * Proxies are looked up by starting price using exact double equality.
   */
  private ObjectList<PlacingOrderProxy> proxies = new ObjectList<>();

  /* construction */

  @Override
  public void release () {
    if (isReleased2()) return;

    // The list lock keeps creation and removal from other threads out while the proxies are
    // released.
    synchronized (proxies) {
      // release proxies
      for (Object o : proxies.getView()) {
        PlacingOrderProxy pop = (PlacingOrderProxy)o;
        proxies.removeIdentity(pop);
        pop.release();
      }
      proxies.release();
    }

    super.release();
  }

  /* proxy management */

  public void createProxy (MultiLegOrder order) {
    try {
      // create proxy
      PlacingOrderProxy pop = new PlacingOrderProxy();
      OrderNode on = new OrderNode(new ColorSettings(), new TooltipSettings());

      // update order and assign it to the proxy
      on.routeUpdate(new CVSOrder(order));
      pop.setOrder(on);
      pop.setPrice(order.getPrice());

      // add to list
      synchronized (proxies) {
        // Only the add is locked; the order node is built outside the lock.
        proxies.add(pop);
      }
    } catch (Throwable t) {
      // Errors are reported with OrderEntryFactory as the source class.
      ErrorReporter.report(t, OrderEntryFactory.class, "PlacingOrdersProxies - create a placing order proxy");
    }
  }

  public void createProxyFromReplacement (ObjectListView items) {
    // A null or empty list creates no proxy.
    try {
      // not valid
      if (items == null || items.size() == 0) return;

      // create proxy
      PlacingOrderProxy pop = new PlacingOrderProxy();
      OrderNode on = new OrderNode(new ColorSettings(), new TooltipSettings());
      
      // process each object and add it to the proxy
      Iterator it = items.iterator();
      while (it.hasNext()) {
        // Each item is a Pair2 of a CVSOrder key and a MultiLegOrder value; every order is routed
        // into the same node.
        Pair2 p = (Pair2)it.next();

        // update order and assign it to the proxy
        MultiLegOrder order = (MultiLegOrder)p.getValue();
        CVSOrder cvsOrder = new CVSOrder(order);
        on.routeUpdate(cvsOrder);

        // store price and proxy id
        pop.setPrice(order.getPrice());
        pop.addLogEntry(((CVSOrder)p.getKey()).getThisOrderId());
      }

      // assign order node to proxy
      pop.setOrder(on);

      synchronized (proxies) {
        proxies.add(pop);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, OrderEntryFactory.class, "PlacingOrdersProxies - " +
          "create a placing order proxy based on replacement");
    }
  }

  public void releaseProxy (double p) {
    try {
      // using price as origin data
      synchronized (proxies) {
        // Find and remove share one locked block, so another thread cannot release the same proxy
        // in between.
        PlacingOrderProxy pop = findProxy(p);
        if (pop != null) {
          proxies.removeIdentity(pop);
          pop.release();
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, OrderEntryFactory.class, "PlacingOrdersProxies - release a placing order proxy");
    }
  }

  /* public methods */

  public PlacingOrderProxy findProxy (double price) {
    // look for one with specific starting price
    Iterator it = proxies.getView().iterator();
    // Not locked here; releaseProxy calls this while holding the list lock.
    while (it.hasNext()) {
      PlacingOrderProxy pop = (PlacingOrderProxy)it.next();
      // The first proxy found with an equal price is returned; a NaN price never matches.
      if (pop.getPrice() == price) return pop;
    }

    return null;
  }

  public ObjectListView<PlacingOrderProxy> getProxies () {
    return proxies.getView();
  }

  public boolean isEmpty () {
    return proxies.size() == 0;
  }

}
