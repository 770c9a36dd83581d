/*
 * Action that, when executed, asks the monitor to decline its order, passing along the reason the
 * user typed.
 */
package CVS.enlt;

class DeclineOrderAction extends OrderAction2 {
  private String reason;
  final EnltOrderMonitor monitor;

  DeclineOrderAction(EnltOrderMonitor monitor, EnltOrder order, String reason) {
    super(monitor, order);
    this.reason = null;
    this.monitor = monitor;
    this.reason = reason;
  }

  @Override
  public void execute() {
    monitor.declineOrder(this.getOrder(), this.reason);
  }
}
