package trading.ui.exitform;

import CVS.trading.exit.ui.order.OrderSpec;

/**
 * Produces an order spec from a panel's current control values.
 */
public interface ConfigSource {
  OrderSpec buildConfig();
}
