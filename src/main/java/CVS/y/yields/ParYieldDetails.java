package CVS.y.yields;

import CVS.contract.Money;
import CVS.contract.QuoteMode;
import CVS.contract.Security;

/**
 * Security for a par yield: the same symbol fills every code field, and one rate value fills all
 * three rate slots.
 */
public class ParYieldDetails extends Security
{
    /**
     * <p>Stores the security of the underlying bond.</p>
     */
    private Security underlyingYield;

    /**
     * Rank copied from YieldRegistry; ParYieldSearchField sorts on it in ascending order.
     */
    private int priority;

    private String country;

    /**
     * <p>Constructs an instance of ParYieldDetails
     * with the given properties.</p>
     */
    ParYieldDetails (String symbol, String contractName, String contractNameShort, String exchangeCode, char productCategory,
            double rateVal, byte precision, String shortCode, Money price, long time, String tname,
            Security underlyingYield, int priority, String country)
    {
        // The symbol is passed for every code argument, and the price object is used for both
        // price arguments.
        super (symbol, symbol, symbol, contractName, contractNameShort, exchangeCode, symbol, symbol, symbol, productCategory, productCategory,
                productCategory, rateVal, rateVal, rateVal,
                QuoteMode.REALTIME, QuoteMode.NONE, 0, false, false, null,
                precision, shortCode, price, price, time, tname, null, null);

        this.underlyingYield = underlyingYield;
        this.priority = priority;
        this.country = country;
    }

    @Override
    public Object clone ()
    {
        // Builds a new instance from the getters; the underlying security is the same reference,
        // not a copy.
        return new ParYieldDetails (getSymbol(), getNameDefault(), getNameShort(),
            getExchangeCode(), getRateCode(), getRateValue(), getPrecision(),
            getShortCode(), getPrice (), getUpdateTime(),
            getNote(), getUnderlyingYield(), getPriority(), getCountry());
    }

    /**
     * <p>Returns the security of the underlying bond.</p>
     *
     * @return The Security for the underlying bond.
     */
    public Security getUnderlyingYield ()
    {
        return this.underlyingYield;
    }
    
    /**
     * Return the rank for this yield.
     * 
     * @return The rank for this yield.
     */
    public int getPriority () {
        return priority;
    }
    
    /**
     * Return the country for this yield.
     * 
     * @return The country for this yield
     */
    public String getCountry () {
        return country;
    }
}
