package CVS.contract;

import CVS.AppContext;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Converts strategy representations to and from different forms.
 */

public class Strategies extends LifecycleObject
{
    // Cache
    private static ValueCache guiCache = null;
    /**
     * Kept apart from guiCache because the same text can parse differently in GUI and server form.
     */
    private static ValueCache serverCache = null;

    private Strategies()
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // Gui
    //
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Parse gui.
     *
     * @param shortName
     * String
     * @return Strategy
     */
    public static Strategy parseGui(String shortName)
    {
        // Init cache
        if (Strategies.guiCache == null) {
            // Created lazily on first use.
            Strategies.guiCache = new ValueCache();
        }
        // Parse
        Strategy strategy = (Strategy) Strategies.guiCache.get(shortName);
        // Only successful parses are cached, so a name that fails to parse is tried again on every
        // call.
        if (strategy == null) {
            // Failures inside the parsers are logged there and arrive here as null.
            strategy = Strategies.parseGuiForm(shortName);
            if (strategy != null) {
                Strategies.guiCache.put(shortName, strategy);
            }
        }
        return strategy;
    }

    /**
     * Helper.
     *
     * @param shortName
     * String
     * @return Strategy
     */
    private static Strategy parseGuiForm(String shortName)
    {
        // Parsers are tried in a fixed order and the first non-null result wins. The covered form
        // is tried first, the normal form next, and the colon form last, so reordering can change
        // which reading a name gets.
        Strategy strategy = null;
        try {
            // Covered strategies?
            strategy = BasicFormatCodec.parseCoveredStrategy(shortName);
            // Normal form?
            if (strategy == null) {
                strategy = SpreadFormatCodec.parseStrategy(shortName);
            }
            // Colon form?
            if (strategy == null) {
                // The colon form is the last fallback.
                strategy = ContractParser.parseColonForm(shortName);
            }
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, Strategies.class, "Strategies - parse GUI side representation: " + shortName);
        }
        // Null when no parser accepts the name or one of them throws.
        return strategy;
    }

    /**
     * Create the gui form for this strategy. This is the reverse of parsing gui string.
     *
     * @param strategy
     * Strategy
     * @return String
     */
    public static String toGuiString(Strategy strategy)
    {
        // A null strategy gives null rather than throwing.
        if (strategy == null) {
            return null;
        }
        String name = null;
        // The equity-option check comes before the bundle check. An object matching both gets the
        // equity representation.
        if (Strategies.isEquityOption(strategy)) {
            name = StrategyKeyBuilder.representation(strategy);
        } else if (Strategies.isBundle(strategy)) {
            name = BundleFormatCodec.buildGuiString(strategy);
        } else {
            name = RegularStrategyFormat.buildGuiString(strategy);
        }
        return name;
    }

    /**
     * Is string in gui form?
     *
     * @param shortName
     * String
     * @return boolean
     */
    public static boolean isGuiString(String shortName)
    {
        // True if any of the three GUI parsers recognizes the text. This does not prove that
        // parseGui will succeed.
        return ContractParser.hasInnerColon(shortName) ||
                (SpreadFormatCodec.isParsable(shortName) || BasicFormatCodec.isCoveredStrategy(shortName));
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // Server
    //
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Parse server. Parse server level shortName into a strategy. Only works for server level shortName.
     *
     * @param shortName
     * String
     * @return Strategy
     */
    public static Strategy parseServer(String shortName)
    {
        // Init cache
        if (Strategies.serverCache == null) {
            Strategies.serverCache = new ValueCache();
        }
        // Parse
        Strategy strategy = (Strategy) Strategies.serverCache.get(shortName);
        if (strategy == null) {
            // Covered form first, then the simple separator form, then the older dash form, as in
            // parseServerForm.
            strategy = Strategies.parseServerForm(shortName);
            if (strategy != null) {
                // As with the GUI cache, a null result is never stored.
                Strategies.serverCache.put(shortName, strategy);
            }
        }
        return strategy;
    }

    /**
     * Parse server form of string
     *
     * @param shortName
     * String
     * @return Strategy
     */
    private static Strategy parseServerForm(String shortName)
    {
        // An exception from any parser is logged and gives null.
        Strategy strategy = null;
        try {
            // Covered strategies?
            strategy = BasicFormatCodec.parseSrvCoveredStrategy(shortName);
            // Server form?
            if (strategy == null) {
                strategy = SpreadFormatCodec.parseStrategySimple(shortName);
            }
            // Server form - old?
            if (strategy == null) {
                strategy = ContractParser.parseDashForm(shortName);
            }
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, Strategies.class, "Strategies - parse server side representation: " + shortName);
        }
        return strategy;
    }

    /**
     * Creates the server level shortName for this synthetic strategy.
     *
     * @param strategy
     * Strategy
     * @return String
     */
    public static String toServerString(Strategy strategy)
    {
        if (strategy == null) {
            return null;
        }
        String alias = null;
        if (Strategies.isEquityOption(strategy)) {
            alias = StrategyKeyBuilder.shortRepresentation(strategy);
        } else if (Strategies.isBundle(strategy)) {
            alias = BundleFormatCodec.buildSrvString(strategy);
        } else {
            alias = RegularStrategyFormat.buildSrvString(strategy);
        }
        return alias;
    }

    /**
     * Is string in server level form?
     *
     * @param shortName
     * String
     * @return boolean
     */
    public static boolean isServerString(String shortName)
    {
        return ContractParser.containsDash(shortName) || (SpreadFormatCodec.containsSeparator(shortName) || BasicFormatCodec.hasCoverMarkers(shortName));
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // Alias
    //
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Parse server alias, alias form is intended for server communication methods.
     *
     * @param name
     * String
     * @return Strategy
     */
    public static Strategy parseServerAlias(String name)
    {
        // Shares serverCache with parseServer; the alias and server forms are the same text.
        return Strategies.parseServer(name);
    }

    /**
     * Create the server alias for this strategy. This is the reverse of parsing alias string.
     *
     * @param strategy
     * Strategy
     * @return String
     */
    public static String toServerAlias(Strategy strategy)
    {
        // Same string as toServerString, so the alias round-trips through parseServerAlias.
        return Strategies.toServerString(strategy);
    }

    /**
     * Is string in alias form?
     *
     * @param name
     * String
     * @return boolean
     */
    public static boolean isServerAlias(String name)
    {
        return Strategies.isServerString(name);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // Create Strategy
    //
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create strategy, creates bundle strategy
     *
     * @param security
     * Contract
     * @param period
     * Cadence
     * @param type
     * StrategyType
     * @return Strategy
     */
    public static Strategy createCombo(Contract security, Cadence period, StrategyType type)
    {
        // Always yields a bundle built from one contract and its cadence.
        return BundleFormatCodec.createStrategy(security, period, type);
    }

    /**
     * Create strategy from strategy elements
     *
     * @param elements
     * ObjectListView
     * @param type
     * StrategyType
     * @param versionMode
     * VersionBuildMode
     * @return Strategy
     */
    public static Strategy createFromLegs(ObjectListView elements, StrategyType type, VersionBuildMode versionMode)
    {
        // The version mode chooses between compacted and fully specified construction, as the
        // converters below show.
        return RegularStrategyFormat.createStrategy(elements, type, versionMode);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // Option Contract
    //
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create strategy, creates combo strategy
     *
     * @param baseSecurity
     * Contract
     * @param options
     * ContractSet
     * @param type
     * StrategyType
     * @return Strategy
     */
    public static Strategy createOptionCombo(Contract baseSecurity, ContractSet options, StrategyType type)
    {
        // The result is the equity-option kind that isEquityOption detects.
        return StrategyKeyBuilder.fromStrategy(baseSecurity, options, type);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Adjustable
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Does any layer need conversion into absolute contract representation?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean containsAdjustable(Strategy strategy)
    {
        // Check
        ContractFactory fact = ContractFactory.getInstance();
        // A null strategy throws here, because the check does no null test.
        ObjectListView elements = strategy.getLegs();
        for (int i = 0; i < elements.size(); i++) {
            // Contract
            Contract c = (Contract) elements.get(i);
            // Null legs are ignored and never make the result true.
            if (c == null) {
                continue;
            }
            // Deep?
            if (fact.canResolve(c)) {
                // True as soon as one leg can be resolved by the factory.
                return true;
            }
        }
        return false;
    }

    /**
     * Is every layer tradable?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean allAdjustable(Strategy strategy)
    {
        // Check
        ContractFactory fact = ContractFactory.getInstance();
        // An empty leg list, or one with only null legs, gives true.
        ObjectListView elements = strategy.getLegs();
        for (int i = 0; i < elements.size(); i++) {
            // Contract
            Contract c = (Contract) elements.get(i);
            if (c == null) {
                continue;
            }
            // Standard?
            if (!fact.canResolve(c)) {
                // Tradable?
                if (!fact.isTradable(c)) {
                    // Legs the factory can resolve pass without a tradability check; only the
                    // others must be tradable.
                    return false;
                }
            }
        }
        // Reached when every non-null leg is resolvable or tradable.
        return true;
    }

    /**
     * Canonize strategy. Canonizes elements.
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy toStandard(Strategy strategy)
    {
        // Any failure returns the input unchanged, without logging.
        try {
            // Not adjustable?
            if (!Strategies.containsAdjustable(strategy)) {
                // Nothing to resolve, so the same instance is returned and callers may compare
                // with ==.
                return strategy;
            }
            // Process elements
            if (Strategies.isReference(strategy)) {
                // A reference is converted through its underlying strategy and then resolved again
                // through the manager.
                Strategy tmp = Strategies.dereference(strategy);
                // The identity check stops endless recursion when dereference hands back the same
                // object.
                if (tmp != null && tmp != strategy) {
                    // A null at either step falls back to the previous stage rather than failing.
                    Strategy standard = Strategies.toStandard(tmp);
                    if (standard == null) {
                        standard = tmp;
                    }
                    Strategy resolved = Strategies.resolve(standard);
                    if (resolved == null) {
                        resolved = standard;
                    }
                    return resolved;
                }
            }
            // Option Contract
            if (strategy instanceof SettledPosition) {
                // Process elements
                SettledPosition os = (SettledPosition) strategy;
                // For a settled position only the inner strategy is converted; the option type and
                // timestamp are carried over.
                Strategy b = (Strategy) os.getContract2();
                Strategy bc = Strategies.toStandard(b);
                // Trivial case
                if (bc == b) {
                    // Inner strategy unchanged, so the wrapper is returned as is rather than
                    // rebuilt.
                    return os;
                }
                return Strategies.wrapWithExpiry(bc, os.getOptionType(), os.getTimestamp());
            }
            // Standard
            if (Strategies.isBundle(strategy)) {
                // Bundles are converted through their first leg alone.
                Contract source = (Contract) strategy.getLegs().first();
                Contract dest = ContractFactory.getInstance().normalize(source);
                // Keeps the original contract when it cannot be normalized.
                dest = (dest != null) ? dest : source;
                return BundleFormatCodec.createStrategy(dest, Strategies.getSession(strategy), strategy.getCategory());
            } else {
                // Copy children
                ObjectListView elements = strategy.getLegs();
                ObjectList holder = new ObjectList(elements.size());
                ContractFactory instance = ContractFactory.getInstance();
                for (int i = 0; i < elements.size(); i++) {
                    // Contract
                    Contract c = (Contract) elements.get(i);
                    if (c == null) {
                        // Unlike toAlternate and toMapped, a null leg here makes the whole result
                        // null.
                        return null;
                    }
                    // Standard?
                    if (instance.canResolve(c)) {
                        // Only resolvable legs are normalized; the others are copied unchanged.
                        c = instance.normalize(c);
                        if (c == null) {
                            // A resolvable leg that fails to normalize also makes the result null.
                            return null;
                        }
                    }
                    // Remember
                    holder.add(c);
                }
                // The leg order of the source is kept; the category carries over.
                Strategy result = RegularStrategyFormat.createStrategy(holder.getView(), strategy.getCategory(), VersionBuildMode.BUILD_COMPACTED_VERSION);
                // Skipped if createStrategy throws; the catch then returns the input.
                holder.release();
                return result;
            }
        } catch (Throwable t) {
            // Errors give back the unconverted input.
            return strategy;
        }
    }

    /**
     * Deep canonize the strategy. Canonizes interpreted terminal elements.
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy toAlternate(Strategy strategy)
    {
        // Like toStandard, errors return the input unchanged without logging.
        try {
            // Already canonized?
            if (Strategies.containsAdjustable(strategy)) {
                // The guard is inverted from toStandard: a strategy with any resolvable leg is
                // left alone.
                return strategy;
            }
            // Process elements
            if (Strategies.isReference(strategy)) {
                Strategy tmp = Strategies.dereference(strategy);
                if (tmp != null && tmp != strategy) {
                    Strategy alternate = Strategies.toAlternate(tmp);
                    if (alternate == null) {
                        alternate = tmp;
                    }
                    Strategy resolved = Strategies.resolve(alternate);
                    if (resolved == null) {
                        resolved = alternate;
                    }
                    return resolved;
                }
            }
            // Option Contract
            if (strategy instanceof SettledPosition) {
                // Process elements
                SettledPosition os = (SettledPosition) strategy;
                Strategy b = (Strategy) os.getContract2();
                Strategy bc = Strategies.toAlternate(b);
                // Trivial case
                if (bc == b) {
                    return os;
                }
                return Strategies.wrapWithExpiry(bc, os.getOptionType(), os.getTimestamp());
            }
            // Standard
            if (Strategies.isBundle(strategy)) {
                Contract source = (Contract) strategy.getLegs().first();
                Contract dest = ContractFactory.getInstance().canonicalize(source);
                return BundleFormatCodec.createStrategy(dest, Strategies.getSession(strategy), strategy.getCategory());
            } else {
                // Copy children
                ObjectListView elements = strategy.getLegs();
                ObjectList holder = new ObjectList(elements.size());
                ContractFactory instance = ContractFactory.getInstance();
                for (int i = 0; i < elements.size(); i++) {
                    // Contract
                    Contract c = (Contract) elements.get(i);
                    // Null legs are dropped, so the result can have fewer legs than the input.
                    if (c == null) {
                        continue;
                    }
                    // Canonize
                    Contract dest = instance.canonicalize(c);
                    // A leg that cannot be canonicalized is kept as it was.
                    dest = (dest != null) ? dest : c;
                    // Remember
                    holder.add(dest);
                }
                Strategy result = RegularStrategyFormat.createStrategy(holder.getView(), strategy.getCategory(), VersionBuildMode.BUILD_COMPACTED_VERSION);
                holder.release();
                return result;
            }
        } catch (Throwable t) {
            return strategy;
        }
    }

    /**
     * Fully specify strategy.
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy toSpecified(Strategy strategy)
    {
        // Unlike the other converters, references are not dereferenced here; delegating entries
        // are unwrapped further down.
        try {
            // Series contract?
            if (strategy instanceof SettledPosition) {
                // Process elements
                SettledPosition os = (SettledPosition) strategy;
                // Recurses into the wrapped strategy of a settled position.
                Strategy b = (Strategy) os.getContract2();
                Strategy bs = Strategies.toSpecified(b);
                // Trivial case
                if (bs == b) {
                    // Returns the original wrapper when the inner strategy did not change.
                    return strategy;
                }
                return Strategies.wrapWithExpiry(bs, os.getOptionType(), os.getTimestamp());
            }
            // Standard
            if (Strategies.isBundle(strategy)) {
                // Resolve security
                Contract security = (Contract) strategy.getLegs().first();
                // Identity means the contract was already fully specified, so no new bundle is
                // built.
                Contract resolved = ContractFactory.getInstance().resolveFully(security);
                if (resolved == security) {
                    return strategy;
                } else {
                    return BundleFormatCodec.createStrategy(resolved, Strategies.getSession(strategy), strategy.getCategory());
                }
            } else if (Strategies.isEquityOption(strategy)) {
                // ResolvedContract
                ResolvedContract efc = (ResolvedContract) strategy;
                Contract b = efc.getFirst();
                Contract n = ContractFactory.getInstance().resolveFully(b);
                // A null, identical or equal result counts as already specified.
                if (n == null || n == b || n.equals(b)) {
                    return strategy;
                }
                // Same type of strategy?
                return StrategyKeyBuilder.fromStrategy(n, efc.getSource(), efc.getCategory());
            }
            // Copy children
            if (strategy instanceof DelegatingEntry) {
                // From here on the delegate replaces the input. An unchanged result therefore
                // returns the delegate, not the wrapper that was passed in.
                strategy = ((DelegatingEntry) strategy).getDelegate();
            }
            ObjectListView elements = strategy.getLegs();
            ObjectList holder = null;
            ContractFactory instance = ContractFactory.getInstance();
            for (int i = 0; i < elements.size(); i++) {
                // Contract
                Contract c = (Contract) elements.get(i);
                if (c == null) {
                    continue;
                }
                // Resolve fully
                Contract ro = instance.resolveFully(c);
                // Strategy?
                if (ro instanceof Strategy) {
                    // A leg that resolves to a strategy has its type cleared before it is nested.
                    ro = Strategies.withType((Strategy) ro, null);
                }
                // If not resolved, copy resolved?
                if (ro == null || ro == c || ro.equals(c)) {
                    // The holder is built only after the first leg that changes (copy-on-write).
                    // Until then unchanged legs need no copy.
                    if (holder != null) {
                        holder.add(c);
                    }
                } else {
                    // First time?
                    if (holder == null) {
                        // For example, with legs [A, B, C] where only B resolves to B', the holder
                        // is made at i = 1. A is copied here, then B' and C are added, giving [A,
                        // B', C].
                        holder = new ObjectList(elements.size());
                        // Copy
                        for (int k = 0; k < i; k++) {
                            // The earlier legs are copied as stored, including null entries.
                            holder.add((Contract) elements.get(k));
                        }
                    }
                    // Add
                    holder.add(ro);
                }
            }
            if (holder == null) {
                // No leg changed, so no new strategy is built.
                return strategy;
            }
            // Construct
            Strategy result = RegularStrategyFormat.createStrategy(holder.getView(), strategy.getCategory(), VersionBuildMode.BUILD_SPECIFIED_VERSION);
            // Uses the specified build mode, unlike the compacted mode of the other converters.
            holder.release();
            return result;
        } catch (Throwable t) {
            // Any failure returns the current strategy, which may already be the delegate.
            return strategy;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Derived
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Does strategy have any index contracts?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean containsDerived(Strategy strategy)
    {
        // Check
        ContractFactory fact = ContractFactory.getInstance();
        // A null strategy throws; null legs are ignored.
        ObjectListView elements = strategy.getLegs();
        for (int i = 0; i < elements.size(); i++) {
            // Contract
            Contract c = (Contract) elements.get(i);
            if (c == null) {
                continue;
            }
            // Index?
            if (fact.isIndex(c)) {
                // Stops at the first index leg.
                return true;
            }
        }
        return false;
    }

    /**
     * Map strategy elements through the contract factory. Strategies that already
     * contain index contracts are returned unchanged.
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy toMapped(Strategy strategy)
    {
        try {
            // Already contains index?
            if (Strategies.containsDerived(strategy)) {
                // A strategy holding any index leg is returned unchanged. Mapping happens only
                // when none is present.
                return strategy;
            }
            // Series contract?
            if (strategy instanceof SettledPosition) {
                // Process elements
                SettledPosition os = (SettledPosition) strategy;
                Strategy b = (Strategy) os.getContract2();
                Strategy bc = Strategies.toMapped(b);
                // Trivial case
                if (bc == b) {
                    return strategy;
                }
                return Strategies.wrapWithExpiry(bc, os.getOptionType(), os.getTimestamp());
            }
            // Standard
            if (Strategies.isBundle(strategy)) {
                Contract source = (Contract) strategy.getLegs().first();
                // Bundles are mapped through their first leg only.
                Contract dest = ContractFactory.getInstance().toBaseContract(source);
                return BundleFormatCodec.createStrategy(dest, Strategies.getSession(strategy), strategy.getCategory());
            } else {
                // Copy children
                ObjectListView elements = strategy.getLegs();
                ObjectList holder = new ObjectList(elements.size());
                ContractFactory instance = ContractFactory.getInstance();
                for (int i = 0; i < elements.size(); i++) {
                    // Contract
                    Contract c = (Contract) elements.get(i);
                    // Null legs are dropped from the mapped result.
                    if (c == null) {
                        continue;
                    }
                    // Convert
                    Contract dest = instance.toBaseContract(c);
                    // A leg without a base contract is kept as it was.
                    dest = (dest != null) ? dest : c;
                    // Remember
                    holder.add(dest);
                }
                Strategy result = RegularStrategyFormat.createStrategy(holder.getView(), strategy.getCategory(), VersionBuildMode.BUILD_COMPACTED_VERSION);
                holder.release();
                return result;
            }
        } catch (Throwable t) {
            return strategy;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Misc
    //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * With strategy type
     *
     * @param strategy
     * Strategy
     * @param type
     * StrategyType
     * @return Strategy
     */
    public static Strategy withType(Strategy strategy, StrategyType type)
    {
        // A null type is allowed; toSpecified uses it to clear the type of nested strategies.
        if (strategy == null) {
            return null;
        }
        // Process elements
        if (Strategies.isReference(strategy)) {
            Strategy tmp = Strategies.dereference(strategy);
            // When dereferencing changes nothing, the input is returned as it is, so the type is
            // not applied.
            if (tmp != null && tmp != strategy) {
                tmp = Strategies.withType(tmp, type);
                if (tmp == null) {
                    // If retyping or resolving the underlying strategy fails, the input comes back
                    // unchanged and keeps its old type.
                    return strategy;
                }
                tmp = Strategies.resolve(tmp);
                if (tmp == null) {
                    return strategy;
                }
                return tmp;
            }
            return strategy;
        }
        // SettledPosition
        if (strategy instanceof SettledPosition) {
            // Process elements
            SettledPosition os = (SettledPosition) strategy;
            Strategy b = (Strategy) os.getContract2();
            Strategy bc = Strategies.withType(b, type);
            // Trivial case
            if (bc == b) {
                // Returns the same wrapper when the inner strategy came back unchanged.
                return os;
            }
            return Strategies.wrapWithExpiry(bc, os.getOptionType(), os.getTimestamp());
        }
        // Standard
        if (Strategies.isBundle(strategy)) {
            CadencedSeries bundle = (CadencedSeries) strategy;
            // Rebuilt with the same series value and cadence; only the type differs.
            return new CadencedSeries((Instrument) strategy.getInstrument(), bundle.getSeriesValue(), bundle.getCadence(), type);
        } else {
            // Uses the same security and the leg view as returned by getLegs.
            return new Strategy((Instrument) strategy.getInstrument(), strategy.getLegs(), type);
        }
    }

    /**
     * Wrap strategy with option expiration expiry
     *
     * @param b
     * Strategy
     * @param month
     * OptionType
     * @param runs
     * long
     * @return Strategy
     */
    static SettledPosition wrapWithExpiry(Strategy b, OptionType month, long runs)
    {
        // The option type and the long value are packed into a Quantity; every caller passes the
        // original position's option type and timestamp.
        return new SettledPosition(b, new Quantity(runs, month));
    }

    /**
     * Are strategies equal, ignoring session
     *
     * @param s1
     * Strategy
     * @param s2
     * Strategy
     * @return boolean
     */
    public static boolean equalsIgnoringSession(Strategy s1, Strategy s2)
    {
        try {
            // Identity?
            if (s1 == s2) {
                return true;
            }
            // Null?
            if (s1 == null || s2 == null) {
                return false;
            }
            // Equals?
            if (s1.equals(s2)) {
                // Plain equality is tried first. Only after it fails are both sides converted to
                // precision 0 and compared again.
                return true;
            }
            // Convert to base
            s1 = Strategies.deriveContract(s1, (byte) 0);
            s2 = Strategies.deriveContract(s2, (byte) 0);
            // Null?
            if (s1 == null || s2 == null) {
                return false;
            }
            // A side that cannot be converted makes the result false.
            return s1.equals(s2);
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, Strategies.class, "equals ignoring session");
        }
        // Reached only after a logged failure; errors count as not equal.
        return false;
    }

    /**
     * Convert strategy so that all elements have given session
     *
     * @param strategy
     * Strategy
     * @param precision
     * byte
     * @return Strategy
     */
    public static Strategy deriveContract(Strategy strategy, byte precision)
    {
        try {
            // Check
            boolean ok = true;
            // Fast path: if every leg that has a security already has the requested precision, the
            // same instance is returned.
            ObjectListView elements = strategy.getLegs();
            for (int i = 0; i < elements.size(); i++) {
                // A null leg throws here. The catch then logs and returns null, the same outcome
                // as in the regular branch below.
                Security security = ((Contract) elements.get(i)).getInstrument();
                // Agnostic
                if (security == null) {
                    // Legs without a security never block the fast path.
                    continue;
                }
                // Matches?
                if (security.getPrecision() != precision) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                // Returning the same instance lets callers detect "no change" with ==.
                return strategy;
            }
            // Convert
            if (strategy instanceof SettledPosition) {
                // Process elements
                SettledPosition os = (SettledPosition) strategy;
                Strategy b = (Strategy) os.getContract2();
                // A settled position is handled by converting its wrapped strategy.
                Strategy bc = Strategies.deriveContract(b, precision);
                // Null?
                if (bc == null) {
                    // Unlike the other converters, a failed inner conversion is passed up as null.
                    return null;
                }
                // Trivial case
                if (bc == b) {
                    // Returns the original wrapper when the wrapped strategy is already at this
                    // precision.
                    return os;
                }
                // Wrap
                return Strategies.wrapWithExpiry(bc, os.getOptionType(), os.getTimestamp());
            }
            // Standard
            ContractFactory fact = ContractFactory.getInstance();
            if (Strategies.isBundle(strategy)) {
                Contract source = (Contract) strategy.getLegs().first();
                // The bundle's first leg is the only one converted.
                Contract dest = fact.applyMode(source, precision);
                if (dest == null) {
                    return null;
                }
                return BundleFormatCodec.createStrategy(dest, Strategies.getSession(strategy), strategy.getCategory());
            } else {
                ObjectList holder = new ObjectList(elements.size());
                for (int i = 0; i < elements.size(); i++) {
                    // Contract
                    Contract c = (Contract) elements.get(i);
                    if (c == null) {
                        // Any null leg, or any leg that cannot be converted, makes the whole
                        // result null.
                        return null;
                    }
                    // Derive
                    Contract dest = fact.applyMode(c, precision);
                    if (dest == null) {
                        return null;
                    }
                    // Remember
                    holder.add(dest);
                }
                // The rebuilt strategy keeps the category and leg order.
                strategy = RegularStrategyFormat.createStrategy(holder.getView(), strategy.getCategory(), VersionBuildMode.BUILD_COMPACTED_VERSION);
                holder.release();
            }
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, Strategies.class, "deriveContract");
            // Failures give null here, not the input.
            return null;
        }
        return strategy;
    }

    /**
     * Convert strategy into series contract
     *
     * @param strategy
     * Strategy
     * @param product
     * OptionRoot
     * @param month
     * OptionType
     * @param runs
     * long
     * @return ContractDetails
     */
    public static ContractDetails deriveToOptions(Strategy strategy, OptionRoot product, OptionType month, long runs)
    {
        try {
            if (strategy instanceof ContractDetails) {
                // Unwraps nested contract details first, so the result wraps the bare strategy and
                // wrappers never stack.
                return Strategies.deriveToOptions((Strategy) ((ContractDetails) strategy).getContract2(), product, month, runs);
            }
            // Create option expiration expiry
            Quantity spec = new Quantity(runs, month);
            // The product argument plays no part in the result.
            return new SettledPosition(strategy, spec);
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, Strategies.class, "deriveToOptionsContract(" + strategy + ", " + month + ", " + runs + ")");
            // Errors are logged with the arguments and give null.
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Additional
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * To explicit exchange strategy. Internally used exchange are converted to explicit exchange strategy.
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy toExplicitExchange(Strategy strategy)
    {
        // isDirty is read as "already carries an explicit exchange", the same test hasExchange
        // uses.
        Security security = strategy.getInstrument();
        // Already explicit?
        if (security.isDirty()) {
            // Nothing to add, so the same instance is returned.
            return strategy;
        }

        // The exchange is added by appending "." and the short code to the name, then parsing it
        // again in GUI form (results are cached). A null from the parser is returned as is.
        try {
            // with exchange strategy
            return Strategies.parseGui(strategy.getName() + "." + security.getShortCode());
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, ContractConverter.class, "to explicit exchange contract");
        }
        // Only an exception falls back to the input.
        return strategy;
    }

    /**
     * To implicit exchange strategy. This method removes explicit exchange from strategy representation.
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy toImplicitExchange(Strategy strategy)
    {
        Security security = strategy.getInstrument();
        // No explicit exchange?
        if (!security.isDirty()) {
            return strategy;
        }
        try {
            // Strips the short code plus the one-character separator. For example, "ABC.XY" with
            // short code "XY" gives 6 - 2 - 1 = 3 characters, "ABC". A name too short for this
            // throws and the input is returned.
            String name = strategy.getName();
            // without exchange strategy
            return Strategies.parseGui(name.substring(0, name.length() - security.getShortCode().length() - 1));
        } catch (Throwable t) {
            // Log
            AppContext.ErrorReporter.report(t, ContractConverter.class, "to implicit exchange contract");
        }
        // Reached only when the substring or the parse throws.
        return strategy;
    }

    /**
     * Does strategy have an exchange?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean hasExchange(Strategy strategy)
    {
        Security security = strategy.getInstrument();
        // A strategy without a security throws here.
        return security.isDirty();
    }

    /**
     * Does strategy have a flagged exchange?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean hasFlaggedExchange(Strategy strategy)
    {
        // No exchange?
        Security security = strategy.getInstrument();
        // Only strategies with an explicit exchange can be flagged.
        if (!security.isDirty()) {
            return false;
        }
        // Flagged exchange?
        Contract leg = (Contract) strategy.getLegs().first();
        // Only the first leg is checked.
        return ContractFactory.getInstance().isRolling(leg);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Access
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Is options bundle strategy?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean isEquityOption(Strategy strategy)
    {
        // Decided by class alone; no leg is inspected.
        return strategy instanceof ResolvedContract;
    }

    /**
     * Is bundle?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean isBundle(Strategy strategy)
    {
        // Bundles are exactly the CadencedSeries instances.
        return strategy instanceof CadencedSeries;
    }

    /**
     * Returns session for bundle strategy, for other types returns null
     *
     * @param strategy
     * Strategy
     * @return Cadence
     */
    public static Cadence getSession(Strategy strategy)
    {
        // Null for every non-bundle strategy.
        Cadence period = null;
        if (strategy instanceof CadencedSeries) {
            period = ((CadencedSeries) strategy).getCadence();
        }
        return period;
    }

    /**
     * Is reference strategy?
     *
     * @param strategy
     * Strategy
     * @return boolean
     */
    public static boolean isReference(Strategy strategy)
    {
        // Only WrappedContract2 instances count as references.
        return strategy instanceof WrappedContract2;
    }

    /**
     * Resolve strategy
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy resolve(Strategy strategy)
    {
        // May give null; the callers fall back to the unresolved strategy when it does.
        return (Strategy) OtcManager.getInstance().createContract(strategy);
    }

    /**
     * Dereference strategy
     *
     * @param strategy
     * Strategy
     * @return Strategy
     */
    public static Strategy dereference(Strategy strategy)
    {
        // Unwraps one level only.
        if (strategy instanceof WrappedContract2) {
            Contract c = ((WrappedContract2) strategy).getUnderlying3();
            if (c != null && c instanceof Strategy) {
                return (Strategy) c;
            }
        }
        // Returns the input itself when it is not a reference or its underlying object is not a
        // strategy. Callers use identity to detect that no dereference happened.
        return strategy;
    }

    /**
     * Create a bundle strategy of the leg over the given cadence.
     */
    public static Strategy createOptionCombo(Contract leg, Cadence cadence, StrategyType type)
    {
        return BundleFormatCodec.createStrategy(leg, cadence, type);
    }
}
