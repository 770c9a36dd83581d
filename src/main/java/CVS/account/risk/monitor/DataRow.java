/*
 * Wraps one account's risk data for display, answers cell lookups by column name and converts
 * monetary values into the row's currency. getValue dispatches on the column kind reported by
 * AccountColumnModel to the typed getters. resolveMonetary maps built-in names to AccountRiskData
 * getters, worst-loss and deviation columns to the attached ArmDataCache, and anything else to a
 * custom formula. Formula results are computed on first request and kept in a lazily created
 * ValueCache keyed by column name until clearCache empties it. After release the account and
 * definitions are null, so every lookup returns null.
 */
package CVS.account.risk.monitor;

class DataRow extends CVS.LifecycleObject {

    //region private fields 
    private ValueCache valueCache;
    private AccountRiskData account;
    private AccountColumnModel definitions;
    /**
     * Supplies the worst-loss total and per-offset buckets; only set through setWorstLossCalc, and
     * null means no worst-loss or deviation values.
     */
    private ArmDataCache worstLossCalc;
    /**
     * Target currency for getMonetaryValue; null leaves values in the currency they were resolved
     * in.
     */
    private CVS.contract.CurrencyCode currency;
    //endregion
        
    public DataRow(AccountRiskData account, CVS.contract.CurrencyCode currency, AccountColumnModel definitions)
    {
        this.account = account;
        this.currency = currency;
        this.definitions = definitions;
    }

    /**
     * Shares account, currency and definitions with other; the worst-loss calculator and formula
     * cache are not carried over and start null.
     */
    public DataRow(DataRow other)
    {
        this.account = other.account;
        this.currency = other.currency;
        this.definitions = other.definitions;
    }

    @Override
    public void release()
    {
        if (isReleased2()) {
            return;
        }

        if (valueCache != null)
        {
            valueCache.release();
            valueCache = null;
        }
        this.account = null;
        this.definitions = null;
        this.worstLossCalc = null;
        super.release();
    }

    @Override
	public String toString()
	{
        // Yields an empty string when the row has no account or the account has no description.
        CVS.orderentry2.AccountDescription d = account == null ? null : account.getAccount();
		return (d == null) ? "" : d.toString();
	}

    public AccountColumnModel getDefinitions()		{			return definitions;		}
    public AccountRiskData getAccount()	{			return account;		}
    public CVS.contract.CurrencyCode getCurrency()			{			return currency;		}

    public MonetaryValue getMonetaryValue(String column)
    {
        MonetaryValue v = null;

        try
        {
            v = resolveMonetary(column);
            // Conversion happens only when the row has a currency and it differs from the value's.
            // A new MonetaryValue is built instead of modifying the resolved one: for example, a
            // resolved 100 in another currency becomes convertAmount's result in the row currency.
            // On an error, whatever v held at that point is returned, either null or the
            // unconverted value.
            if (v != null && currency != null && v.getCurrency() != currency)
            {
                double val = CVS.contract.Currencies.convertAmount(v.getCurrency(), v.getAmount(), currency);
                v = new MonetaryValue();
                v.set(currency, val);
            }
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "ARM - return the monetary value");
        }

