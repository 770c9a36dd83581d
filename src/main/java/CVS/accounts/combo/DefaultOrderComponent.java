/*
 * Provides an order component that keeps a list of refresh listeners and checks a multi-leg
 * order's features against its routing type and the selected account. refreshAll calls onEvent on
 * each registered listener in list order. validate throws on the first rule the order breaks. The
 * remaining interface methods report no support, no panel, inactive and a border display mode.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.ActionCallback;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.collections.ObjectList;
import CVS.r.order.MultiLegOrder;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderType;
import CVS.order.text.OrderEntryUtilities;

import java.util.Iterator;

public class DefaultOrderComponent
  implements OrderComponent
{
  private ObjectList components = new ObjectList();
  
  @Override
  public void addComponent(SimpleListener listener)
  {
    this.components.add(listener);
  }
  
  @Override
  public void removeComponent(SimpleListener listener)
  {
    this.components.removeIdentity(listener);
  }
  
  public void refreshAll()
  {
    Iterator itr = this.components.iterator();
    while (itr.hasNext())
    {
      SimpleListener listener = (SimpleListener)itr.next();
      
      listener.onEvent();
    }
  }
  
  @Override
  public boolean supports(OrderFeature feature, OrderOrigin type)
  {
    boolean supportable = false;
    
    return supportable;
  }
  
  @Override
  public void validate(MultiLegOrder order, AccountDescription selectedAccount)
  {
    try
    {
      // Counts the iceberg-style features present; more than one is rejected, but only after the
      // routing checks below.
      int numFlags = 0;
      if (order.hasFeature(OrderFeature.ICEBERG)) {
        numFlags++;
      }
      if (order.hasFeature(OrderFeature.ADV_ICEBERG)) {
        numFlags++;
      }
      if (order.hasFeature(OrderFeature.VTI)) {
        numFlags++;
      }
      if (numFlags > 0)
      {
        // containsCQG becomes true when a group's feed source or any member's feed source is CQG,
        // or when a single account's descriptor account equals FeedSource.CQG; a null account
        // leaves it false.
        boolean containsCQG = false;
        if (selectedAccount != null) {
          if ((selectedAccount instanceof AccountGroup2))
          {
            AccountGroup2 group = (AccountGroup2)selectedAccount;
            if (group.getFeedSource() == FeedSource.CQG)
            {
              containsCQG = true;
            }
            else
            {
              Iterator itr = group.getAccountList().iterator();
              while (itr.hasNext()) {
                if (((AccountDescription)itr.next()).getFeedSource() == FeedSource.CQG)
                {
                  containsCQG = true;
                  break;
                }
              }
            }
          }
          else if (selectedAccount.getDescriptor().getAccount() == FeedSource.CQG)
          {
            containsCQG = true;
          }
        }
        // Iceberg-style orders on CQG accounts must be LIMIT routed. This runs before the count
        // check, so two iceberg features with a MKT route on a CQG account report the order-type
        // message, not the mixed-iceberg one.
        if ((order.getRouting() != OrderType.LIMIT) && (containsCQG)) {
          throw new Exception("Not Available For This Order Type");
        }
      }
      if ((order.hasFeature(OrderFeature.QTS)) && (order.getRouting() != OrderType.STOP)) {
        throw new Exception("Not Available For This Order Type");
      }
      if ((order.hasFeature(OrderFeature.SYNTHETIC)) && (order.getRouting() == OrderType.MKT)) {
        throw new Exception("Not Available For This Order Type");
      }
      if ((order.hasFeature(OrderFeature.TRAILING)) && (OrderEntryUtilities.isMarketType(order.getRouting()))) {
        throw new Exception("Not Available For This Order Type");
      }
      if (numFlags > 1) {
        throw new Exception("Various types of icebergs cannot be used together");
      }
      if ((numFlags > 0) && (order.hasFeature(OrderFeature.TRAILING))) {
        throw new Exception("Iceberg cannot be trailing");
      }
    }
    catch (Throwable t)
    {
      // Every exception from the checks reaches the caller unchanged; rethrow lets a checked
      // Exception escape although the method declares none.
      throw rethrow(t);
    }
  }
  
  @Override
  public ActionCallback getPanel()
  {
    return null;
  }
  
  @Override
  public void refresh() {}
  
  @Override
  public boolean isActive()
  {
    return false;
  }
  
  @Override
  public DisplayMode2 getDisplayMode()
  {
    return DisplayMode2.BORDER;
  }
  
  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so the original Throwable is thrown as is and no
    // RuntimeException is ever returned.
    throw (T) thrown;
  }
}
