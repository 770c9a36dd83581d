/*
 * Base for actions on one eNLT order; execute here does nothing.
 */
package CVS.enlt;

public class OrderAction2 {
  private EnltOrder order;

  OrderAction2(EnltOrderMonitor owner, EnltOrder order) {
    super();
    this.order = order;
  }

  public EnltOrder getOrder() {
    return this.order;
  }

  public void execute() {
  }
}
