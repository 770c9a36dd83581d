/*
 * Holds an amount together with a CurrencyCode, using USD whenever no currency is given.
 * Formatting looks up a per-currency NumberFormat from NumberFormatCache, inserts a display space
 * for spaced currencies, and keeps the last value and its text as a one-entry cache. hashCode is
 * derived from that formatted text. Parsing runs the same steps in reverse: detect the currency
 * from its symbol or code, strip the display space, then parse. add converts a foreign addend
 * using the perpetuals rate before summing.
 */
package CVS.contract;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;

/** Contains an amount and its unit of measure (currency). */
@SuppressWarnings("javadoc")
public class Money implements Serializable
{
	/**
	 * Integer.MIN_VALUE in hashCache means the hash is not computed yet; constructors,
	 * setAmount and setCurrency put it back.
	 */
	private double amount;
	private CurrencyCode currency;
	private int hashCache;

	public Money()
	{
		this(CurrencyCode.USD);
	}

	public Money(CurrencyCode currency)
	{
		this(currency, 0.00d);
	}

	public Money(CurrencyCode currency, double amount)
	{
		// A null currency is silently replaced by USD, so currency is never null after
		// construction.
		if (currency == null)
			currency = CurrencyCode.USD;
		this.currency = currency;
		this.amount = amount;
		this.hashCache = Integer.MIN_VALUE;
	}

	public Money(Money other)
	{
		this(other.currency, other.amount);
	}

	@Override
	public int hashCode()
	{
		// The hash comes from the formatted text, so it follows the currency's display precision
		// and is recomputed only after the sentinel is restored.
		if (hashCache == Integer.MIN_VALUE)
			hashCache = toString().hashCode();
		return hashCache;
	}

