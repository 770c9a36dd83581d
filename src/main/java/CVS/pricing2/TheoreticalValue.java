/*
 * Computes delta and gamma for a contract and keeps the result for one second before recomputing.
 * An option is priced directly: its own price and its underlying's price give a volatility through
 * OptionGreeks.calculateFairValue, or, when that yields NaN, a volatility interpolated from other
 * options on the same underlying, and the greeks follow from it. A formula, or a strategy through
 * the contract its primary formula resolves to, is valued by computing each leg recursively and
 * evaluating the formula twice, once with leg deltas as slot weights and once with leg gammas.
 * Computed results are also recorded in the GreeksTooltip returned by getCache, and failures are
 * reported to ErrorReporter and surface as NaN.
 */
package CVS.pricing2;

import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.G.greeks.ModelFactory;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.OptionValuator;
import CVS.G.greeks.PricingModel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.LegSlot;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;

/**
 * Helper class that calculates the theoretical value for a contract.
 */
public class TheoreticalValue extends QuoteProviderComputer 
{
    private Contract contract;
    /**
     * Kept as the caller's instance rather than copied, so a later setPriceSource affects the next
     * computation; release() sets it to null, after which computeValue returns null.
     */
    private PricingSettings settings;
    /**
     * Receives each computed pair together with what it was derived from; owned here and released
     * in release().
     */
    private GreeksTooltip cache;
    /**
     * Shared by delta() and gamma(); null means the contract could not be computed, which both
     * getters report as NaN.
     */
    private ValuePair cachedValue;
    /**
     * Starts at zero, so the first call to either getter always computes.
     */
    private long lastComputedTime;
    
    public TheoreticalValue(Contract contract, PricingSettings settings)
    {
        super(settings);
        
        this.contract = contract;
        this.settings = settings;
        
        this.cache = new GreeksTooltip();
    }
    
    public void release()
    {
        // Returns early on a second call so the cache is not released twice.
        if (isReleased2()) {
            return;
        }

        this.cache.release();
        this.settings = null;
        this.contract = null;
        
        super.release();
    }
    
    /**
     * Returns the delta value.
     * 
     * @return the delta value.
     */
    public double delta() 
    {
        // Recomputes only when more than 1000 ms have passed since the last computation, by either
        // getter; a delta() call at 5000 ms followed by gamma() at 5800 ms reads both values from
        // one computation.
        long now = System.currentTimeMillis();
        if (now - this.lastComputedTime > 1000) {
            if (canCompute(this.contract)) {
                this.cachedValue = computeValue(this.contract);
            } 
            else {
                this.cachedValue = null;
            }
            this.lastComputedTime = now;
        }
        
        double value = Double.NaN;
        if (this.cachedValue != null) {
            // The first element holds delta, as built in computeValue.
            value = this.cachedValue.getFirst();
        }
        return value;
    }
    
    /**
     * Returns the gamma value.
     * 
     * @return the gamma value.
     */
    public double gamma()
    {
        long now = System.currentTimeMillis();
        // Shares lastComputedTime with delta(), so whichever getter runs first after the window
        // expires refreshes the pair for both.
        if (now - this.lastComputedTime > 1000) {
            if (canCompute(this.contract)) {
                this.cachedValue = computeValue(this.contract);
            } 
            else {
                this.cachedValue = null;
            }
            
            this.lastComputedTime = now;
        }

        double value = Double.NaN;
        if (this.cachedValue != null) {
            // The second element holds gamma.
            value = this.cachedValue.getSecond();
        }
        return value;
    }
    
