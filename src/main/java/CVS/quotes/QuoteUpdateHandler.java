/*
 * Reacts to quote updates by pushing instrument values into commodity contracts and refreshing the
 * affected quote models. For an eligible instrument whose schedule differs from the quote's
 * adjustment and which ExchangesData finds compatible, onQuoteUpdated refreshes every commodity
 * and strategy on that instrument. In the non-eligible case it updates just the quoted contract.
 * Futures take the rate value and options take the yield value, and quote models are then
 * recalculated through updateParams. Errors in the update steps are reported, not thrown.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.contract.CfdContract;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.FxContract;
import CVS.contract.Instrument2;
import CVS.contract.Security;
import CVS.contract.StockInstrument;
import CVS.contract.Strategy;

public class QuoteUpdateHandler {

    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully constructed handler.
     */
    private static volatile QuoteUpdateHandler instance;

    public static QuoteUpdateHandler getInstance() {
        if (instance == null) {
            synchronized (QuoteUpdateHandler.class) {
                if (instance == null) {
                    instance = new QuoteUpdateHandler();
                }
            }
        }
        return instance;
    }

    private QuoteUpdateHandler() {
    }

    public void onQuoteUpdated(QuoteModel quote) {
        DebugLogger.archiveLog("CA - quote for " + quote.getUnderlying() + " updated to: "
                + quote.getAdjustment());
        // Eligibility decides between a refresh of the whole instrument and an update of the
        // single quoted contract.
        if (isEligible(quote.getUnderlying(), quote.getAdjustment())) {
            Security prevSymbol = quote.getUnderlying().getInstrument();
            // Reference comparison: the update is skipped only when the instrument already holds
            // this very adjustment object.
            if (prevSymbol.getSchedule() == quote.getAdjustment()) {
                //nothing has changed
                return;
            }
            DebugLogger.archiveLog("CA - reload " + prevSymbol + " for: " + quote
                    .getAdjustment());
            ExchangesData data = ExchangesData.getInstance();
            // If the adjustment is not compatible with the product, nothing is refreshed and the
            // method ends.
            if (data.isProductCompatible(prevSymbol, quote.getAdjustment())) {
                DebugLogger.archiveLog("CA - symbol for " + prevSymbol +
                        " updated to: " + prevSymbol.getSchedule());

                //we have a new symbol -- need to update commodity and strategy quotes for this
                //instrument
                ContractFactory factory = ContractFactory.getInstance();
                // The kind checks run in this order and only the first match is handled, so a
                // contract matching several tests takes the earliest branch.
                if (factory.isSimpleContract(quote.getUnderlying())) {
                    // Both the plain commodities on the instrument and the strategies that use it
                    // as a leg are refreshed.
                    updateCommodities(prevSymbol);
                    updateStrategies(prevSymbol);
                } else if (factory.isStrategy(quote.getUnderlying())) {
                    onStrategyChange((Strategy) quote.getUnderlying());
                } else if (factory.isEquity(quote.getUnderlying())) {
                    onBondSymbolChange(prevSymbol);
                } else if (factory.isBundle(quote.getUnderlying())) {
                    onSwapSymbolChange(prevSymbol);
                } else if (factory.isSpread(quote.getUnderlying())) {
                    onOptionSymbolChange(prevSymbol);
                } else if (factory.isRate(quote.getUnderlying())) {
                    onFutureSymbolChange(prevSymbol);
                }
            }
        } else {
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isSimpleContract(quote.getUnderlying())) {
                // Non-eligible quotes touch only the single quoted contract, not every contract on
                // its instrument.
                updateCommodity((ComContract) quote.getUnderlying());
            } else if (factory.isStrategy(quote.getUnderlying())) {
                onStrategyChange((Strategy) quote.getUnderlying());
            } else if (factory.isEquity(quote.getUnderlying())) {
                onBondChange((StockInstrument) quote.getUnderlying());
            } else if (factory.isBundle(quote.getUnderlying())) {
                onSwapChange((Instrument2) quote.getUnderlying());
            } else if (factory.isSpread(quote.getUnderlying())) {
                onOptionChange((CfdContract) quote.getUnderlying());
            } else if (factory.isRate(quote.getUnderlying())) {
                onFutureChange((FxContract) quote.getUnderlying());
            }
        }
    }

    /**
     * A contract is eligible unless its instrument's short code equals the fixed literal; a null
     * short code counts as eligible. The adjustment argument is not consulted.
     */
    private boolean isEligible(Contract contract, Adjustment adjustment) {
        String shortCode = contract.getInstrument().getShortCode();
        return (shortCode == null || !shortCode.equals("BMD"));
    }

    /**
     * Applies the instrument's values to every quoted commodity on it in three passes: grouping,
     * setting prices, then recalculating quotes. Example: with three commodities on the symbol,
     * two resolving as futures and one as an option, the two futures get the rate code and value,
     * the option gets the yield code and value, and then all three quote models are updated.
     */
    private void updateCommodities(Security symbol) {
        try {
            QuotesApi api = ServerAPI.getInstance().getQuoteHandler();
            CommodityList commodities = api.getContracts().getAllQuotes();
            ContractFactory factory = ContractFactory.getInstance();

            ObjectList futures = new ObjectList();
            ObjectList options = new ObjectList();
            //step one: group instruments by category
            for (int i = 0; i < commodities.size(); i++) {
                ComContract commodity = commodities.getCommodity(i);
                // Matching uses equals on the instrument, so an equal but distinct Security also
                // matches.
                if (commodity.getInstrument().equals(symbol)) {
                    //one of those to be updated
                    if (factory.canResolve(commodity)) {
                        ComContract resolvedContract = (ComContract) factory.normalize(commodity);
                        if (factory.isFuture(resolvedContract)) {
                            futures.add(commodity);
                        } else if (factory.isOption(resolvedContract)) {
                            options.add(commodity);
                        }
                    } else {
                        if (factory.isFuture(commodity)) {
                            futures.add(commodity);
                        } else if (factory.isOption(commodity)) {
                            options.add(commodity);
                        }
                    }
                }
            }

            //step two: set per-category properties
            for (int i = 0; i < futures.size(); i++) {
                Contract commodity = (Contract) futures.get(i);
                commodity.setPriceValue(symbol.getRateCode(), symbol.getRateValue());
            }
            for (int i = 0; i < options.size(); i++) {
                Contract commodity = (Contract) options.get(i);
                commodity.setPriceValue(symbol.getYieldCode(), symbol.getYieldValue());
            }
            //step three: update indicators
            for (int i = 0; i < futures.size(); i++) {
                ComContract commodity = (ComContract) futures.get(i);
                QuoteModel quote = api.getContracts().getQuote(commodity);
                // A commodity without a quote model in the handler is skipped.
                if (quote != null) {
                    quote.updateParams();
                }
            }
            for (int i = 0; i < options.size(); i++) {
                ComContract commodity = (ComContract) options.get(i);
                QuoteModel quote = api.getContracts().getQuote(commodity);
                if (quote != null) {
                    quote.updateParams();
                }
            }
            futures.release();
            options.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CA - update commodities for: " + symbol);
        }
    }

    /**
     * First collects every strategy in the options list that depends on the symbol, then
     * recalculates their quote models; strategies without a model are skipped.
     */
    private void updateStrategies(Security symbol) {
        try {
            QuotesApi api = ServerAPI.getInstance().getQuoteHandler();
            ObjectList strategies = new ObjectList();
            FormulaKeyList list = api.getOptions().getContracts();
            for (int i = 0; i < list.size(); i++) {
                Strategy strategy = list.getAt(i);
                if (dependsOnSymbol(strategy, symbol)) {
                    strategies.add(strategy);
                }
            }
            for (int i = 0; i < strategies.size(); i++) {
                Strategy strategy = (Strategy) strategies.get(i);
                QuoteModel model = api.getOptions().getQuote(strategy);
                if (model != null) {
                    model.updateParams();
                }
            }
            strategies.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CA - update strategies for: " + symbol);
        }
    }

    /**
     * True when any future or option leg, at any nesting depth, is on the symbol. Nested strategy
     * legs are searched recursively, and other leg kinds are ignored. Example: legs [stock,
     * strategy[future on symbol]] yield true through the recursion.
     */
    private boolean dependsOnSymbol(Strategy strategy, Security symbol) {
        ContractFactory factory = ContractFactory.getInstance();
        ObjectListView legs = strategy.getLegs();
        for (int i = 0; i < legs.size(); i++) {
            Contract leg = (Contract) legs.get(i);
            if (factory.isFuture(leg) || factory.isOption(leg)) {
                if (leg.getInstrument().equals(symbol)) {
                    return true;
                }
            } else if (factory.isStrategy(leg)) {
                if (dependsOnSymbol((Strategy) leg, symbol)) {
                    return true;
                }
            }
        }
        return false;
    }


    //******************************************
    //
    //  Implementations
    //
    //******************************************

    private void onBondSymbolChange(Security stockInstrument) {
        //do nothing so far
    }

    private void onSwapSymbolChange(Security instrument2) {
        //do nothing so far
    }

    private void onOptionSymbolChange(Security cfdContract) {
        //do nothing so far
    }

    private void onFutureSymbolChange(Security fxContract) {
        //do nothing so far
    }

    /**
     * Single-contract form of updateCommodities. It takes the values from the commodity's own
     * instrument and classifies the commodity the same way, through the normalized form when
     * resolvable. It then sets the rate or yield value and refreshes the commodity's quote if one
     * exists.
     */
    private void updateCommodity(ComContract commodity) {
        try {
            Security security = commodity.getInstrument();
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.canResolve(commodity)) {
                ComContract resolvedContract = (ComContract) factory.normalize(commodity);
                if (factory.isFuture(resolvedContract)) {
                    commodity.setPriceValue(security.getRateCode(), security.getRateValue());
                } else if (factory.isOption(resolvedContract)) {
                    commodity.setPriceValue(security.getYieldCode(), security.getYieldValue());
                }
            } else {
                if (factory.isFuture(commodity)) {
                    commodity.setPriceValue(security.getRateCode(), security.getRateValue());
                } else if (factory.isOption(commodity)) {
                    commodity.setPriceValue(security.getYieldCode(), security.getYieldValue());
                }
            }
            ServerAPI api = ServerAPI.getInstance();
            QuoteModel quote = api.getQuoteHandler().getContracts().getQuote(commodity);
            if (quote != null) {
                quote.updateParams();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CA - update commodity: " + commodity);
        }
    }

    private void onStrategyChange(Strategy strategy) {
        //do nothing so far
    }

    private void onBondChange(StockInstrument stockInstrument) {
        //do nothing so far
    }

    private void onSwapChange(Instrument2 instrument2) {
        //do nothing so far
    }

    private void onOptionChange(CfdContract cfdContract) {
        //do nothing so far
    }

    private void onFutureChange(FxContract fxContract) {
        //do nothing so far
    }

}