	@Override
	public boolean equals(Object anObject)
	{
		try
		{
			// A null argument or one that is not a Money throws inside the try block, so the
			// method returns false.
			Money m = (Money)anObject;
			if (m.currency != this.currency) return false;
			// Two NaN amounts in the same currency count as equal, although NaN == NaN is false.
			if (Double.isNaN(this.amount) && Double.isNaN(m.amount)) return true;
			return (m.amount == this.amount);
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	@Override
	public Object clone()
	{
		return new Money(this.currency, this.amount);
	}

	public CurrencyCode getCurrency() { return this.currency; }

	/** Changes currency reference without changing the monetary value! */
	public void setCurrency(CurrencyCode currency)
	{
		if (currency == null)
			return;
		if (this.currency == currency)
			return;
		this.currency = currency;
		this.hashCache = Integer.MIN_VALUE;
		// The cached text depends on the currency's format, so changing the currency must drop it;
		// setAmount does not need to, because the cache is keyed by the amount itself.
		synchronized (this)
		{
			cachedAmount = Double.NaN;
			cachedText = "N/A";
		}
	}

	public double getAmount() { return this.amount; }
	public void setAmount(double amount)
	{
		this.amount = amount;
		this.hashCache = Integer.MIN_VALUE;
	}

	public void add(Money addend)
	{
		if (addend == null)
			return;

		double addendValue = addend.getAmount();
		// A foreign addend is scaled by the rate from its currency to this one; for example,
		// adding 10 EUR to a USD amount at a rate of 1.1 adds 11.
		if (addend.getCurrency() != this.getCurrency())
			addendValue *= CVS.quotes.ServerAPI.getInstance().getPerpetualsAPI().getRate(addend.getCurrency(), this.getCurrency());

		// A NaN rate or a NaN addend leaves this amount unchanged.
		if (Double.isNaN(addendValue))
			return;
		
		// A NaN balance is treated as zero, so adding to it gives the addend's value.
		if (Double.isNaN(this.getAmount()))
			this.setAmount(0.0d);
		
		setAmount(this.getAmount() + addendValue);
	}

	private double cachedAmount = Double.NaN;
	private String cachedText = "N/A";

	public String format(double rawValue)
	{
		synchronized (this)
		{
			// Double.compare treats NaN as equal to NaN, so the initial NaN/"N/A" pair also serves
			// as a valid cache hit.
			if (Double.compare(rawValue, this.cachedAmount) == 0)
				return cachedText;
		}

		String displayText;
		if (Double.isNaN(rawValue))
			displayText = "N/A";
		else
		{
			NumberFormatCache cache = NumberFormatCache.getInstance();
			NumberFormat nf = cache.getFormat(this.currency);
			String fixedText;
			// A NumberFormat instance is not thread-safe, so access to the shared instance is
			// serialized.
			synchronized (nf)
			{
				try
				{
					fixedText = nf.format(rawValue);
				}
				catch (Throwable t)
				{
					// fall back to the rounded value if formatting fails
					fixedText = nf.format(Math.round(rawValue));
				}
			}
			cache.setFormat(this.currency, nf);
			displayText = addDisplaySpace(this.currency, fixedText);
		}

		synchronized (this)
		{
			cachedAmount = rawValue;
			cachedText = displayText;
		}

		return displayText;
	}

	@Override
	public String toString()
	{
		return format(this.amount);
	}
  
	public static CurrencyCode findCurrencyByText(String moneyAsText)
	{
		// Any text containing "$" is taken as USD before other symbols are checked.
		if (moneyAsText.contains("$"))
			return CurrencyCode.USD;

		// Matching follows enum order and uses symbols for the default locale; the first symbol
		// contained in the text wins.
		for (CurrencyCode code : CurrencyCode.values())
		{
			Currency jcurrency = toJavaCurrency(code);
			if (jcurrency == null) continue;
			if (moneyAsText.contains(jcurrency.getSymbol()))
				return code;
		}

		// CNH has no java.util.Currency in toJavaCurrency, so it is matched by its code text
		// instead.
		if (moneyAsText.contains(CurrencyCode.CNH.getCode()))
			return CurrencyCode.CNH;

		for (CurrencyCode code : CurrencyCode.values())
		{
			if (code.getCode().equals(moneyAsText))
				return code;
		}

		// Text that matches no symbol and no exact code gives null.
		return null;
	}

	public static double parseAmount(String moneyAsText)
	{
		CurrencyCode currency = findCurrencyByText(moneyAsText);

		// Only a single space directly before the first digit is removed.
		String patchedText = removeDisplaySpace(currency, moneyAsText);

		double amount = Double.NaN;
		NumberFormatCache cache = NumberFormatCache.getInstance();
		NumberFormat nf = cache.getFormat(currency);
		synchronized (nf)
		{
			try
			{
				Number parsedNumber = nf.parse(patchedText);
				// A parse failure or null result gives NaN rather than an exception.
				amount = (parsedNumber == null) ? Double.NaN : parsedNumber.doubleValue();
			}
			catch (Throwable t)
			{
				amount = Double.NaN;
			}
		}
		cache.setFormat(currency, nf);

		return amount;
	}

	private static String addDisplaySpace(CurrencyCode currency, String plainText)
	{
		String spacedText = plainText;

		try
		{
			if (currency == null || !currency.isSpacedDisplay()) return spacedText;
			if (plainText == null || plainText.length() <= 0)	return spacedText;

			// The space goes before the first digit, and only if something precedes it:
			// "€1,234.50" becomes "€ 1,234.50", while "12.00" stays unchanged.
			int byteIndex = -1;
			for (int i = 0; i < plainText.length(); i++)
			{
				char ch = plainText.charAt(i);
				if (!Character.isDigit(ch)) continue;
				byteIndex = i;
				break;
			}
			if (byteIndex > 0)
				spacedText = plainText.substring(0, byteIndex) + ' ' + plainText.substring(byteIndex);
		}
		catch (Throwable t)
		{
			CVS.util.ErrorReporter.report(t, Money.class, "Currency - patch representation for display: " + plainText);
		}

		return spacedText;
	}

	private static String removeDisplaySpace(CurrencyCode currency, String spacedText)
	{
		String plainText = spacedText;

		try
		{
			if (currency == null || !currency.isSpacedDisplay()) return plainText;
			if (spacedText == null || spacedText.length() <= 0)	return plainText;

			int byteIndex = -1;
			for (int i = 0; i < spacedText.length(); i++)
			{
				char ch = spacedText.charAt(i);
				if (!Character.isDigit(ch)) continue;
				byteIndex = i;
				break;
			}
			if (byteIndex > 0)
				if (spacedText.charAt(byteIndex - 1) == ' ')
					plainText = spacedText.substring(0, byteIndex - 1) + spacedText.substring(byteIndex);
		}
		catch (Throwable t)
		{
			CVS.util.ErrorReporter.report(t, Money.class, "Currency - patch representation for display: " + spacedText);
		}

		return plainText;
	}

	public static CurrencyCode fromJavaCurrency(Currency jcurrency)
	{
		for (CurrencyCode cc : CurrencyCode.values())
		{
			if (cc.code.equals(jcurrency.getCurrencyCode())) return cc;
		}
		return null;
	}

	public static Currency toJavaCurrency(CurrencyCode code)
	{
		// CNH always maps to null here, and a code that Currency.getInstance rejects also yields
		// null.
		if (code == CurrencyCode.CNH) return null;
		try
		{
			Currency jcurrency = Currency.getInstance(code.code);
			return jcurrency;
		}
		catch (Throwable t)
		{
			return null;
		}
	}
}
