/*
 * Keeps one OptionGreeks calculator per option contract and refreshes these calculators from an
 * OptionPricer. update walks the what-if positions. For each option it pulls option and underlying
 * price, time to expiry, rate, model and volatility from the pricer and feeds them to that
 * contract's calculator. The getters then read the stored results. Entries live in a map keyed by
 * contract, fronted by a one-item cache of the last contract looked up, and a getter called for a
 * contract that update never reached creates a fresh entry. release disposes every entry's
 * calculator.
 */
package whatif;

import CVS.LifecycleObject;
import CVS.whatif.ScenarioKey;
import CVS.whatif.WhatIfPosition;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.quotes.PriceConverter;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionGreeks;

import java.util.Collection;
import java.util.HashMap;

class GreeksCalculator extends LifecycleObject {

    private OptionPricer pricer;

    /**
     * Maps each ContractDetails to its OptionEntry; getEntry fills it on first lookup and only
     * release empties it.
     */
    private HashMap entries;

    /**
     * One-item cache in front of entries, compared by reference, so repeated lookups with the same
     * contract object skip the map.
     */
    private ContractDetails lastOption;
    private OptionEntry lastEntry;

    /**
     * While set, update and computeGreeks write a separator plus the inputs and outputs of every
     * option to the archive log.
     */
    private boolean debug = true;


    public GreeksCalculator(OptionPricer optionPricer) {
        super();
        pricer = optionPricer;
        entries = new HashMap(2);
    }


    @Override
    public void release() {
        // A second release returns here, so entries are never disposed twice.
        if (isReleased2()) {
            return;
        }

        // Each entry owns a calculator that must be disposed before the map drops the last
        // reference to it.
        for (OptionEntry o : (Collection<OptionEntry>)entries.values()) {
            o.release();
        }
        entries.clear();

        pricer = null;
        super.release();
    }


    /**
     * Each getter reads the result of the latest computeGreeks for this contract; before any
     * update, getEntry creates a new entry and the value is whatever a new OptionGreeks holds.
     */
    public double getFairValue(ContractDetails option) {
        return getEntry(option).getCalculator().getFairValue();
    }


    public double getDelta(ContractDetails option) {
        return getEntry(option).getCalculator().getDelta();
    }


    public double getGamma(ContractDetails option) {
        return getEntry(option).getCalculator().getGamma();
    }


    public double getVega(ContractDetails option) {
        return getEntry(option).getCalculator().getVega();
    }


    public double getRho(ContractDetails option) {
        return getEntry(option).getCalculator().getRho();
    }


    // The ObjectListView supplied as argument holds WhatIfPosition instances.
    public void update(ObjectListView input) {
        if (debug) {
            DebugLogger.archiveLog(
                "WI-Greeks ------------------------------------------------------------");
        }

        // Any exception is reported once and ends the pass, so positions after the failing one
        // keep their previous values.
        try {
            ContractFactory factory = ContractFactory.getInstance();
            for (int i = 0; i < input.size(); ++i) {
                WhatIfPosition target = (WhatIfPosition) input.get(i);
                // Positions that are not options are skipped.
                if (factory.isOption(target.getSecurity())) {
                    ContractDetails option = factory.asOption(target.getSecurity());
                    // A null conversion ends the whole pass at this position, not just this
                    // iteration, so later positions are not refreshed.
                    if (option == null) {
                        return;
                    }
                    computeGreeks(option);
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - simulation greeks update");
        }
    }


    private void computeGreeks(ContractDetails option) {
        OptionEntry entry = getEntry(option);
        // The first argument to updateGreeks is true exactly when the option type is PUT.
        boolean isC = option.getOptionType() == OptionType.PUT;
        // The entry's ScenarioKey, built from the option's code and timestamp when the entry was
        // created, supplies the value passed to updateGreeks.
        ScenarioKey item = entry.getPosition();

        double optionPrice = pricer.getOptionPrice(option);
        double underPrice = pricer.getUnderlyingPrice(option);
        double dte = pricer.getTimeToExpiry(option);
        double roi = pricer.getRate(option);

        char priceFormatChar = PriceConverter.getPriceFormatChar((Contract) option);
        char priceCode = option.getCode();

        CVS.G.greeks.PricingModel pricingModel = pricer.getModel(option);
        double vol = pricer.getVolatility(option);
        if (debug) {
            DebugLogger.archiveLog("WI-Greeks - IN :" + option
                                   + ", optPrice=" + optionPrice
                                   + ", undPrice=" + underPrice
                                   + ", dte=" + dte
                                   + ", roi=" + roi
                                   + ", model=" + pricingModel
                                   + ", vol=" + vol);
        }

        OptionGreeks calculator = entry.getCalculator();
        // The model is set before every update, so a model change reported by the pricer takes
        // effect on the next pass.
        calculator.setModel(pricingModel);
        calculator.updateGreeks(isC,
                                item.getValue(),
                                vol,
                                underPrice,
                                priceFormatChar,
                                priceCode,
                                dte,
                                roi);

        if (debug) {
            DebugLogger.archiveLog("WI-Greeks - OUT:" + option
                                   + ", vol=" + vol
                                   + ", delta=" + calculator.getDelta()
                                   + ", gamma=" + calculator.getGamma()
                                   + ", theta=" + calculator.getTheta()
                                   + ", vega=" + calculator.getVega()
                                   + ", rho=" + calculator.getRho()
                                   + ", fair=" + calculator.getFairValue());
        }
    }


    /**
     * Checks the cached contract by identity, then the map, which uses the contract's equals and
     * hashCode; a miss creates and stores a new entry. Either way the cache is pointed at the
     * result, so getDelta followed by getGamma on the same object costs one map lookup.
     */
    private OptionEntry getEntry(ContractDetails contract) {
        if (contract == lastOption) {
            return lastEntry;
        }

        OptionEntry entry = (OptionEntry) entries.get(contract);
        if (entry == null) {
            entry = new OptionEntry(this, contract);
            entries.put(contract, entry);
        }

        lastOption = contract;
        lastEntry = entry;
        return entry;
    }
}