        return v;
    }

    /**
     * Column names are compared with ==, so a match needs the identical String instance, such as
     * the same literal. Built-in account columns are tried first, then worst loss, deviation
     * columns and finally custom formulas. Only the built-in ones work without definitions.
     */
    private MonetaryValue resolveMonetary(String column)
    {
        AccountRiskData a = account;
		if (a == null) return null;

		if (column == "GrossFuturesProfitLoss") return a.getGrossFuturesProfitLoss();
		if (column == "InitialMargin") return a.getInitialMargin();
		if (column == "InitialMarginInclOrders") return a.getInitialMarginInclOrders();
		if (column == "IntradayCashInOut") return a.getIntradayCashInOut();
		if (column == "IntradayCommissionsApplied") return a.getIntradayCommissionsApplied();
		if (column == "IntradayFeesApplied") return a.getIntradayFeesApplied();
		if (column == "LongOptionValue") return a.getLongOptionValue();
		if (column == "LongOptionPremium") return a.getLongOptionPremium();
		if (column == "MaintenanceMargin") return a.getMaintenanceMargin();
		if (column == "MaintenanceMarginInclOrders") return a.getMaintenanceMarginInclOrders();
		if (column == "NetLiquidationValue") return a.getNetLiquidationValue();
		if (column == "NetOptionValue") return a.getNetOptionValue();
		if (column == "NetOptionPremium") return a.getNetOptionPremium();
		if (column == "OpenTradeEquity") return a.getOpenTradeEquity();
		if (column == "PurchasingPower") return a.getPurchasingPower();
		if (column == "SecuritiesOnDeposit") return a.getSecuritiesOnDeposit();
		if (column == "ShortOptionValue") return a.getShortOptionValue();
		if (column == "ShortOptionPremium") return a.getShortOptionPremium();
		if (column == "StartOfDayAccountBalance") return a.getStartOfDayAccountBalance();
		if (column == "StartOfDayTotalOpenTradeEquity") return a.getStartOfDayTotalOpenTradeEquity();
		if (column == "TotalAccountEquity") return a.getTotalAccountEquity();
				
        if (column == "MTMEndingAccountBalance") return a.getMTMEndingAccountBalance();
        if (column == "MTMTotalAccountEquity") return a.getMTMTotalAccountEquity();
        if (column == "MTMTotalOpenTradeEquity") return a.getMTMTotalOpenTradeEquity();

        if (column == "StartOfDayNetLiquidation") return a.getStartOfDayNetLiquidation();
        if (column == "CurrentAccountBalance") return a.getCurrentAccountBalance();
        if (column == "MarginCredit") return a.getMarginCredit();
        if (column == "InitialMarginNominal") return a.getInitialMarginNominal();
        if (column == "MaintenanceMarginNominal") return a.getMaintenanceMarginNominal();
        if (column == "MarginCallValue") return a.getMarginCallValue();
        if (column == "EquitiesMarketValue") return a.getEquitiesMarketValue();
        if (column == "EquitiesPurchase") return a.getEquitiesPurchase();
        if (column == "EquitiesSale") return a.getEquitiesSale();
		if (column == "EquitiesPurchaseSale") return a.getEquitiesPurchaseSale();
        if (column == "StartOfDayInitialMargin") return a.getStartOfDayInitialMargin();
        if (column == "StartOfDayMaintenanceMargin") return a.getStartOfDayMaintenanceMargin();

        if (column == "PotentialOptionPremiumPurchase") return a.getPotentialOptionPremiumPurchase();
        if (column == "PotentialEquityPurchase") return a.getPotentialEquityPurchase();
        if (column == "EquitiesPurchasingPower") return a.getEquitiesPurchasingPower();
        if (column == "PendingCash") return a.getPendingCash();

		// From here on the column model is needed; without it worst-loss, deviation and formula
		// columns all resolve to null.
		AccountColumnModel d = definitions;
		if (d == null) return null;

		if (column == "WorstLoss")
		{
			if (worstLossCalc != null)
			{
                MonetaryValue v = worstLossCalc.getTotal();
				// A total of exactly 0.0 is replaced by a freshly constructed, unset
				// MonetaryValue. Any other total, such as -1500.0, is returned as the calculator's
				// own object.
				if (v != null && Double.compare(v.getAmount(), 0) == 0) v = new MonetaryValue();
				return v;
			}
			return null;
		}

		// A deviation column maps to the calculator's bucket for its TickOffset. The result is
		// null when no calculator is attached or the model gives no offset.
		if (d.isDeviationColumn(column))
		{
			MonetaryValue v = null;

			if (worstLossCalc != null)
			{
				CVS.volatility.TickOffset offset = d.getDeviationType(column);
				if (offset != null) v = worstLossCalc.getBucket(offset);
			}
			return v;
		}

		// custom column
		return getFormulaMonetary(column);
	}

    /**
     * Only two integer columns are built in; any other column the model marks as numerical is
     * computed from its formula.
     */
    public IntegerValue getNumericalValue(String column)
    {
        AccountRiskData a = account;
		if (a == null) return null;

		if (column == "NoOfFills") return a.getNoOfFills();
		if (column == "MarginCallAging") return a.getMarginCallAging();

        // custom column
        if (definitions.isNumericalColumn(column)) return getFormulaNumerical(column);

        return null;
    }

    /**
     * Three percentage columns are built in; other percentage columns come from formulas.
     */
    public Percentage getPercentageValue(String column)
    {
        AccountRiskData a = account;
		if (a == null) return null;

		if (column == "Eligibility Level") return a.getEligibilityLevel();
		if (column == "Eligibility Level Incl Orders") return a.getEligibilityLevelInclOrders();
		if (column == "Eligibility Level Nominal") return a.getEligibilityLevelNominal();

        // custom column
        if (definitions.isPercentageColumn(column)) return getFormulaPercentage(column);

        return null;
    }

    /**
     * The order of checks decides the result. The five identity columns come first, then the
     * model's kind tests in the order numerical, percentage, monetary, deviation, and last the
     * worst-loss name; anything unmatched gives null.
     */
    public Object getValue(String column)
    {
        AccountColumnModel d = definitions;
		if (d == null) return null;

		if (column == "Account" ||
			column == "Account Name" ||
			column == "FirmCode" ||
			column == "OfficeCode" ||
			column == "SalesCode")
		{
            AccountRiskData a = account;
			if (a == null) return null;

			// In account-number mode the AccountDescription object itself is the cell value;
			// otherwise only its id is.
			if (column == "Account")
				return d.isAccountNumberMode() ?
					(Object)a.getAccount() :
					(Object)a.getAccount().getId();

			if (column == "Account Name")
				return a.getAccount().getName();

			if (column == "FirmCode")
			{
				String fc = a.getAccount().getFirmCode();
				// A null or empty code is returned as a single space, so these three columns never
				// yield null or "" for a present account.
				if (fc == null || fc.length() == 0) fc = " ";
				return fc;
			}

			if (column == "OfficeCode")
			{
				String oc = a.getAccount().getOfficeCode();
				if (oc == null || oc.length() == 0) oc = " ";
				return oc;
			}

			if (column == "SalesCode")
			{
				String sc = a.getAccount().getSalesCode();
				if (sc == null || sc.length() == 0) sc = " ";
				return sc;
			}
		}
		
		if (d.isNumericalColumn(column)) return getNumericalValue(column);
		if (d.isPercentageColumn(column)) return getPercentageValue(column);
		if (d.isMonetaryColumn(column)) return getMonetaryValue(column);
		if (d.isDeviationColumn(column)) return getMonetaryValue(column);
		if (column == "WorstLoss") return getMonetaryValue(column);

		return null;
	}

    private IntegerValue getFormulaNumerical(String column)
    {
        AccountColumnModel adef = definitions;
        return (adef == null || column == null) ? null :
            evaluateNumerical(adef.getColumnSetting(column));
    }

    /**
     * On a cache miss, each variable named in the formula is resolved through getFormulaVariable
     * and bound. Variables that resolve to null are not set by this call. Any exception is
     * reported and returns null without caching.
     */
    private IntegerValue evaluateNumerical(CustomColumn cdef)
    {
        if (cdef == null) return null;
        try
        {
            // A column of another type returns null before the cache is created or consulted.
            if (cdef.getType() != ColumnType.NUMERICAL) return null; // assert

            if (valueCache == null) valueCache = new ValueCache(this);
            IntegerValue v = valueCache.getNumerical(cdef.getName());
            if (v == null)
            {
                CVS.G.expression.Expression2 evl = cdef.getFormula();

                java.util.Enumeration names = evl.getNames();
				while(names.hasMoreElements())
                {
					String col = (String)names.nextElement();

                    java.lang.Double val = getFormulaVariable(col);
					if (val != null) evl.setVariableValue(col, val.doubleValue());
                }

                // NaN or a result equal to -2147483648 gives an empty IntegerValue. Any other
                // result is rounded with Math.round, for example 2.5 to 3 and -2.5 to -2.
                if (Double.isNaN(evl.evaluate()) || evl.evaluate() == -2.147483648E09)
                    v = new IntegerValue();
                else {
                    int i = (int) Math.round(evl.evaluate());
                    v = new IntegerValue(i);
                }
                // Empty results are cached too, so a NaN formula is not re-evaluated until
                // clearCache runs.
                valueCache.putNumerical(cdef.getName(), v);
            }
            return v;
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "Get custom formula numerical value");
            return null;
        }
    }

    private Percentage getFormulaPercentage(String column)
    {
        AccountColumnModel adef = definitions;
		return (adef == null || column == null) ? null : 
					evaluatePercentage(adef.getColumnSetting(column));
    }

    /**
     * Same cache-then-evaluate flow as the numerical case, but the raw double, NaN included, is
     * wrapped in a Percentage without rounding or filtering.
     */
    private Percentage evaluatePercentage(CustomColumn cdef)
    {
        if (cdef == null) return null;

        try
        {

			if (cdef.getType() != ColumnType.PERCENTAGE) return null; // assert

            if (valueCache == null) valueCache = new ValueCache(this);

            Percentage v = valueCache.getPercentage(cdef.getName());
            if (v == null)
            {
				CVS.G.expression.Expression2 evl = cdef.getFormula();

                java.util.Enumeration names = evl.getNames();
                while (names.hasMoreElements())
                {
					String name = (String)names.nextElement();
					java.lang.Double val = getFormulaVariable(name);
					if (val != null) evl.setVariableValue(name, val.doubleValue());
                }

                double d = evl.evaluate();
				v = new Percentage(d);

				valueCache.putPercentage(cdef.getName(), v);
            }
			return v;
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "Get custom formula percentage value");
            return null;
        }
    }

    private MonetaryValue getFormulaMonetary(String column)
    {
        AccountColumnModel adef = definitions;
		return (adef == null || column == null) ? null : 
					evaluateMonetary(adef.getColumnSetting(column));
    }

    /**
     * Unlike the other formula kinds, variables resolve only as monetary columns, through
     * resolveMonetary, using raw amounts with no currency conversion. The result takes the
     * currency of the last variable that resolved, or null if none did. For A + B with A = 10 and
     * B = 5 in different currencies, the result is 15 in B's currency when B is enumerated last.
     */
    private MonetaryValue evaluateMonetary(CustomColumn cdef)
    {
        AccountColumnModel adef = definitions;
        if (adef == null || cdef == null) return null;

        try
        {
            if (cdef.getType() != ColumnType.MONETARY) return null; // assert

            if (valueCache == null) valueCache = new ValueCache(this);

            String columnName = cdef.getName();
            MonetaryValue v = valueCache.getMonetary(columnName);
            if (v == null)
            {
				CVS.G.expression.Expression2 evl = cdef.getFormula();

                CVS.contract.CurrencyCode mcc = null;

				java.util.Enumeration names = evl.getNames();
				while (names.hasMoreElements())
				{
					String name = (String)names.nextElement();

                    // Formula variable names are translated through the column model first; a
                    // target that is itself a custom column recurses into another formula
                    // evaluation.
                    String target = adef.findColumnIdentifier(name);

                    MonetaryValue val = resolveMonetary(target);
					if (val != null) 
					{
						evl.setVariableValue(name, val.getAmount());
						mcc = val.getCurrency();
					}
				}

				double d = evl.evaluate();
				v = new MonetaryValue();
				v.set(mcc, d);

				valueCache.putMonetary(columnName, v);
            }
			return v;
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "Get custom formula monetary value");
            return null;
        }
    }

    /**
     * Turns a formula variable into a double according to the kind of column it names. Percentages
     * pass through, and monetary amounts come from resolveMonetary without conversion. A null
     * value from a getter raises an exception, which is reported and yields null, leaving that
     * variable unbound.
     */
    private Double getFormulaVariable(String name)
    {
        AccountColumnModel adef  = definitions;
        if (adef == null || name == null) return null;

        try
        {

            String target = adef.findColumnIdentifier(name);
            if (target == null || adef == null) return null;

            if (adef.isNumericalColumn(target))
            {
                // An integer value of Integer.MIN_VALUE is handed to formulas as NaN; any other
                // integer is widened to double.
                if (getNumericalValue(target).getValue() == Integer.MIN_VALUE)
                {
                    return Double.NaN;
                } else {
                    return (double) getNumericalValue(target).getValue();
                }
            }
            if (adef.isPercentageColumn(target)) return getPercentageValue(target).getValue();
            if (adef.isMonetaryColumn(target)) return resolveMonetary(target).getAmount();

            return null;
        }
        catch (Throwable e)
        {
            CVS.util.ErrorReporter.report(e, this.getClass(), "Get formula variable value.");
            return null;
        }
    }

    /**
     * Entries keep their keys but lose their values, so the next lookup of each formula column
     * re-evaluates it. Worst-loss data is held elsewhere and is unaffected.
     */
    public void clearCache()
    {
        if (valueCache != null) valueCache.clear();
    }

    /**
     * Called for queued rows by ArmRecalcQueue; does nothing until a calculator has been attached.
     */
    public void resetWorstLoss()
    {
        if (worstLossCalc != null) worstLossCalc.refresh();
    }

	/**
	 * False when no calculator is attached; otherwise the calculator reports whether it holds
	 * data.
	 */
	public boolean hasWorstLoss()
    {
		if (worstLossCalc == null) return false;
		return worstLossCalc.hasData();
    }

    public void setWorstLossCalc(ArmDataCache calc)
    {
        worstLossCalc = calc;
    }
}