    /*
     * Check if the instrument can be computed.
     */
    private boolean canCompute(Contract instrument) 
    {
        // Only direct legs are inspected: a strategy or formula qualifies when at least one leg is
        // an option, a plain option qualifies, and anything else, or any exception, yields false.
        try {
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isStrategy(instrument)) {
                Strategy strategy = factory.asStrategy(instrument);
                ObjectListView legs = strategy.getLegs();

                for (int i = 0; i < legs.size(); i++) {
                    Contract leg = (Contract) legs.get(i);
                    if (factory.isOption(leg)) {
                        return true;
                    }
                }
                // A strategy with no legs, or with no option among its legs, cannot be computed.
                return false;
            }
            
            if (factory.isFormula(instrument)) {
                FormulaInstrument formula = factory.asFormula(instrument);
                ObjectListView legs = formula.getOrderedLegs();
                for (int i = 0; i < legs.size(); i++) {
                    Contract leg = (Contract) legs.get(i);
                    if (factory.isOption(leg)) {
                        return true;
                    }
                }
                return false;
            }
            
            if (factory.isOption(instrument)) {
                return true;
            }
            
            return false;
        } 
        catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(), "Theoretical Computer - check if the value can be computed for " + instrument);
            return false;
        }
    }
    
    /*
     * Return the delta/gamma value in a pair object.
     */
    private ValuePair computeValue(Contract instrument)
    {
        // Settings are null only after release(), so a released object computes nothing.
        if (this.settings == null) {
            return null;
        }
        
        try {
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isStrategy(instrument)) {
                ValuePair value = null;
                
                Strategy strategy = factory.asStrategy(instrument);
                // A missing primary formula, or a symbol that finds no formula contract, leaves
                // value null and nothing is added to the cache.
                ResolvedExpression expression = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getPrimaryFormula(strategy);
                if (expression != null) {
                    String symbol = expression.resolve(strategy);
                    
                    FormulaInstrument formula = (FormulaInstrument) ContractFactory.getInstance().findContract(symbol);
                    if (formula != null) {
                        // compute leg values
                        ObjectListView legs = formula.loadPriceRecord();
                        
                        // Holds one pair per slot at the same index, so the weight loops below can
                        // match each slot to its leg's values.
                        ObjectList legValues = new ObjectList(legs.size());
                        for (int i = 0; i < legs.size(); i++) {
                            // Recurses into the leg's security, so a leg that is itself an option,
                            // formula or strategy is valued by the matching branch.
                            ValuePair leg = computeValue(((LegSlot) legs.get(i)).getSecurity());
                            if (leg == null) {
                                // An uncomputable leg gets a default-constructed ValuePair, which
                                // keeps the indices aligned and still lets the formula be
                                // evaluated.
                                leg = new ValuePair();
                            }
                            legValues.add(leg);
                        }
                        
                        // compute first value.
                        for (int i = 0; i < legs.size(); i++) {
                            ((LegSlot) legs.get(i)).setWeight(((ValuePair) legValues.get(i)).getFirst());
                        }
                        // Evaluated while each slot's weight holds its leg's delta.
                        double delta = formula.evaluate(legs);
                        
                        // compute second value.
                        for (int i = 0; i < legs.size(); i++) {
                            ((LegSlot) legs.get(i)).setWeight(((ValuePair) legValues.get(i)).getSecond());
                        }
                        // The weights were overwritten with leg gammas just before this call, so
                        // the set-then-evaluate order of the two passes must be kept.
                        double gamma = formula.evaluate(legs);
                        
                        legValues.release();
                        // Hands back the slots loaded by loadPriceRecord once both evaluations are
                        // done.
                        formula.unlockLegs(legs);
                        
                        value = new ValuePair(delta, gamma);
                        // Recorded under the strategy together with its resolved formula; the
                        // plain formula branch passes null for the strategy.
                        this.cache.addFormula(strategy, formula, value);
                    }
                }
                return value;
            }
            
            if (factory.isFormula(instrument)) {
                ValuePair value = null;

                FormulaInstrument formula = factory.asFormula(instrument);
                // Same two-pass leg weighting as the strategy branch, without the primary-formula
                // lookup.
                if (formula != null) {
                    // compute leg values
                    ObjectListView legs = formula.loadPriceRecord();
                    
                    ObjectList legValues = new ObjectList(legs.size());
                    for (int i = 0; i < legs.size(); i++) {
                        ValuePair leg = computeValue(((LegSlot) legs.get(i)).getSecurity());
                        if (leg == null) {
                            leg = new ValuePair();
                        }
                        legValues.add(leg);
                    }
                    
                    // compute first value.
                    for (int i = 0; i < legs.size(); i++) {
                        ((LegSlot) legs.get(i)).setWeight(((ValuePair) legValues.get(i)).getFirst());
                    }
                    double delta = formula.evaluate(legs);
                    
                    // compute second value.
                    for (int i = 0; i < legs.size(); i++) {
                        ((LegSlot) legs.get(i)).setWeight(((ValuePair) legValues.get(i)).getSecond());
                    }
                    double gamma = formula.evaluate(legs);
                    
                    legValues.release();
                    formula.unlockLegs(legs);
                    
                    value = new ValuePair(delta, gamma);
                    this.cache.addFormula(null, formula, value);
                }
                return value;
            }
            
            if (factory.isOption(instrument)) {
                ValuePair value = null;
                
                ContractDetails option = factory.asOption(instrument);
                
                // Both quotes are required; if either is null the branch returns null without
                // adding anything to the cache.
                QuoteModel optionQuote = getQuote(instrument, BidAskMode.NO_BID_ASK);
                QuoteModel underlyingQuote = getQuote(option.getUnderlying(), BidAskMode.NO_BID_ASK);
             
                if (optionQuote != null && underlyingQuote != null) {
                    // Created for this computation only and disposed once delta and gamma have
                    // been read.
                    OptionGreeks greeks = new OptionGreeks("RFQ");
                    
                    PricingModel model = ModelFactory.getInstance().createModel(option);
                    greeks.setModel(model);
                    
                    // True for a put, false for any other option type.
                    boolean putCall = (option.getOptionType() == OptionType.PUT);
                    
                    // The value from OptionValuator.priceOption is passed as the strike argument
                    // to the greeks calculations.
                    double strike = OptionValuator.priceOption(option);
                    
                    // While the quote is trading the "ps" and "ls" values are used; otherwise both
                    // prices come from "st", so they are equal.
                    double optionST = (optionQuote.isTrading() ? optionQuote.getValueFor("ps") : optionQuote.getValueFor("st"));
                    double optionLS = (optionQuote.isTrading() ? optionQuote.getValueFor("ls") : optionQuote.getValueFor("st"));
                    // A last value the quote does not accept as a number falls back to the other
                    // price.
                    if (!optionQuote.isNumber(optionLS)) {
                        optionLS = optionST;
                    }
                    // Any source other than USE_LAST_TRADE, including null, selects the ST price.
                    double optionVP = (this.settings.getPriceSource() == PriceSource.USE_LAST_TRADE ? optionLS : optionST); 

                    double underlyingST = (underlyingQuote.isTrading() ? underlyingQuote.getValueFor("ps") : underlyingQuote.getValueFor("st"));
                    double underlyingLS = (underlyingQuote.isTrading() ? underlyingQuote.getValueFor("ls") : underlyingQuote.getValueFor("st"));
                    if (!underlyingQuote.isNumber(underlyingLS)) {
                        underlyingLS = underlyingST;
                    }
                    double underlyingVP = (this.settings.getPriceSource() == PriceSource.USE_LAST_TRADE ? underlyingLS : underlyingST); 
                   
                    char underlyingPFI = PriceConverter.getPriceFormatChar(optionQuote.getUnderlying());
                    char spreadPFI = option.getCode();
                    // Days to expiry are measured now, and the rate is looked up by the
                    // instrument's currency code and the option's expiry.
                    double dte = optionQuote.getSeries().daysToExpiryNow();
                    double roi = ServiceLocator.getInstance().getContractsHandler().getChainHandler()
                                                    .getRateSource()
                                                    .getRate(instrument.getCurrency().getCurrency().getCode(), optionQuote.getExpiry());
                  
                    double volatility = Double.NaN;
                    // The value calculateFairValue returns from the option and underlying prices
                    // is used as the volatility; it stays NaN when either price is NaN.
                    if (!Double.isNaN(optionVP) && !Double.isNaN(underlyingVP)) {
                        volatility = greeks.calculateFairValue(putCall, strike, optionVP, underlyingVP, underlyingPFI, spreadPFI, dte, roi);
                    }

                    if (Double.isNaN(volatility)) {
                        // When no volatility can be derived from the option's own price, one is
                        // interpolated from neighbouring options; this may still be NaN.
                        volatility = extrapolateVolatility(greeks, option, putCall, underlyingVP, underlyingPFI, spreadPFI, dte, roi);

                        DebugLogger.flushLog();
                        DebugLogger.archiveLog("==============================================");
                        DebugLogger.archiveLog("RFQ Contract: " + instrument);
                        DebugLogger.archiveLog("extrapolated: " + volatility);
                        DebugLogger.archiveLog("==============================================");
                    }
                    
                    // The greeks always use the underlying's LS price here, whatever the price
                    // source setting.
                    greeks.updateGreeks(putCall, strike, volatility, underlyingLS, underlyingPFI, spreadPFI, dte, roi);
                    
                    double delta = greeks.getDelta();
                    double gamma = greeks.getGamma();
                    
                    greeks.dispose();
                    
                    value = new ValuePair(delta, gamma);
                    // Recorded even when the volatility or the greeks are NaN.
                    this.cache.addVolatility(option, volatility, value);
                    
                    // A NaN result writes every input to the debug log so the failing case can be
                    // traced.
                    if (Double.isNaN(delta) || Double.isNaN(gamma)) {
                        DebugLogger.flushLog();
                        DebugLogger.archiveLog("==============================================");
                        DebugLogger.archiveLog("RFQ Contract: " + instrument);
                        DebugLogger.archiveLog("underlying  : " + option.getUnderlying());
                        DebugLogger.archiveLog("put / call  : " + putCall);
                        DebugLogger.archiveLog("strike      : " + strike);
                        DebugLogger.archiveLog("optST       : " + optionST);
                        DebugLogger.archiveLog("optLS       : " + optionLS);
                        DebugLogger.archiveLog("optVP       : " + optionVP);
                        DebugLogger.archiveLog("undST       : " + underlyingST);
                        DebugLogger.archiveLog("undLS       : " + underlyingLS);
                        DebugLogger.archiveLog("undVP       : " + underlyingVP);
                        DebugLogger.archiveLog("OPFI        : " + underlyingPFI);
                        DebugLogger.archiveLog("SPFI        : " + spreadPFI);
                        DebugLogger.archiveLog("dte         : " + dte);
                        DebugLogger.archiveLog("roi         : " + roi);
                        DebugLogger.archiveLog("model       : " + model);
                        DebugLogger.archiveLog("volatility  : " + volatility);
                        DebugLogger.archiveLog("delta       : " + delta);
                        DebugLogger.archiveLog("gamma       : " + gamma);
                        DebugLogger.archiveLog("==============================================");
                    }
                }
                return value;
            }
            
            // A contract of any other type records a null pair and returns null, which a formula
            // parent replaces with a default pair.
            ValuePair value = null;
            
            this.cache.addLeg(instrument, value);
            
            return value;
        }
        catch (Throwable exception) {
            // Any exception is reported and yields null, which the getters turn into NaN.
            ErrorReporter.report(exception, getClass(), "Theoretical Computer - compute theoretical value for " + instrument);
        }
        
        return null;
    }
    
    /**
     * Collects options on the same underlying with the same option type, instrument, pricing month
     * and settings year, split into those with earlier and later timestamps than the target; equal
     * timestamps, including the target itself, are left out. Each side is sorted by time, up to
     * two nearest options with a usable volatility are taken from each side, and a volatility for
     * the target is interpolated between two of them, or extrapolated when both lie on one side.
     * Returns NaN when fewer than two neighbours are found or on any exception.
     */
    private double extrapolateVolatility(OptionGreeks greeks, ContractDetails option, boolean putCall, double underlyingVP, char underlyingPFI, char spreadPFI, double dte, double roi)
    {
        double result = Double.NaN;
        
        try {
            DebugLogger.flushLog();
            DebugLogger.archiveLog("==============================================");
            DebugLogger.archiveLog("Extrapolate volatility for:");
            DebugLogger.archiveLog("option      : " + option);
            DebugLogger.archiveLog("underlying  : " + option.getUnderlying());
            DebugLogger.archiveLog("==============================================");
            
            // load chain for contract
            ObjectListView options = ServiceLocator.getInstance()
                                                    .getContractsHandler()
                                                    .getOptionsFor(option.getUnderlying());
            
            // No option chain for the underlying leaves the result NaN.
            if (options != null) {
                Security instrument = ((Contract) option).getInstrument();
                FutureMonthCode month = ((Contract) option).getPricing();
                YearCode year = ((Contract) option).getSettings();
                OptionType optionType = option.getOptionType();
                
                ObjectList optionsBefore = new ObjectList();
                ObjectList optionsAfter = new ObjectList();
                
                // collect options bracketing the operating contract
                for (int i = 0; i < options.size(); i++) {
                    ContractDetails current = (ContractDetails) options.get(i);
                    if (current.getOptionType() == optionType) {
                        Contract opt = (Contract) current;
                        if (opt.getInstrument().equals(instrument) && opt.getPricing().equals(month) && opt.getSettings().equals(year)) {
                            if (current.getTimestamp() < option.getTimestamp()) {
                                optionsBefore.add(current);
                            }
                            else if (current.getTimestamp() > option.getTimestamp()) {
                                optionsAfter.add(current);
                            }
                        }
                    }
                }

                // With no matching options on either side the result stays NaN.
                if (optionsBefore.size() != 0 || optionsAfter.size() != 0) {
                    // Only later options exist, so the two nearest later ones are used and the
                    // target's volatility is extrapolated from them.
                    if (optionsBefore.size() == 0) {
                        OptionTimeComparator comparator = new OptionTimeComparator();
                        
                        // sort by time.
                        Sorter.sort(optionsAfter, comparator);
                        
                        // get the closest options and interpolate volatility.
                        ObjectList neighbours = new ObjectList(2);
                        
                        collectNearestAbove(optionsAfter.getView(), neighbours, greeks, underlyingVP, dte, roi);
                        if (neighbours.size() >= 2) {
                            result = interpolateBetween((Neighbour) neighbours.first(), (Neighbour) neighbours.last(), option);
                        }
                        
                        neighbours.release();
                    }
                    else if (optionsAfter.size() == 0) {
                        OptionTimeComparator comparator = new OptionTimeComparator();
                        
                        // sort by time.
                        Sorter.sort(optionsBefore, comparator);
                        
                        // get the closest options and interpolate volatility.
                        ObjectList neighbours = new ObjectList(2);
                        
                        collectNearestBelow(optionsBefore.getView(), neighbours, greeks, underlyingVP, dte, roi);
                        if (neighbours.size() >= 2) {
                            result = interpolateBetween((Neighbour) neighbours.first(), (Neighbour) neighbours.last(), option);
                        }
                        
                        neighbours.release();
                    }
                    else {
                        OptionTimeComparator comparator = new OptionTimeComparator();

                        // sort options by time.
                        Sorter.sort(optionsBefore, comparator);
                        Sorter.sort(optionsAfter,  comparator);
                        
                        // get the closest options and interpolate volatility.
                        ObjectList before = new ObjectList(2);
                        collectNearestBelow(optionsBefore.getView(), before, greeks, underlyingVP, dte, roi);

                        ObjectList after = new ObjectList(2);
                        collectNearestAbove(optionsAfter.getView(), after, greeks, underlyingVP, dte, roi);
                        
                        // For example, one usable neighbour below and none above gives a total of
                        // 1, so the result stays NaN.
                        if (before.size() + after.size() >= 2) {
                            if (before.size() == 0) {
                                // When no earlier neighbour is usable, the later side must have
                                // supplied both.
                                result = interpolateBetween((Neighbour) after.first(), (Neighbour) after.last(), option);
                            }
                            else if (after.size() == 0) {
                                result = interpolateBetween((Neighbour) before.first(), (Neighbour) before.last(), option);
                            }
                            else {
                                // The first entry on each side is the nearest to the target,
                                // because collectNearestBelow walks backwards and
                                // collectNearestAbove walks forwards.
                                result = interpolateBetween((Neighbour) before.first(), (Neighbour) after.first(), option);
                            }
                        }
                        before.release();
                        after.release();
                    }
                }
                
                // The lists are released only when the chain was found; an exception thrown before
                // this point skips these calls.
                optionsBefore.release();
                optionsAfter.release();
            }
        }
        catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(), "RFQ - MM: interpolate volatility for " + option);
        }
        
        return result;
    }
    
    /**
     * Derives a neighbour's volatility from its own quote and strike but from the target's
     * underlying price, days to expiry and rate, so every neighbour is valued on the same
     * underlying inputs; NaN when the neighbour has no quote.
     */
    private double interpolateVolatility(OptionGreeks greeks, ContractDetails option, double underlyingVP, double dte, double roi)
    {
        QuoteModel data = getQuote((Contract) option, BidAskMode.NO_BID_ASK);
        if (data == null) {
            return Double.NaN;
        }
        
        boolean putCall = (option.getOptionType() == OptionType.PUT);
        double strike = OptionValuator.priceOption(option);
        char underlyingPFI = PriceConverter.getPriceFormatChar(data.getUnderlying());
        char spreadPFI = option.getCode();
        
        double optionST = (data.isTrading() ? data.getValueFor("ps") : data.getValueFor("st"));
        double optionLS = (data.isTrading() ? data.getValueFor("ls") : data.getValueFor("st"));
        if (!data.isNumber(optionLS)) {
            optionLS = optionST;
        }
        // The price source is chosen with the same rule as for the target option.
        double optionVP = (this.settings.getPriceSource() == PriceSource.USE_LAST_TRADE ? optionLS : optionST); 
        
        double value = greeks.calculateFairValue(putCall, strike, optionVP, underlyingVP, underlyingPFI, spreadPFI, dte, roi);
        
        return value;
    }

    /**
     * Expects the input sorted by ascending time and walks forwards from the nearest later option,
     * stopping once two neighbours are found or five options have given NaN; for volatilities NaN,
     * NaN, 0.2, NaN, 0.25 it keeps 0.2 and 0.25 after three failures.
     */
    private void collectNearestAbove(ObjectListView input, ObjectList output, OptionGreeks greeks, double underlyingVP, double dte, double roi)
    {
        int count = 0;
        for (int i = 0; i < input.size() && count < 5; i++) {
            ContractDetails option = (ContractDetails) input.get(i);
            
            double volatility = interpolateVolatility(greeks, option, underlyingVP, dte, roi);
            if (Double.isNaN(volatility)) {
                count++;
            }
            else {
                output.add(new Neighbour(option, volatility));
                if (output.size() == 2) {
                    break;
                }
            }
        }
    }
    
    /**
     * Walks backwards from the end of the ascending list, so the latest earlier option is tried
     * first, with the same limits of two neighbours or five NaN results.
     */
    private void collectNearestBelow(ObjectListView input, ObjectList output, OptionGreeks greeks, double underlyingVP, double dte, double roi)
    {
        int count = 0;
        for (int i = input.size() - 1; i >= 0 && count < 5; i--) {
            ContractDetails option = (ContractDetails) input.get(i);
            
            double volatility = interpolateVolatility(greeks, option, underlyingVP, dte, roi);
            if (Double.isNaN(volatility)) {
                count++;
            }
            else {
                output.add(new Neighbour(option, volatility));
                if (output.size() == 2) {
                    break;
                }
            }
        }
    }

    // interpolate
    private double interpolateBetween(Neighbour before, Neighbour after, ContractDetails target)
    {
        // Linear in the OptionValuator.priceOption values: with neighbour values 100 and 110,
        // volatilities 0.20 and 0.30 and a target value of 105, the result is 0.20 + 5 × 0.10 / 10
        // = 0.25; a target outside the range is extrapolated, and equal neighbour values return
        // NaN instead of dividing by zero.
        double valueBefore = OptionValuator.priceOption(before.getOption());
        double valueAfter = OptionValuator.priceOption(after.getOption());
        double currentValue = OptionValuator.priceOption(target);
        
        double volatilityBefore = before.getVolatility();
        double volatilityAfter = after.getVolatility();
        
        double volatility = Double.NaN;
        if (Double.compare(valueBefore, valueAfter) != 0) {
            volatility = volatilityBefore + ((currentValue - valueBefore) * (volatilityAfter - volatilityBefore)) / (valueAfter - valueBefore);
        }
        
        return volatility;
    }
    
    /**
     * Returns the live GreeksTooltip that computeValue fills, which release() also releases.
     */
    public Describable getCache()
    {
        return this.cache;
    }
}
