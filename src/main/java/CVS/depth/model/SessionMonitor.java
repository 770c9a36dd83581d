/*
 * Records a quote model and derives from its underlying contract the Exchange and TradingMode it
 * belongs to. setExchange first clears both and stores the model. It then resolves the Exchange
 * through ExchangesData from the instrument's exchange code and the contract's asset class. Only
 * when that succeeds does it map the instrument's precision byte to a trading mode, and each step
 * catches and reports its own failure, leaving its field null.
 */
package CVS.depth.model;

import CVS.LifecycleObject;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.TradingMode;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

class SessionMonitor extends LifecycleObject 
{
	private Exchange session;
	private TradingMode sessionType;
	private QuoteModel exchange;

	/**
	 * Constructor.
	 */
	public SessionMonitor() 
	{
		// Nothing to do
	}

	@Override
	public void release() 
	{
		if (isReleased2())
		{
			return;
		}

		this.session = null;
		this.sessionType = null;
		this.exchange = null;
		super.release();
	}

	public void setExchange(QuoteModel exchange) 
	{
		try {
			// Clearing first means a failed or null lookup never leaves values from the previous
			// model.
			this.session = null;
			this.sessionType = null;
			this.exchange = exchange;
			if (exchange == null)
			{
				return;
			}

			// getExchange reads the field assigned just above, so that assignment must come first.
			try 
			{
				// try to obtain the currently selected session
				Contract contract = getExchange().getUnderlying();

				// try to get the current exchange - based on the contract and connection that is active
				String param = contract.getInstrument().getExchangeCode();
				AssetClass connection = contract.getExchange();
				this.session = ExchangesData.getInstance().findExchangeByType(param, connection);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "DoM - check exchange in suspend session monitor for: " + exchange.getUnderlying());
			}
			if (this.session == null)
			{
				return;
			}

			try 
			{
				// check the figured out session type
				byte value = getExchange().getUnderlying().getInstrument().getPrecision();
				// Precision 1 gives PIT_TRADED, 2 gives ELECTRONIC and 0 gives CONTINUOUS; any
				// other value leaves the type null.
				if (value == 1) 
				{
					this.sessionType = TradingMode.PIT_TRADED;
				} 
				else if (value == 2) 
				{
					this.sessionType = TradingMode.ELECTRONIC;
				}
				else if (value == 0) 
				{
					this.sessionType = TradingMode.CONTINUOUS;
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "DoM - check session in suspend session monitor for: " + exchange.getUnderlying());
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DoM - suspend session monitor");
		}
	}

	public QuoteModel getExchange()
	{
		return this.exchange;
	}
}
