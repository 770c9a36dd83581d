/*
 * For a quote session, records the matching exchange and a trading mode. suspendSession clears
 * both results and stores the session. It then looks up the exchange by the instrument description
 * and the contract's exchange code, and maps the instrument precision byte to a TradingMode only
 * when an exchange is found. Each stage has its own error report, so a failed lookup leaves the
 * exchange null and ends the call there.
 */
package CVS.book.proxy;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.Exchange;
import CVS.contract.AssetClass;
import CVS.contract.ExchangesData;
import CVS.contract.TradingMode;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

public class SuspendSessionMonitor
        extends LifecycleObject
{
    private Exchange exchangeSession;
    private TradingMode sessionType;
    private QuoteModel session;

    public void release()
    {
        if (isReleased2())
            return;

        exchangeSession = null;
        sessionType = null;
        session = null;

        super.release();
    }

    public void suspendSession(QuoteModel session)
    {
        try
        {
            exchangeSession = null;
            sessionType = null;
            this.session = session;

            // A null session still clears the previous results before returning.
            if (session == null)
                return;

            try
            {
                Contract contract = session.getUnderlying();
                String description = contract.getInstrument().getDescription();
                AssetClass exchangeCode = contract.getExchange();

                exchangeSession = ExchangesData.getInstance().findExchangeByType(description, exchangeCode);

            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "PL - check exchange in suspend session monitor for: " + session.getUnderlying());
            }

            // Without an exchange, no mode is derived and sessionType stays null.
            if (exchangeSession == null)
                return;

            try
            {
                byte sessionCode = session.getUnderlying().getInstrument().getPrecision();

                // The codes 1, 2 and 0 give PIT_TRADED, ELECTRONIC and CONTINUOUS; any other value
                // leaves sessionType null.
                if (sessionCode == 1)
                    sessionType = TradingMode.PIT_TRADED;
                else
                if (sessionCode == 2)
                    sessionType = TradingMode.ELECTRONIC;
                else
                if (sessionCode == 0)
                    sessionType = TradingMode.CONTINUOUS;
            }
            catch (Throwable e)
            {
                ErrorReporter.report(e, getClass(), "PL - check session in suspend session monitor for: " + session.getUnderlying());
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - suspend session monitor");
        }
    }
}
