/*
 * Contract for panels that produce an order specification on demand.
 */
package trading.ui.exitform;

import app.trade.order.OrderSpec;

public interface ConfigSource {
  OrderSpec buildConfig();
}
