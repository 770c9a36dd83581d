package CVS.util.filter.common.values;

import CVS.contract.CurrencyCode;

/**
 * An amount in a currency, with the text form "amount CODE" (for example "12.5 USD").
 */
public class CurrencyAmount
{
	private final CurrencyCode currency;
	private final double amount;

	public CurrencyAmount(CurrencyCode currency, double amount)
	{
		this.currency = currency;
		this.amount = amount;
	}

	/**
	 * Parses the text form. Throws IllegalArgumentException when the amount or the currency code
	 * can not be read.
	 */
	public CurrencyAmount(String text)
	{
		if (text == null)
			throw new IllegalArgumentException("no currency amount");
		String[] parts = text.trim().split("\\s+");
		if (parts.length != 2)
			throw new IllegalArgumentException("not a currency amount: " + text);
		CurrencyCode code = CurrencyCode.findByCode(parts[1]);
		if (code == null)
			throw new IllegalArgumentException("unknown currency: " + parts[1]);
		this.amount = Double.parseDouble(parts[0]);
		this.currency = code;
	}

	public CurrencyCode getCurrency()
	{
		return currency;
	}

	public double getAmount()
	{
		return amount;
	}

	/**
	 * Amounts of one currency compare by value; amounts of different currencies compare by
	 * currency code.
	 */
	public int compare(CurrencyAmount other)
	{
		if (currency != other.currency)
		{
			String code = currency == null ? "" : currency.getCode();
			String otherCode = other.currency == null ? "" : other.currency.getCode();
			return code.compareTo(otherCode);
		}
		return Double.compare(amount, other.amount);
	}

	@Override
	public String toString()
	{
		return amount + " " + (currency == null ? "" : currency.getCode());
	}
}
