/*
 * Turns account, order, position and contingency events into two boolean flags on the shared
 * OrderEntryDataSource, which DirtyFlagUpdater later reads and clears. The listener only sets the
 * flags, so any number of events between two timer runs lead to a single refresh.
 */
package CVS.chart.orderentry;

import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Marks the owner's order and position data as dirty so the periodic updater refreshes them.
 */
class DirtyFlagListener
  extends NoOpParkCareListener
  implements AccountNotifier
{
  final OrderEntryDataSource owner;
  
  DirtyFlagListener(OrderEntryDataSource paramOrderEntryDataSource)
  {
    Objects.requireNonNull(paramOrderEntryDataSource);
    owner = paramOrderEntryDataSource;
  }
  
  @Override
  public void fireActionEnded(EventType paramEventType, Object paramObject)
  {
    // Both of these event types set both flags, and every other type is ignored.
    if ((paramEventType == EventType.LOADING_DATA) || (paramEventType == EventType.POSITIONS_UPDATED))
    {
      owner.positionsDirty = true;
      owner.ordersDirty = true;
    }
  }
  
  @Override
  public void firePositionsAdded(AccountDescription paramAccountDescription, OrderEntry paramOrderEntry, boolean paramBoolean)
  {
    owner.positionsDirty = true;
  }
  
  @Override
  public void firePositionsRemoved(AccountDescription paramAccountDescription, OrderEntry paramOrderEntry, boolean paramBoolean)
  {
    owner.positionsDirty = true;
  }
  
  @Override
  public void fireOrderUpdated(AccountDescription paramAccountDescription, CVSOrder paramSimpleOrder, boolean paramBoolean)
  {
    owner.ordersDirty = true;
  }
  
  @Override
  public void fireContingencyAdded(OrderContingency paramOrderContingency, boolean paramBoolean)
  {
    owner.ordersDirty = true;
  }
  
  @Override
  public void fireContingencyRemoved(OrderContingency paramOrderContingency, boolean paramBoolean)
  {
    owner.ordersDirty = true;
  }
  
  @Override
  public void fireContingencyUpdated(OrderContingency paramOrderContingency, boolean paramBoolean)
  {
    owner.ordersDirty = true;
  }
  
  @Override
  public void notifyAccount(TradingMode paramTradingMode, AccountDescription paramAccountDescription)
  {
    // Both flags are set before the owner is notified, so the next timer run refreshes orders and
    // positions.
    owner.positionsDirty = true;
    owner.ordersDirty = true;
    owner.notifyAccountActivated();
  }
}
