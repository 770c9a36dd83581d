/*
 * Action that, when executed, asks the monitor to claim its order.
 */
package CVS.enlt;

class ClaimOrderAction extends OrderAction2 {
  final EnltOrderMonitor monitor;

  ClaimOrderAction(EnltOrderMonitor monitor, EnltOrder order) {
    super(monitor, order);
    this.monitor = monitor;
  }

  @Override
  public void execute() {
    monitor.claimOrder(this.getOrder());
  }
}
