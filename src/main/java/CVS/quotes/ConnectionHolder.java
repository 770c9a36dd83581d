/*
 * Exposes one accessor that returns the StockInstrument held as a connection.
 */
package CVS.quotes;

import CVS.contract.StockInstrument;

public interface ConnectionHolder
{
  StockInstrument getConnection();
}
