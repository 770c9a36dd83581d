package CVS.orderentry2;

import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.contract.Currencies;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;

import java.util.Currency;

/**
 * Currency converter of amounts, given the {@link OrderEntryAPI} and {@link ServiceLocator}.
 */
public class CurrencyConverter
{
    private CurrencyConverter()
    {
        // No instantiation
    }

    /**
     * Given input {@link Money}, converts given the order/account translations held
     * by the {@link OrderEntryAPI} and/or {@link ServiceLocator}
     * @return New {@link Money} object in the desired target currency
     */
    public static Money convert(MessageView order, Money inputMoney, CurrencyCode toCurrency)
    {
        double out = convertAmount(order, inputMoney.getCurrency(), inputMoney.getAmount(), toCurrency);
        return new Money(toCurrency, out);
    }

    /**
     * Given input parameters, converts given the order/account translations held
     * by the {@link OrderEntryAPI} and/or {@link ServiceLocator}
     * @return Converted amount in the target currency
     */
    public static double convertAmount(MessageView order, CurrencyCode fromCurrency, double inputAmount, CurrencyCode toCurrency)
    {
        // Codes are compared by reference, and a matching pair returns the amount unchanged.
        if (fromCurrency == toCurrency)
            return inputAmount;

        try
        {
            // Session-based conversion is tried only for non-PTS, non-QOR accounts whose view is a
            // Security. Every other case uses Currencies.convertAmount.
            boolean forSecurity = order.getAccount() != FeedSource.PTS;

            if (forSecurity && order instanceof Security)
            {
                if (order.getAccount() == FeedSource.QOR)
                {
                    // Skip conversion
                }
                else {
                    double out = Double.NaN;
                    // The session is always looked up in the LIVE book.
                    Account tradeBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
                    
                    TradingSession session = (tradeBook != null) ? tradeBook.getSession(order) : null;

                    if (session != null) 
                    {
                    	Currency from = Money.toJavaCurrency(fromCurrency);
	                	Currency to = Money.toJavaCurrency(toCurrency);	                	
	                	
	                	try
	                	{
	                		// When either code has no Java Currency, the perpetuals exchange rate
	                		// is multiplied by the amount instead.
	                		if (from != null && to != null)
	                			out = session.convert((Security) order,
	                                    from, to, inputAmount);
	                		else
	                			out = ServiceLocator.getInstance().getPerpetualsAPI().
	                			getRate(fromCurrency, toCurrency) * inputAmount;

	                	}
	                	catch (Exception e)
	                	{
	                		// Failed
	                	}
                    }
                    
                    // A NaN result, whether from a failed conversion or a missing session, falls
                    // through to the generic conversion.
                    if (!Double.isNaN(out))
                        return out;
                }
            }
        }
        catch(Throwable t)
        {
            // Any throwable is reported, and the generic conversion is still returned.
            ErrorReporter.report(t, CurrencyConverter.class);
        }
        return Currencies.convertAmount(fromCurrency, inputAmount, toCurrency);        
    }        
}
