/*
 * Timer task that drains the flags DirtyFlagListener sets. Each run clears a set flag before
 * calling the matching refresh, so an event arriving during that refresh sets the flag again and
 * is picked up on the next run.
 */
package CVS.chart.orderentry;

import CVS.util.TimerTask;

import java.util.Objects;

class DirtyFlagUpdater
  extends TimerTask
{
  final OrderEntryDataSource owner;
  
  DirtyFlagUpdater(OrderEntryDataSource paramOrderEntryDataSource)
  {
    Objects.requireNonNull(paramOrderEntryDataSource);
    owner = paramOrderEntryDataSource;
  }
  
  @Override
  public void execute()
  {
    if (owner.ordersDirty)
    {
      owner.ordersDirty = false;
      owner.refreshOrders();
    }
    if (owner.positionsDirty)
    {
      owner.positionsDirty = false;
      owner.refreshPositions();
    }
  }
}
