/*
 * Models a contract built from a security plus month and year codes, and lazily caches its derived
 * text, hash, price record, time offset and expiry. Names come from the contract factory's
 * provider and drive equality as well as the shared caches, since currency overrides and price
 * records are keyed by getName(). A contract with no security falls back to defaults: USD at 1.0,
 * perpetual, not tradable and no time zone. The cached suffix and description are rebuilt once the
 * perpetual status no longer matches the cached suffix.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.CalendarClock;
import CVS.util.DateTime;

import java.io.Serializable;
import java.util.TimeZone;

public class Contract extends LifecycleObject implements Serializable
{
	/**
	 * Built with no security, so every accessor answers with its no-security fallback.
	 */
	public static final Contract DEFAULT = new Contract();

	protected Security instrument;
	protected FutureMonthCode priceInfo;
	protected YearCode pricingSpec;
	private String cachedName;
	private String cachedDisplay;
	private String cachedSuffix;
	private DateTime exchangeRef;
	private CharDoublePair priceRecord;
	/**
	 * Zero means not yet computed, so a name whose string hash is zero is rehashed on every call.
	 */
	private int cachedHash;

	protected Contract()
	{
		cachedHash = 0;
	}

	protected Contract(Security security)
	{
		this(security, null, null);
	}

	protected Contract(Security security, FutureMonthCode priceCode,
			YearCode yearCode)
	{
		this();

		instrument = security;
		priceInfo = priceCode;
		pricingSpec = yearCode;

		exchangeRef = null;
		// Clears all cached text and the hash, so they are derived from the new fields on first
		// use.
		resetCache();
	}

	public Security getInstrument()
	{
		return instrument;
	}

	public FutureMonthCode getPricing()
	{
		return priceInfo;
	}

	public YearCode getSettings()
	{
		return pricingSpec;
	}

	/** The month code, as getPricing. */
	public FutureMonthCode getMonthCode()
	{
		return priceInfo;
	}

	/** The year code, as getSettings. */
	public YearCode getYearCode()
	{
		return pricingSpec;
	}

	public AssetClass getExchange()
	{
		return null;
	}

	public void setCurrency(Money c)
	{
		// Storing null when the value matches the default lets getCurrency fall back to the
		// security's price instead of keeping a fixed override.
		if (getDefaultCurrency().equals(c))
			ObjectCache.getInstance().put(getName(), null);
		else
			ObjectCache.getInstance().put(getName(), new CacheEntry(c));
	}

	public Money getCurrency()
	{
		CacheEntry e = ObjectCache.getInstance().get(getName());
		if (e != null) return e.getValue();

		return getDefaultCurrency();
	}

	public Money getDefaultCurrency()
	{
		return (instrument != null ? instrument.getPrice()
				: new Money(CurrencyCode.USD, 1.0));
	}

	protected String buildName()
	{
		return ContractFactory.getInstance().getProvider().getDisplayName(this);
	}

	protected String buildDisplayName()
	{
		return ContractFactory.getInstance().getProvider().getSymbol(this);
	}

	protected String buildShortName()
	{
		return ContractFactory.getInstance().getProvider().getCodeOf(this);
	}

	protected String buildFullName()
	{
		return getName() + getSuffix();
	}

	@Override
	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		if (cachedName == null) cachedName = buildName();
		return cachedName;
	}

	public String getDisplayName()
	{
		return buildDisplayName();
	}

	public String getShortName()
	{
		return buildShortName();
	}

	public String getDescription()
	{
		// A cached description is kept only while the suffix it was built with still matches the
		// perpetual status; otherwise both are cleared and the recursive call rebuilds them.
		if (cachedDisplay == null)
		{
			cachedDisplay = buildFullName();
		}
		else
		{
			if (isPerpetual())
			{
				if (cachedSuffix == "")
				{
					clearCachedText();
					return getDescription();
				}
			}
			else
			{
				if (cachedSuffix != "")
				{
					clearCachedText();
					return getDescription();
				}
			}
		}

		return cachedDisplay;
	}

	public String getSuffix()
	{
		if (cachedSuffix == null)
		{
			// For example, a lifetime of 180000 gives the suffix " (D3)"; non-perpetual contracts
			// get an empty suffix.
			if (isPerpetual())
				cachedSuffix = " (D" + (getLifetime() / 60000L) + ")";
			else
				cachedSuffix = "";
		}
		else
		{
			if (isPerpetual())
			{
				if (cachedSuffix == "")
				{
					clearCachedText();
					return getSuffix();
				}
			}
			else
			{
				if (cachedSuffix != "")
				{
					clearCachedText();
					return getSuffix();
				}
			}
		}

		return cachedSuffix;
	}

	protected void clearCachedText()
	{
		cachedDisplay = null;
		cachedSuffix = null;
	}

	protected void resetCache()
	{
		cachedName = null;
		cachedDisplay = null;
		cachedSuffix = null;
		cachedHash = 0;
	}

	// Price symbol and tick size.

	public void setPriceValue(char code, double value)
	{
		// Writes into the record shared by all contracts of the same name, then pushes the pair
		// back to the security.
		loadPriceRecord();
		priceRecord.set(code, value);
		storePriceRecord(priceRecord);
	}

	private void loadPriceRecord()
	{
		if (priceRecord != null) return;

		// The record is shared through a cache keyed by the contract name.
		String key = getName();
		ValueCache2 c = ValueCache2.getInstance();

		// Locking the cache makes lookup and insert one step, so two contracts with the same name
		// never create separate records.
		synchronized (c)
		{
			priceRecord = c.get(key);
			if (priceRecord == null)
			{
				priceRecord = createPriceRecord();
				c.put(key, priceRecord);
			}
		}
	}

	protected CharDoublePair createPriceRecord()
	{
		Security forward = getInstrument();

		if (forward != null)
			return new CharDoublePair(forward.getRateCode(), forward.getRateValue());
		else
			return new CharDoublePair(' ', PriceCodec.getUnit(' '));
	}

	protected void storePriceRecord(CharDoublePair priceRecord)
	{
		Security forward = getInstrument();

		if (forward != null) forward.setRate(priceRecord.getSymbol(),
				priceRecord.getValue());
	}

	public char getPriceSymbol()
	{
		loadPriceRecord();
		return priceRecord.getSymbol();
	}

	public double getTickSize()
	{
		loadPriceRecord();
		return priceRecord.getValue();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;

		Contract contract = (Contract) o;
		// Equal contracts have equal names, so a hash mismatch rules out equality before the
		// string compare.
		if (contract.hashCode() != hashCode()) return false;
		if (contract.toString().equals(toString())) return true;

		return false;
	}

	@Override
	public int hashCode()
	{
		if (cachedHash == 0) cachedHash = toString().hashCode();
		return cachedHash;
	}

	// Get the contract time.

	public final long getNow()
	{
		return CalendarClock.getServerOffset();
	}

	private long lastUpdate = Long.MAX_VALUE;
	private long cachedTime = Long.MAX_VALUE;

	public final long getCachedTime()
	{
		// Long.MAX_VALUE marks the offset as not yet computed; it is fetched once and then kept.
		if (cachedTime == Long.MAX_VALUE) cachedTime = computeTime();
		return cachedTime;
	}

	protected long computeTime()
	{
		String key = getTimeZoneId();
		// No security means no time zone key, so the offset is taken as 0.
		if (key == null) return 0;

		AssetClass exchange = getExchange();
		return ExchangesData.getInstance().getOffset(key, exchange);
	}

	public TimeZone getTimeZone()
	{
		String key = getTimeZoneId();
		if (key == null) return null;

		AssetClass exchange = getExchange();
		return ExchangesData.getInstance().getTimeZone(key, exchange);
	}

	public final long getAge()
	{
		// The server offset minus the exchange offset computed for this contract's time zone.
		return getNow() - getCachedTime();
	}

	public long getElapsed()
	{
		long elapsed = getAge();
		return System.currentTimeMillis() - elapsed;
	}

	protected String getTimeZoneId()
	{
		return (instrument != null ? instrument.getShortCode() : null);
	}

	public int compareValues(double d1, double d2)
	{
		double ticksize = getTickSize();
		// A missing or zero tick size leaves no tolerance, so plain numeric ordering applies.
		if (Double.isNaN(ticksize) || Double.compare(ticksize, 0.0) == 0)
			return Double.compare(d1, d2);

		double v = d1 - d2;
		if (v > ticksize) return 1;
		if (v < -ticksize) return -1;
		// Values within one tick are compared by rounding to tick counts: with a tick of 0.25,
		// 10.1 and 10.0 both round to 40 and compare equal, while 10.2 rounds to 41 and compares
		// greater.
		long r1 = Math.round(d1 / ticksize);
		long r2 = Math.round(d2 / ticksize);
		if (r1 > r2) return 1;
		if (r1 < r2) return -1;
		return 0;
	}

	public boolean isSpecial()
	{
		return false;
	}

	public DateTime getTickTable()
	{
		// A null from the lookup is not cached, so the lookup is asked again on the next call.
		if (exchangeRef == null) exchangeRef = ContractLookup.getInstance().get(this);
		return exchangeRef;
	}

	/** Expiry in milliseconds, from getTickTable(); 0 when no expiry is known. */
	public long getExpiryTime()
	{
		DateTime expiry = getTickTable();
		return expiry != null ? expiry.getMillis() : 0;
	}

	public void setTickTable(DateTime t)
	{
		exchangeRef = t;
		// Also stored in the shared lookup, not only in this object.
		ContractLookup.getInstance().put(this, t);
	}

	public boolean isTradable()
	{
		return instrument != null ? instrument.isActive() : false;
	}

	public boolean isPerpetual()
	{
		// With no security the contract counts as perpetual, which gives it a suffix built from a
		// zero lifetime.
		return instrument != null ? instrument.isLive() : true;
	}

	public long getLifetime()
	{
		return instrument != null ? instrument.getTimestamp() : 0;
	}

	public QuoteMode getPolicy()
	{
		return instrument != null ? instrument.getTradeFeed() : QuoteMode.NONE;
	}

	public BookTypeSet getHolidays()
	{
		return instrument != null ? instrument.getSource() : null;
	}

	/**
	 * True when the instrument has no quote feed, so no bid/ask is served for the contract.
	 */
	public boolean isBidAskDisabled()
	{
		return instrument != null && instrument.getQuoteFeed() == QuoteMode.NONE;
	}

	// Nothing in this build sets it.
	private String tradeQuality;

	public String getTradeQuality()
	{
		return tradeQuality;
	}
}
