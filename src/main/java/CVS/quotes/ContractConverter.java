/*
 * Translates contracts between a GUI form and an API form in both directions. It recurses through
 * strategy legs and rebuilds a strategy only when some leg actually changed. toApi and toGui first
 * consult the shared ConversionCache, where every registered pair is stored as (GUI form, API
 * form). toApi looks up by the GUI key and toGui by the API key, so a conversion done in either
 * direction answers later lookups in both. Options go through the settlement-based leg helpers,
 * while bundles, equity-option combos and generic strategies are rebuilt from converted legs; any
 * Throwable is reported and the input returned unchanged.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.DelegatingEntry;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractSet;
import CVS.contract.ResolvedContract;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.VersionBuildMode;
import CVS.contract.WeightedContract;
import CVS.contracts.LegUtil;
import CVS.contracts.SpreadBuilder;
import CVS.contracts.SpreadLeg;

public class ContractConverter {


    /**
     * Not instantiable; every entry point is static.
     */
    private ContractConverter() {
    }

    /**
     * Returns the API-side details of an option only when it has a settlement; without one the
     * input comes back as is. A SpreadLeg is unwrapped to its inner details, and any other option
     * is looked up through the server's contract resolver.
     */
    private static ContractDetails convertToApiLeg(ContractDetails details) {
        ContractDetails converted = details;
        if (details.getSettlement() != null) {
            if (details instanceof SpreadLeg) {
                converted = LegUtil.unwrapInner(details);
            } else {
                ServerAPI api = ServerAPI.getInstance();
                converted = (ContractDetails) api.getContractsHandler().getResolver()
                        .getDetails((Contract) details);
            }
        }
        return converted;
    }


    /**
     * Returns the API form of a GUI contract, or the contract itself when no conversion applies or
     * one fails. Because legs are converted through recursive toApi calls, nested strategies are
     * converted bottom-up, and each leg conversion may register its own cache pair.
     */
    public static Contract toApi(Contract contract) {
        try {
            // A cache hit short-circuits all work; the key is the GUI contract.
            ConversionCache cache = ConversionCache.getInstance();
            Contract converted = cache.getConverted(contract);
            if (converted != null) {
                return converted;
            }

            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isOption(contract)) {
                ContractDetails opt = factory.asOption(contract);
                // Options without a settlement are left unchanged and are not cached.
                if (opt.getSettlement() != null) {
                    converted = (Contract) convertToApiLeg(opt);
                    if (converted != null) {
                        cache.register(contract, converted);
                    }
                }
            } else if (factory.isStrategy(contract)) {
                Strategy strategy = factory.asStrategy(contract);
                if (Strategies.isBundle(strategy)) {
                    // A bundle is rebuilt from its first leg alone, keeping the session and
                    // category of the original strategy.
                    Contract leg = (Contract) strategy.getLegs().first();
                    Contract converted0 = toApi(leg);
                    // Identity comparison: toApi returns the very same object when nothing
                    // changed, so a different reference means the leg was converted.
                    if (converted0 != leg) {
                        converted = Strategies.createOptionCombo(converted0, Strategies
                                .getSession(strategy), strategy.getCategory());
                        if (converted != null) {
                            cache.register(contract, converted);
                        }
                    }
                } else if (Strategies.isEquityOption(strategy)) {
                    ResolvedContract entry = (ResolvedContract) contract;
                    Contract underlying0 = entry.getFirst();
                    Contract underlying = toApi(underlying0);
                    // Unlike the bundle branch, this test uses equals, so a converted but equal
                    // underlying counts as unchanged.
                    boolean dirty = !underlying0.equals(underlying);
                    // Legs are scanned only when the underlying is unchanged; one differing leg is
                    // enough to mark the combo dirty, and the loop stops there.
                    if (!dirty) {
                        ObjectListView legs = entry.getSource().getItems();
                        for (int i = 0; i < legs.size(); i++) {
                            Contract leg = ((WeightedContract) legs.get(i)).getContract();
                            if (!leg.equals(toApi(leg))) {
                                dirty = true;
                                break;
                            }
                        }
                    }
                    if (dirty) {
                        // The second pass converts every leg again, and legs already converted are
                        // answered from the cache. Each leg's weight and rank are carried over to
                        // its new WeightedContract.
                        ObjectListView legs = entry.getSource().getItems();
                        ObjectList items = new ObjectList(legs.size());
                        for (int i = 0; i < legs.size(); i++) {
                            WeightedContract WeightedContract = (WeightedContract) legs.get(i);
                            Contract leg = WeightedContract.getContract();
                            leg = toApi(leg);
                            items.add(new CVS.contract.WeightedContract(leg, WeightedContract
                                    .getWeight(), WeightedContract.getRank()));
                        }
                        // The ContractSet is built from the view before the temporary list is
                        // released.
                        ContractSet legs0 = new ContractSet(items.getView());
                        items.release();
                        converted = Strategies.createOptionCombo(underlying, legs0, entry
                                .getCategory());
                        if (converted != null) {
                            cache.register(contract, converted);
                        }
                    } else {
                        converted = entry;
                    }
                    // This branch returns directly; only a rebuilt combo is registered, so later
                    // calls find it in the cache.
                    return converted;
                } else {
                    // A delegating entry is converted through its delegate, and the result is
                    // cached against the outer contract.
                    if (strategy instanceof DelegatingEntry) {
                        converted = convertStrategyToApi(((DelegatingEntry) strategy).getDelegate());
                        if (converted != null) {
                            cache.register(contract, converted);
                        }
                    } else {
                        Strategy strategy0 = convertStrategyToApi(strategy);
                        // convertStrategyToApi returns its argument when no leg changed, so only a
                        // new object is cached.
                        if (strategy0 != strategy) {
                            cache.register(contract, strategy0);
                            converted = strategy0;
                        }
                    }
                }
            }
            // Null here means no branch produced a conversion, so the input is returned.
            return converted != null ? converted : contract;
        } catch (Throwable e) {
            ErrorReporter.report(e, ContractConverter.class, "convert contract from GUI to API: "
                    + contract);
            return contract;
        }
    }

    /**
     * Converts a generic strategy leg by leg. A first pass stops at the first leg whose toApi
     * result is a different object; only then does a second pass convert all legs and build a new
     * strategy with BUILD_SPECIFIED_VERSION. Example: for legs [A, B] where toApi(B) is B', the
     * result is a new strategy from [A, B']. If no leg changes, or createFromLegs returns null,
     * the source itself is returned.
     */
    private static Strategy convertStrategyToApi(Strategy source) {
        Strategy converted = null;
        ObjectListView legs = source.getLegs();
        boolean dirty = false;
        for (int i = 0; i < legs.size(); i++) {
            Contract leg0 = (Contract) legs.get(i);
            Contract leg = toApi(leg0);
            if (leg != leg0) {
                dirty = true;
                break;
            }
        }
        if (dirty) {
            ObjectList legs0 = new ObjectList(legs.size());
            for (int i = 0; i < legs.size(); i++) {
                Contract leg = (Contract) legs.get(i);
                leg = toApi(leg);
                legs0.add(leg);
            }
            converted = Strategies.createFromLegs(legs0.getView(), source.getCategory(),
                    VersionBuildMode.BUILD_SPECIFIED_VERSION);
            // The temporary list is released after the strategy has been created from its view.
            legs0.release();
        }
        return converted != null ? converted : source;
    }

    /**
     * Mirror of convertToApiLeg. It acts only when the option has no settlement: a SpreadLeg is
     * unwrapped, and other options are resolved through the server resolver. Otherwise the input
     * is returned.
     */
    private static ContractDetails convertToGuiLeg(ContractDetails details) {
        ContractDetails converted = details;
        if (details.getSettlement() == null) {
            if (details instanceof SpreadLeg) {
                converted = LegUtil.unwrap(details);
            } else {
                ServerAPI api = ServerAPI.getInstance();
                converted = (ContractDetails) api.getContractsHandler().getResolver()
                        .resolveDetails((Contract) details);
            }
        }
        return converted;
    }


    /**
     * Returns the GUI form of an API contract, or the input when no conversion applies or one
     * fails. Results are registered as (GUI, API) pairs, so a later toApi on the returned contract
     * hits the cache.
     */
    public static Contract toGui(Contract contract) {
        try {
            ConversionCache cache = ConversionCache.getInstance();
            // Looks up by the API key; a hit returns the GUI form recorded by either direction.
            Contract original = cache.getOriginal(contract);
            if (original != null) {
                return original;
            }

            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isOption(contract)) {
                ContractDetails opt = factory.asOption(contract);
                // When the option already has a settlement the helper returns the input, so the
                // cache then maps the contract to itself.
                Contract converted = (Contract) convertToGuiLeg(opt);
                if (converted != null) {
                    cache.register(converted, contract);
                    contract = converted;
                }
            } else if (factory.isStrategy(contract)) {
                Strategy strategy = factory.asStrategy(contract);
                if (Strategies.isBundle(strategy)) {
                    Contract leg = (Contract) strategy.getLegs().first();
                    Contract converted = toGui(leg);
                    // Same identity test as in toApi: a new object from toGui signals that the leg
                    // was converted.
                    if (leg != converted) {
                        Strategy converted0 = Strategies.createOptionCombo(converted, Strategies
                                .getSession(strategy), strategy.getCategory());
                        if (converted0 != null) {
                            cache.register(converted0, contract);
                            contract = converted0;
                        }
                    }
                } else if (Strategies.isEquityOption(strategy)) {
                    ResolvedContract entry = (ResolvedContract) contract;
                    Contract underlying0 = entry.getFirst();
                    Contract underlying = toGui(underlying0);
                    // As in toApi, equality rather than identity decides whether the combo must be
                    // rebuilt. The combo rebuilt in this branch is returned without being
                    // registered.
                    boolean dirty = !underlying.equals(underlying0);
                    if (!dirty) {
                        ObjectListView legs = entry.getSource().getItems();
                        for (int i = 0; i < legs.size(); i++) {
                            Contract leg = ((WeightedContract) legs.get(i)).getContract();
                            if (!toGui(leg).equals(leg)) {
                                dirty = true;
                                break;
                            }
                        }
                    }
                    if (dirty) {
                        ObjectListView legs = entry.getSource().getItems();
                        ObjectList items = new ObjectList(legs
                                .size());
                        for (int i = 0; i < legs.size(); i++) {
                            WeightedContract WeightedContract = (WeightedContract) legs.get(i);
                            Contract leg = WeightedContract.getContract();
                            leg = toGui(leg);
                            items.add(new CVS.contract.WeightedContract(leg, WeightedContract
                                    .getWeight(), WeightedContract.getRank()));
                        }
                        ContractSet legs0 = new ContractSet(items.getView());
                        items.release();
                        contract = Strategies.createOptionCombo(underlying, legs0, entry
                                .getCategory());
                    } else {
                        contract = entry;
                    }
                } else if (SpreadBuilder.hasPattern(strategy.getLegs(), strategy.getCategory())) {
                    // An API strategy that is already a DelegatingEntry is only logged, and the
                    // log is rotated; the contract is returned unchanged.
                    if (strategy instanceof DelegatingEntry) {
                        DebugLogger.archiveLog(
                                "Contract Convertor - found compact strategy as an API strategy: "
                                        + strategy);
                        DebugLogger.rotateLog();
                    } else {
                        Strategy strategy0 = convertStrategyToGui(strategy);
                        DelegatingEntry converted = SpreadBuilder.build(strategy0.getLegs(), strategy0
                                .getCategory());
                        if (converted != null) {
                            cache.register(converted, contract);
                            contract = converted;
                        }
                    }
                } else {
                    // Remaining strategies get the generic leg-by-leg conversion, which is
                    // registered only when a new object results.
                    Strategy converted = convertStrategyToGui(strategy);
                    if (converted != strategy) {
                        cache.register(converted, contract);
                        contract = converted;
                    }
                }
            }
            return contract;
        } catch (Throwable e) {
            ErrorReporter.report(e, ContractConverter.class, "convert contract from API to GUI: "
                    + contract);
            return contract;
        }
    }

    /**
     * Mirror of convertStrategyToApi using toGui. It detects a changed leg by identity, then
     * rebuilds all legs with BUILD_SPECIFIED_VERSION. It falls back to the source when nothing
     * changed or creation returns null.
     */
    public static Strategy convertStrategyToGui(Strategy source) {
        Strategy converted = null;
        ObjectListView legs = source.getLegs();
        boolean dirty = false;
        for (int i = 0; i < legs.size(); i++) {
            Contract leg0 = (Contract) legs.get(i);
            Contract leg = toGui(leg0);
            if (leg != leg0) {
                dirty = true;
                break;
            }
        }
        if (dirty) {
            ObjectList legs0 = new ObjectList(legs.size());
            for (int i = 0; i < legs.size(); i++) {
                Contract leg = (Contract) legs.get(i);
                leg = toGui(leg);
                legs0.add(leg);
            }
            converted = Strategies.createFromLegs(legs0.getView(), source.getCategory(),
                    VersionBuildMode.BUILD_SPECIFIED_VERSION);
            legs0.release();
        }
        return converted != null ? converted : source;
    }

    /**
     * Returns the API form previously registered for this GUI contract, or null; it never starts a
     * conversion.
     */
    public static Contract getCachedConversion(Contract contract) {
        return ConversionCache.getInstance().getConverted(contract);
    }
}
