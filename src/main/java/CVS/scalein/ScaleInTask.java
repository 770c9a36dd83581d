/*
 * Work for the order thread: it calls placeScaleInOrders again, which now runs off the event
 * thread and places the orders.
 */
package CVS.scalein;

import CVS.util.MonitorTask;

class ScaleInTask extends MonitorTask
{
  final ScaleInIceberg owner;

  ScaleInTask(ScaleInIceberg owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  protected void execute()
  {
    owner.placeScaleInOrders();
  }
}
