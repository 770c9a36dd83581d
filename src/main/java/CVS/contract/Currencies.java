package CVS.contract;

/** Facade for functionality related to currency types and conversion. */
public class Currencies
{
	private Currencies() {}

	/**
	A convenience version of getRate() that returns the input source multipled by the rate
	 * between the sourceCurrency and the targetCurrency inside a new Money object.
	 * @param source  this is the original money amount that is being converted to the target currency
	 * @param targetCurrency the target currency type where the amount is converted to
	 * @return Money object if conversion was successful, otherwise return null
	 */
	public static Money convertTo(Money source, CurrencyCode targetCurrency)
	{
		Money result = null;
		try
		{
			// A null source or target returns null without looking up a rate.
			if (null == source || null == targetCurrency)
				return result;

			double rate = CVS.quotes.ServerAPI.getInstance().getPerpetualsAPI().getRate(source.getCurrency(), targetCurrency);
			// A NaN rate gives null instead of a NaN amount. Otherwise 100 at a rate of 0.9 gives
			// 90 in the target currency.
			if (!Double.isNaN(rate))
			{
				double convertedAmount = source.getAmount() * rate;
				result = new Money(targetCurrency, convertedAmount);
			}
		}
		catch (Throwable t)
		{
			CVS.util.ErrorReporter.report(t, Currencies.class, "Currencies - convert to currency type");
		}

		return result;
	}

	/**
	 * @param source  the original amount that is being converted to the target
	 * @param sourceCurrency the original currency type
	 * @param targetCurrency the target currency type where the amount is converted to
	 * @return a new amount converted from the original currency to the target currency. If the source and target currencies are the same, then the original source amount will be returned.
	 */
	public static double convertAmount(CurrencyCode sourceCurrency, double source, CurrencyCode targetCurrency)
	{
		double result = Double.NaN;
		try
		{
			// The same currency returns the source unchanged without a lookup, even when both
			// currencies are null.
			if (sourceCurrency == targetCurrency) return source;

			if ((null == sourceCurrency) || (null == targetCurrency)) return result;

			double rate = CVS.quotes.ServerAPI.getInstance().getPerpetualsAPI().getRate(sourceCurrency, targetCurrency);
			// Unlike convertTo, a NaN rate passes through as a NaN result. Any failure also yields
			// NaN.
			result = source * rate;
		}
		catch (Throwable t)
		{
			CVS.util.ErrorReporter.report(t, Currencies.class, "Currencies - convert amount");
		}
		return result;
	}
}
