/*
 * Equity quote source on the XML quote framework. It tags requests with the fixed code EQTY and
 * rebuilds contracts that name an exchange through StockContractParser with a null exchange. It
 * borrows the futures API connection, caching it while lastAccess shows recent use.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ExchangeSymbol;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.util.TimerRegistry;

class EquityQuoteSource extends XmlQuoteSource
{
  /**
   * The cached connection is shared with IdleTimeoutTask, which nulls it after an idle period.
   * lastAccess is the millisecond time of the latest getXmlClient call, which that task compares
   * against.
   */
  ConnectableQuoteSource cachedSource;
  long lastAccess;

  public EquityQuoteSource()
  {
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    cachedSource = null;

    super.release();
  }

  @Override
  protected Contract resolveContract(Contract theContract)
  {
    // Contracts whose instrument has no exchange pass through unchanged. The instrument must be an
    // ExchangeSymbol and the contract a StockInstrument, or the casts throw ClassCastException.
    if (((ExchangeSymbol)theContract.getInstrument()).getExchange() == null)
      return theContract;

    return StockContractParser.deriveWithExchange((StockInstrument)theContract, (String)null);
  }

  @Override
  protected String instrumentCode(Contract theContract)
  {
    return "EQTY";
  }

  @Override
  protected ConnectableQuoteSource getXmlClient()
  {
    // The equity provider's session is taken after its idle timer is resumed, and gets its own
    // idle check every 60000 ms.
    if (cachedSource == null)
    {
      ServiceLocator.getInstance().getQuoteHandler().getFutures().getApi().resumeRefreshTimer();

      cachedSource = ServiceLocator.getInstance().getQuoteHandler().getFutures().getApi().getConnection();
      IdleTimeoutTask task = new IdleTimeoutTask(this);
      TimerRegistry.getInstance().getDefaultGroup().attachRepeating(task, 60000, 60000);
    }

    lastAccess = System.currentTimeMillis();

    return cachedSource;
  }
}
