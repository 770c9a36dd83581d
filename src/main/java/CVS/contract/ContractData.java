/*
 * A concrete security record that is also Flagged; it is built from the full set of naming,
 * pricing-code, feed, trading-state, schedule and currency fields and passes them all unchanged to
 * Security.
 */
package CVS.contract;

import CVS.quotes.Adjustment;

public class ContractData extends Security implements Flagged
{

	ContractData(String root, String callName, String putName,
            String defaultName, String shortName, String exchange,
            String indexName, String futureName, String forwardName,
            char rateCode, char yieldCode, char legacyCode,
            double rateValue, double yieldValue, double legacyValue,
            QuoteMode ivmode, QuoteMode ovmode,
			long ordinal, boolean active, boolean hidden, BookTypeSet hours,
            byte minSize, String tzName, Money minValue, Money contractBond,
            long addedAt, String description, NamedCurrency currency,
            Adjustment multiMasterPublisher)
	{
		super(root, callName, putName, defaultName, shortName, exchange,
            indexName, futureName, forwardName,
            rateCode, yieldCode, legacyCode,
            rateValue, yieldValue, legacyValue,
            ivmode, ovmode, ordinal, active, hidden, hours,
            minSize, tzName, minValue, contractBond, addedAt,
            description, currency,
			multiMasterPublisher);
	}

	@Override
	public Object clone()
	{
		// Copies by calling the constructor with each getter's current value in parameter order,
		// so the copy is a new object rather than a field-by-field clone; adding a constructor
		// parameter means adding its getter at the same position here.
		return new ContractData(getSymbol(),
			getNameFor(OptionType.C), getNameFor(OptionType.P), getNameDefault(), getNameShort(),
			getExchangeCode(), getNameOfType((byte)1), getNameOfType((byte)2),
			getNameOfType((byte)0), getRateCode(), getYieldCode(), getSpreadCode(),
			getRateValue(), getYieldValue(), getSpreadValue(),
			getQuoteFeed(), getTradeFeed(),
			getTimestamp(), isActive(), isHalted(), getSource(),
			getPrecision(), getShortCode(), getPrice(),
			getFee(), getUpdateTime(), getNote(), getDetail(),
			getSchedule());
	}

}
