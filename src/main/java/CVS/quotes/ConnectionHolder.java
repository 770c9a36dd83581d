package CVS.quotes;

import CVS.market.StockInstrument;

/**
 * Exposes one StockInstrument through getConnection, and nothing else.
 */
public interface ConnectionHolder
{
  StockInstrument getConnection();
}
