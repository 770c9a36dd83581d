/*
 * Lists the supported currencies, each with its three-letter code text, a display name and a flag
 * that Money uses to decide whether to put a space between the symbol and the digits. A
 * NumberFormat is built lazily for each constant through CurrencyFormatFactory and then kept in
 * that constant, and the fraction digits are read from it. findByCode turns code text back into a
 * constant by scanning a cached copy of values().
 */
package CVS.contract;

import java.text.NumberFormat;

/** Supported currency codes with their display names. */
@SuppressWarnings("javadoc")
public enum CurrencyCode
{
	/**
	 * Only CNH and USD pass false for spacedDisplay, so Money's formatting leaves their symbol
	 * directly against the digits.
	 */
	AED("AED", "Emirati Dirham", true)
	, ARS("ARS", "Argentine Peso", true)
	, AUD("AUD", "Australian Dollar", true)
	, BRL("BRL", "Brazilian Real", true)
	, CAD("CAD", "Canadian Dollar", true)
	, CHF("CHF", "Swiss Franc", true)
	, CLP("CLP", "Chilean Peso", true)
	, CNH("CNH", "Chinese Renminbi Offshore", false)
	, CNY("CNY", "Chinese Renminbi", true)
	, COP("COP", "Colombian Peso", true)
	, CZK("CZK", "Czech Koruna", true)
	, DKK("DKK", "Danish Krone", true)
	, EUR("EUR", "Euro", true)
	, GBP("GBP", "British Pound", true)
	, HKD("HKD", "Hong Kong Dollar", true)
	, HUF("HUF", "Hungarian Forint", true)
	, IDR("IDR", "Indonesian Rupiah", true)
	, INR("INR", "Indian Rupee", true)
	, ILS("ILS", "Israeli Shekel", true)
	, JPY("JPY", "Japanese Yen", true)
	, KRW("KRW", "South Korean Won", true)
	, MXN("MXN", "Mexican Peso", true)
	, MYR("MYR", "Malaysian Ringgit", true)
	, NOK("NOK", "Norwegian Krone", true)
	, NZD("NZD", "New Zealand Dollar", true)
	, PEN("PEN", "Peruvian Sol", true)
	, PHP("PHP", "Philippine Peso", true)
	, PLN("PLN", "Polish Zloty", true)
	, RON("RON", "Romanian Leu", true)
	, RUB("RUB", "Russian Ruble", true)
	, SAR("SAR", "Saudi Riyal", true)
	, SDG("SDG", "Sudanese Pound", true)
	, SEK("SEK", "Swedish Krona", true)
	, SGD("SGD", "Singapore Dollar", true)
	, THB("THB", "Thailand Baht", true)
	, TRY("TRY", "Turkish Lira", true)
	, TWD("TWD", "New Taiwan Dollar", true)
	, UAH("UAH", "Ukrainian Hryvnia", true)
	, USD("USD", "US Dollar", false)
	, VND("VND", "Vietnamese Dong", true)
	, ZAR("ZAR", "South African Rand", true)
	;

	String code;
	private String displayName;
	boolean spacedDisplay;
	private NumberFormat numberFormat;

	CurrencyCode(String code, String displayName, boolean spacedDisplay)
	{
		this.code = code;
		this.displayName = displayName;
		this.spacedDisplay = spacedDisplay;
	}

	public String getCode() { return code; }

	public String getDisplayName() { return displayName; }

	public NumberFormat getNumberFormat()
	{
		// The first call builds the format and keeps it; later calls return the same instance.
		if (numberFormat == null)
			numberFormat = CurrencyFormatFactory.getInstance().createFormat(this);
		return numberFormat;
	}
	
	public boolean isSpacedDisplay() { return this.spacedDisplay; }

	public int getFractionDigits()
	{
		NumberFormat nf = getNumberFormat();
		// If the factory gives no format, 4 fraction digits is the fallback.
		if (nf == null) return 4;
		return nf.getMaximumFractionDigits();
	}

	@Override
	public String toString()
	{
		// For example, USD prints as "US Dollar (USD)".
		return displayName + " (" + code + ")";
	}

	/**
	 * values() returns a new array on every call, so one copy is kept for lookups; matching uses
	 * exact, case-sensitive equals, and an unknown or null code returns null.
	 */
	private static CurrencyCode[] allValues;
	public static CurrencyCode findByCode(String currencyCode)
	{
		if (allValues == null)
			allValues = values();
		for (int i = 0; i < allValues.length; i++)
			if (allValues[i].getCode().equals(currencyCode))
				return allValues[i];
		return null;
	}
}
