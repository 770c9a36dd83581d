/*
 * Looks up the profit engine that applies to a given order entry.
 */
package CVS.orderentry;

import CVS.orderentry2.ContractProfitEngine;
import CVS.dom.connection.OrderEntry;

public interface OrderPluginProvider {
    ContractProfitEngine getProfitEngine(OrderEntry orderEntry);
}
