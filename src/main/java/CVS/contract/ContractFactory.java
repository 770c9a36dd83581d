/*
 * Central place for looking up, classifying, resolving and describing contracts, held as a
 * singleton that is created on first use. The constructor registers two resolvers under "CVS" and
 * "CME" and makes the "CVS" one the active provider. Most instance methods forward to that
 * provider and turn any thrown error into null, false or the unchanged input. Classification is
 * done with instanceof checks paired with cast helpers. resolveFully and resolveWithFlags chain
 * these checks with provider calls, and resolveFully recurses while a step yields a different
 * contract. Resolved options are kept in strategyCache, which clearCaches empties, and the static
 * describe methods build display text from the same checks.
 */
package CVS.contract;

import CVS.util.BitFlags;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;
import CVS.quotes.FieldSetSource;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServerAPI;
import CVS.contracts.SpreadLeg;
import CVS.contracts.LegUtil;
import CVS.derivatives2.StrikeQuote;
import CVS.derivatives2.DerivativeSide;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.SwDerivative;
import CVS.derivatives2.OptionType;
import CVS.y.yields.ParYield;

import java.util.HashMap;
import java.util.Hashtable;

public class ContractFactory {

    /**
     * Must stay volatile for the double-checked locking in getInstance: without it another thread
     * could see a non-null reference to a factory whose fields are not yet visibly set.
     */
    private static volatile ContractFactory instance = null;
    /**
     * Provider that every lookup and resolution call goes through. It is set once in the
     * constructor to the "CVS" entry, and nothing in this class reassigns it, so getProvider and
     * getDefaultProvider return the same object.
     */
    private ContractService provider;
    /**
     * Raw table of ContractService implementations keyed by "CVS" and "CME". Each resolver is
     * built with a reference back to this factory.
     */
    private Hashtable providers;
    private ExchangesData symbolTable;
    /**
     * Memo of option resolutions, keyed by the option contract and holding the ContractDetails the
     * server resolver returned. Every read and write synchronizes on the map itself, and
     * clearCaches empties it.
     */
    private HashMap strategyCache;

    /**
     * Lazily builds the one shared factory. The unsynchronized first check skips the lock once the
     * instance exists; the second check inside the lock stops two racing threads from each
     * constructing one.
     */
    public static ContractFactory getInstance() {

        if (instance == null) {
            synchronized (ContractFactory.class) {
                if (instance == null) {
                    instance = new ContractFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, from getInstance. The resolvers receive this factory while it is still being
     * built, so they must not call back into it from their own constructors.
     */
    private ContractFactory() {
        symbolTable = ExchangesData.getInstance();
        providers = new Hashtable();
        providers.put("CVS", new SecurityResolver(this));
        providers.put("CME", new SymbolResolver(this));
        // The cast is needed because the raw Hashtable returns Object. Choosing the "CVS" key
        // makes SecurityResolver the provider for every forwarding method below.
        provider = (ContractService)providers.get("CVS");
        strategyCache = new HashMap(1);
    }

    /**
     * Clears only the converter's static state; the option cache in strategyCache is left intact,
     * unlike in clearCaches.
     */
    public void reset() {
        ContractConverter.resetState();
    }

    public void clearCaches() {
        ContractConverter.releaseCaches();
        // Locks the same monitor that resolveFully uses around its get and put, so clearing cannot
        // interleave with a cache update.
        synchronized (strategyCache) {
            strategyCache.clear();
        }
    }

    public ContractService getProvider() {
        return provider;
    }

    public ContractService getDefaultProvider() {
        return (ContractService)providers.get("CVS");
    }

    /**
     * Any Throwable from the provider, including runtime errors, becomes null, so a caller cannot
     * tell "not found" from a failed lookup.
     */
    public Contract findContract(String name) {
        try {
            return provider.findByName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Passes its argument to provider.findByCode; a failure gives null, as in findContract.
     */
    public Contract findContractByName(String code) {
        try {
            return provider.findByCode(code);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Looks the contract up through provider.findByKey; a failure gives null.
     */
    public Contract findContractById(String uuid) {
        try {
            return provider.findByKey(uuid);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Builds upper-cased symbol, upper-cased month and a two-digit year. For example ("es", "h",
     * 2024) reduces 2024 to 24 and gives "ESH24", while year 5 or 2005 both give "05". A null
     * symbol or month throws NullPointerException from toUpperCase.
     */
    public String buildFuturesCode(String symbol, String month, int year) {
        // The pooled builder is turned into a String before being recycled, so the returned code
        // does not depend on the builder's later reuse.
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append(symbol.toUpperCase());
        builder.append(month.toUpperCase());
        // Only years above 99 are reduced modulo 100; a year from 10 to 99 is appended as given.
        if (year > 99) {
            year %= 100;
        }
        if (year < 10) {
            builder.append('0');
        }
        builder.append(year);
        String code = builder.toString();
        StringBuilderPool.recycle(builder);
        return code;
    }

    /**
     * Option code is the futures code, then 'C' or 'P', then seven characters of the strike
     * formatted with the product's spread code, plus "N" when the strike is negative. Each failure
     * is logged locally and gives null.
     */
    public String buildOptionCode(String symbol, String month, int year, boolean isPut, double strike) {
        String futureCode = buildFuturesCode(symbol, month, year);
        if (futureCode == null) {
            EventReporter.report("Contract Factory: invalid futures for ["+symbol+", "+month+", "+year+", "+isPut+", "+strike+"]", getClass(), LogDestination.LOCAL);
            return null;
        }
        // The product is needed for its spread code, which controls how the strike is formatted;
        // an unknown symbol ends the build with null.
        Security security = symbolTable.getProductById(symbol);
        if (security == null) {
            EventReporter.report("Contract Factory: invalid symbol for ["+symbol+", "+month+", "+year+", "+isPut+", "+strike+"]", getClass(), LogDestination.LOCAL);
            return null;
        }
        // The formatted price must be at least nine characters long. substring(2, 9) keeps the
        // characters at indexes 2 to 8, and shorter output (or a null) throws, which the catch
        // turns into a logged null.
        String spreadCode = PriceCodec.formatPrice(security.getSpreadCode(), strike);
        try {
            spreadCode = spreadCode.substring(2, 9);
            // Double.compare orders -0.0 below 0.0, so a strike of -0.0 also gets the "N" suffix,
            // while NaN compares above zero and gets none.
            if (Double.compare(strike, 0.0) < 0) {
                spreadCode += "N";
            }
        } catch (Throwable e) {
            EventReporter.report("Contract Factory: invalid strike: "+spreadCode+" for ["+symbol+", "+month+", "+year+", "+isPut+", "+strike+"]", getClass(), LogDestination.LOCAL);
            return null;
        }
        StringBuilder builder = StringBuilderPool.borrow();
        builder.append(futureCode);
        // For example futures code "ESH24" and a put give "ESH24P" followed by the seven strike
        // characters.
        if (!isPut) {
            builder.append('C');
        } else {
            builder.append('P');
        }
        builder.append(spreadCode);
        String code = builder.toString();
        StringBuilderPool.recycle(builder);
        return code;
    }

    /**
     * Options are replaced by their getContract2 value; otherwise a contract the provider accepts
     * through isIndex is normalized with getNext. Anything else comes back unchanged.
     */
    public Contract resolve(Contract contract) {
        if (isOption(contract)) {
            return ((ContractDetails)contract).getContract2();
        }
        else if (canResolve(contract)) {
            return normalize(contract);
        }
        return contract;
    }
    /**
     * This provider check decides, across the class, whether a contract may be passed to
     * normalize: resolveFully, getContractType, prefetchContracts, getUnderlying and isTasContract
     * all test it first.
     */
    public boolean canResolve(Contract contract) {
        try {
            return provider.isIndex(contract);
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * Answers with provider.isSpread; a failure gives false.
     */
    public boolean isTradable(Contract contract) {
        try {
            return provider.isSpread(contract);
        } catch (Throwable e) {
            return false;
        }
    }
    /**
     * A failure returns the input, but a null from the provider is passed through, which is why
     * resolveFully and getContractType test the result for null.
     */
    public Contract normalize(Contract contract) {
        try {
            return provider.getNext(contract);
        } catch (Throwable e) {
            return contract;
        }
    }
    /**
     * Forwards to provider.getInverse; a failure returns the input unchanged.
     */
    public Contract canonicalize(Contract contract) {
        try {
            return provider.getInverse(contract);
        } catch (Throwable e) {
            return contract;
        }
    }
    /**
     * Forwards to provider.shift with the same offset; a failure returns the input unchanged.
     */
    public Contract shift(Contract contract, int shift) {
        try {
            return provider.shift(contract, shift);
        } catch (Throwable e) {
            return contract;
        }
    }
    /**
     * Walks the chain back count steps through the provider. A missing link or a failure gives
     * null.
     */
    public Contract getPreviousContract(Contract contract, int count) {
        try {
            Contract c = contract;
            // A count of zero or less returns the input unchanged; with count 2 getPrevious is
            // applied twice, stopping early if a step gives null.
            for (int i = 0; i < count && c != null; i++) {
                c = provider.getPrevious(c);
            }
            return c;
        } catch (Throwable e) {
            return null;
        }
    }
    /**
     * A continuation contract is the zero-quantity template of its instrument (see toConcrete).
     */
    public boolean isContinuation(Contract contract) {
        return isZeroQuantity(contract);
    }
    /**
     * Builds a fresh one-argument CountedWrapper around the contract's instrument; a null
     * instrument gives null from createContract.
     */
    public Contract toContinuation(Contract contract) {
        if (contract == null) return null;
        return createContract(contract.getInstrument());
    }
    /**
     * The contract of the given period (1 = front) of the contract's instrument; normalize
     * resolves it to the dated contract.
     */
    public Contract applyPeriod(Contract contract, int period) {
        // A null contract stays null. If the wrapper cannot be built, createContract gives null
        // and the original contract is returned instead.
        if (contract == null) return null;
        Contract c = createContract(contract.getInstrument(), period);
        return (c == null ? contract : c);
    }
    /**
     * Spot contracts are those that classify as COMMODITY_INDEX.
     */
    public boolean isSpot(Contract contract) {
        return getContractType(contract) == InstrumentType.COMMODITY_INDEX;
    }
    /**
     * Any error thrown while constructing the wrapper is turned into null.
     */
    public Contract createContract(Security instrument, int shift) {
        try {
            return new CountedWrapper(instrument, shift);
        } catch (Throwable e) {
            return null;
        }
    }
    /**
     * Only Countable contracts can be zero-quantity; null and every other kind give false.
     */
    public boolean isZeroQuantity(Contract contract) {
        if (contract == null) return false;
        if (contract instanceof Countable) {
            return ((Countable)contract).count() == 0;
        } else {
            return false;
        }
    }
    /**
     * Zero-quantity contracts and those the provider reports through isExpired are returned as
     * they are, checked in that order. A ComContract is replaced by a new CountedWrapper of its
     * instrument, and all other kinds pass through.
     */
    public Contract toConcrete(Contract contract) {
        if (contract == null) return null;
        if (isZeroQuantity(contract)) {
            return contract;
        }
        if (isIndex(contract)) {
            return contract;
        }
        if (isSimpleContract(contract)) {
            return new CountedWrapper(contract.getInstrument());
        }
        return contract;
    }

    public Contract createContract(Security instrument) {
        if (instrument == null) return null;
        return new CountedWrapper(instrument);
    }

    /**
     * Null symbol or a symbol ExchangesData does not know gives null; otherwise the product is
     * wrapped.
     */
    public Contract createContract(String symbol) {
        if (symbol == null) {
            return null;
        }
        Security security = symbolTable.getProductById(symbol);
        if (security == null) {
            return null;
        }
        return new CountedWrapper(security);
    }

    /**
     * Uses provider.isExpired without a try block, so unlike canResolve any provider exception
     * reaches the caller.
     */
    public boolean isIndex(Contract contract) {
        return provider.isExpired(contract);
    }

    /**
     * Forwards to provider.getPrevious with no error handling, so provider exceptions propagate.
     */
    public Contract toBaseContract(Contract contract) {
        return provider.getPrevious(contract);
    }

    /**
     * Forwards to provider.fromInstrument with no error handling.
     */
    public Contract lookupBySymbol(Security instrument) {
        return provider.fromInstrument(instrument);
    }

    public boolean isSimpleContract(Contract contract) {
        return (contract instanceof ComContract);
    }

    /**
     * The as-methods in this class share one pattern: a failing cast throws ClassCastException,
     * which is caught and turned into null, while a null input casts to null without throwing.
     */
    public ComContract asSimple(Contract contract) {
        try {
        return (ComContract)contract;
        } catch (Throwable e) { return null; }
    }

    public boolean isOption(Contract contract) {
        return (contract instanceof ContractDetails);
    }

    public ContractDetails asOption(Contract contract) {
        try {
        return (ContractDetails)contract; } catch (Throwable e) { return null; }
    }

    public boolean isFuture(Contract contract) {
        return (contract instanceof BookedContract);
    }

    public BookedContract asFuture(Contract contract) {
        try {
        return (BookedContract)contract;
        } catch (Throwable e) { return null; }
    }

    /**
     * Builds the future directly from its parts, without going through the provider.
     */
    public BookedContract createFuture(Security instrument, FutureMonthCode month, YearCode year) {
        return new BookedContract(instrument, month, year);
    }

    public boolean isFormula(Contract contract) {
        return (contract instanceof FormulaInstrument);
    }

    public FormulaInstrument asFormula(Contract contract) {
        try {
        return (FormulaInstrument)contract;
        } catch (Throwable e) { return null; }
    }

    /**
     * Null is returned both when the lookup fails and when the name resolves to something that is
     * not a FormulaInstrument, because the failing cast is caught too.
     */
    public FormulaInstrument findFormula(String symbol) {
        try {
            return (FormulaInstrument)provider.findByName(symbol);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Delegates the binding of the formula to the supplied table to ContractUtils.remap.
     */
    public FormulaInstrument bindFormula(FormulaInstrument formula, Hashtable table) {
        return ContractUtils.remap(formula, table);
    }

    public boolean isStrategy(Contract contract) {
        return (contract instanceof Strategy);
    }

    /**
     * Decided by Strategies.isEquityOption.
     */
    public boolean isPackedStrategy(Strategy strategy) {
        return Strategies.isEquityOption(strategy);
    }

    /**
     * The instanceof test means no cast can fail here, so non-strategies, including null, simply
     * give null.
     */
    public Strategy asStrategy(Contract contract) {
        try {
            return ((contract instanceof Strategy) ? (Strategy)contract : null);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A name that resolves to a non-strategy gives null through asStrategy.
     */
    public Strategy findStrategy(String name) {
        try {
            Contract code = provider.findByName(name);
            return asStrategy(code);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A strategy that already has a category is returned as is. Otherwise the options cache is
     * asked for a typed version, and the original is kept when that gives null. Errors are
     * reported and the original is returned, which is null for a null input.
     */
    public Strategy toTypedStrategy(Strategy strategy) {
        try {
            if (strategy.getCategory() != null) {
                return strategy;
            } else {
                Strategy typed = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().normalize(strategy);
                if (typed == null) {
                    return strategy;
                } else {
                    return typed;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "map untyped to typed strategy");
            return strategy;
        }
    }

    /**
     * True only for a strategy with at least one leg where every leg is a ContractDetails. The
     * size check and the scan run while holding the lock of the list's backing collection, so they
     * see one consistent set of legs.
     */
    public boolean isOptionStrategy(Contract contract) {
        try {
            if (!isStrategy(contract)) {
                return false;
            }
            Strategy strategy = asStrategy(contract);
            CVS.collections.ObjectListView list = strategy.getLegs();
            synchronized (list.getList()) {
                if (list.size() == 0) {
                    return false;
                }
                for (int i=0;i<list.size();i++) {
                    if (!isOption((Contract)list.get(i))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "contracts factory - is option strategy: "+contract);
        }
        return false;
    }

    /**
     * A strategy whose legs are all futures; like isOptionStrategy, no legs or a failure gives
     * false.
     */
    public boolean isFutureSpread(Contract contract) {
        try {
            if (!isStrategy(contract)) {
                return false;
            }
            Strategy strategy = asStrategy(contract);
            CVS.collections.ObjectListView list = strategy.getLegs();
            synchronized (list.getList()) {
                if (list.size() == 0) {
                    return false;
                }
                for (int i=0;i<list.size();i++) {
                    if (!isFuture((Contract)list.get(i))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "contracts factory - is future spread: "+contract);
        }
        return false;
    }

    /**
     * Equity means any StockInstrument; isStock is the same test under another name.
     */
    public boolean isEquity(Contract contract) {
        return (contract instanceof StockInstrument);
    }

    public StockInstrument asEquity(Contract contract) {
        try {
        return (StockInstrument)contract;
        } catch (Exception e) {}
        return null;
    }

    /**
     * A name that resolves to a non-stock gives null, because the failing cast is caught.
     */
    public StockInstrument findEquity(String name) {
        try {
            return (StockInstrument)provider.findByName(name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards the stock and the new name to StockContractParser.deriveOnExchange; resolveEquity
     * relies on this to rename stocks.
     */
    public StockInstrument renameEquity(StockInstrument stock, String newName) {
        return StockContractParser.deriveOnExchange(stock, newName);
    }

    public boolean isAccount(Contract contract) {
        return (contract instanceof ErisGuiContract);
    }

    public boolean isBasket(Contract contract) {
        return (contract instanceof WrappedContract);
    }

    public boolean isSpecialContract(Contract contract) {
        return (contract instanceof CVS.contract2.Contract);
    }

    public CVS.contract2.Contract asSpecialContract(Contract contract) {
        try {
            return (CVS.contract2.Contract)contract;
        } catch (Exception e) {}
        return null;
    }

    public boolean isRate(Contract contract) {
        return (contract instanceof FxContract);
    }

    public FxContract asRate(Contract contract) {
        try {
        return (FxContract)contract;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Like findEquity, a result that is not an FxContract is swallowed and gives null.
     */
    public FxContract findRate(String symbol) {
        try {
            return (FxContract)provider.findByName(symbol);
        } catch (Exception e) {}
        return null;
    }

    public boolean isSpread(Contract contract) {
        return (contract instanceof CfdContract);
    }

    public CfdContract asSpread(Contract contract) {
        try {
            return (CfdContract)contract; } catch (Exception e) {}
        return null;
    }

    public boolean isBundle(Contract contract) {
        return (contract instanceof Instrument2);
    }

    public Instrument2 asBundle(Contract contract) {
        try {
        return (Instrument2)contract;
        } catch (Exception e) { return null; }
    }

    public boolean isSynthPackedStrategy(Contract contract) {
        return (contract instanceof SessionContract);
    }

    public SessionContract asSynthPackedStrategy(Contract contract) {
        try {
        return (SessionContract)contract;
        } catch (Exception e) { return null; }
    }

    public boolean isSynthSpread(Contract contract) {
        return (contract instanceof SyntheticContract);
    }

    public SyntheticContract asSynthSpread(Contract contract) {
        try {
            return (SyntheticContract)contract;
        } catch (Exception e) { return null; }
    }

    public boolean isSynthYield(Contract contract) {
        return (contract instanceof GoContract);
    }

    public GoContract asSynthYield(Contract contract) {
        try {
            return (GoContract)contract;
        } catch (Exception e) { return null; }
    }

    public boolean isSynthPrice(Contract contract) {
        return (contract instanceof TypedContract);
    }

    public TypedContract asSynthPrice(Contract contract) {
        try {
        return (TypedContract)contract;
        } catch (Exception e) { return null; }
    }

    /**
     * A TypedContract simplifies to its base. For a formula, every leg's name in the formula name
     * is replaced with its simplified leg's name, recursing through nested formulas. An unchanged
     * name returns the formula itself, and a changed one is looked up again by name, which may
     * give null. Any other contract, or any failure, comes back unchanged.
     */
    public Contract simplifyFormula(Contract contract) {

        try {
            if (contract instanceof TypedContract) {
                return ((TypedContract)contract).getBase();
            }
            else if (contract instanceof FormulaInstrument) {
                FormulaInstrument original = (FormulaInstrument)contract;
                String name = original.getName();
                String origName = name;
                CVS.collections.ObjectListView legs = original.getOrderedLegs();
                for (int i=0;i<legs.size();i++) {
                    Contract leg = (Contract)legs.get(i);
                    if (leg == null) continue;
                    Contract simple = simplifyFormula(leg);
                    if (simple == null) continue;
                    // String.replace swaps every occurrence of the leg name. For example, if leg
                    // "A" has base "A2", the name "A-B" becomes "A2-B". A leg that is not typed
                    // simplifies to itself, so its replacement leaves the name as it was.
                    name = name.replace(leg.getName(), simple.getName());
                }
                if (origName.equals(name))
                    return contract;
                return findContract(name);
            }
            else {
                return contract;
            }
        } catch (Throwable e) {
        }
        return contract;
    }

    /**
     * Forwards the series byte to provider.withOffset; a failure returns the prototype unchanged.
     */
    public Contract applyMode(Contract prototype, byte series) {
        
        try {
            return provider.withOffset(prototype, series);
        } catch (Throwable e) { return prototype; }
    }

    /**
     * Sameness is decided by provider.isSameSeries; a failure counts as not equivalent.
     */
    public boolean isEquivalentTo(Contract c1, Contract c2) {
        try {
            return provider.isSameSeries(c1, c2);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Byte.MIN_VALUE (-128) stands for a missing contract or instrument. The rate code is narrowed
     * to a byte, so a value outside -128..127 wraps; for example 200 becomes -56.
     */
    public byte getTypeCode(Contract contract) {
        if (contract == null || contract.getInstrument() == null) {
            return Byte.MIN_VALUE;
        }
        return (byte)contract.getInstrument().getRateCode();
    }

    /**
     * Resolves a contract step by step according to its kind, recursing only when a step gives
     * something not equal to its input, so each chain ends once a contract maps to itself. The
     * branch order matters because a contract can pass several of these tests, and only the first
     * matching branch runs. Branches that fall through, or that swallow an error, return the
     * contract as it came in.
     */
    public Contract resolveFully(Contract contract) {

        if (contract == null) return contract;

        // Bundles are standardized through provider.getAtm unless the provider already reports
        // them tradable, and are not resolved further.
        if (isBundle(contract)) {
            if (!isNormalized(contract)) {
                contract = toStandard(contract);
            }
            return contract;
        }
        else if (isRolling(contract)) {
            // Rolling contracts move to the nearest expiry through provider.getForward, and the
            // result is resolved again.
            return resolveFully(toNearestExpiry(contract));
        }
        else if (isSynthPrice(contract)) {
            // Synthetic price contracts are reduced to their base and resolved again only when the
            // base differs.
            Contract simple = simplifyFormula(contract);
            if (!simple.equals(contract)) {
                return resolveFully(simple);
            }
        }
        else if (isStrategy(contract)) {
            // A strategy the provider can resolve is normalized and resolved again. Otherwise an
            // untyped strategy is first given a category through the options cache, and then
            // Strategies.resolve produces the result.
            if (canResolve(contract)) {
                Contract strategy = normalize(contract);
                if (strategy == null || strategy.equals(contract)) {
                    return contract;
                }
                else {
                    return resolveFully(strategy);
                }
            } else {
                Strategy strategy = asStrategy(contract);
                if (strategy != null && strategy.getCategory() == null) {
                    strategy = toTypedStrategy(strategy);
                }
                return Strategies.resolve(strategy);
            }
        }
        else if (isSynthPackedStrategy(contract)) {
            // The three synthetic kinds below each unwrap to an inner contract and resolve that
            // again. A null or equal inner contract, or any error, leaves the original.
            try {
                Contract strategy = ((SessionContract)contract).getContract();
                if (strategy == null || strategy.equals(contract)) {
                    return contract;
                }
                return resolveFully(strategy);
            } catch (Throwable e) {
            }
        }
        else if (isSynthSpread(contract)) {
            try {
                Contract strategy = ((SyntheticContract)contract).resolve();
                if (strategy == null || strategy.equals(contract)) {
                    return contract;
                }
                return resolveFully(strategy);
            } catch (Throwable e) {
            }
        }
        else if (isSynthYield(contract)) {
            try {
                Contract strategy = ((GoContract)contract).getContract();
                if (strategy == null || strategy.equals(contract)) {
                    return contract;
                }
                return resolveFully(strategy);
            } catch (Throwable e) {
            }
        }
        else if (isEquity(contract)) {
            return resolveEquity(asEquity(contract));
        }
        else if (canResolve(contract)) {
           
            // Generic case: a provider null ends resolution with null, and an unchanged result
            // stops recursion.
            Contract resolved = normalize(contract);
            if (resolved == null) {
                return null;
            }
            else if (resolved.equals(contract)) {
                return contract;
            }
            else {
                return resolveFully(resolved);
            }
        }
        else if (isOption(contract)) {
            ContractDetails opt = asOption(contract);
            // Only options with a settlement root are resolved through the server; others are
            // returned unchanged. The map lock is held for the get and for the put but not during
            // the server call, so concurrent misses for the same option may each call the
            // resolver, and the last put is kept.
            if (opt.getSettlement() != null) {
                // resolved options are cached per contract
                ContractDetails cached;
                synchronized (strategyCache) {
                    cached = (ContractDetails)strategyCache.get(opt);
                }
                if (cached != null) {
                    return (Contract) cached;
                } else {
                    Contract resolved = ServerAPI.getInstance().getContractsHandler().getResolver().resolve(contract);
                    // A null from the server resolver is not cached, so the next call for that
                    // option asks the server again.
                    if (resolved != null) {
                        synchronized (strategyCache) {
                            strategyCache.put(opt, (ContractDetails)resolved);
                        }
                        return resolved;
                    }
                }
            }
        }
        return contract;
    }

    /**
     * Gives a stock a name derived from trade data, and only when it has no option chain yet.
     * Missing trade data, an empty field list, or a null from renameEquity all leave the original
     * stock.
     */
    private StockInstrument resolveEquity(StockInstrument stock) {

        StockInstrument upd = stock;

        if (stock.getOptionChain() == null) {
            FieldSetSource fields = ServerAPI.getInstance().getQuoteHandler().getFutures().getTradeData(stock);
            if (fields == null) return stock;
            // For a stock that is also an option, the first field name is used to look up more
            // names; the first of those wins, and if there are none the field name itself is used.
            if (isOption(stock)) {
                CVS.collections.ObjectListView list = fields.getFields();
                if (list == null || list.size() == 0) return stock;
                CVS.collections.ObjectListView ids = fields.getFieldsByName((String)list.first());
                if (ids == null || ids.size() == 0) {
                    upd = renameEquity(stock, (String)list.first());
                }
                else {
                    upd = renameEquity(stock, (String)ids.first());
                }
            }
            else {
                // For a plain stock, the first field value is used as the new name when it is not
                // null.
                String roots = (String)fields.getFields().first();
                if (roots != null) {
                    upd = renameEquity(stock, roots);
                }
            }
        }
        return (upd == null ? stock : upd);
    }

    public boolean isContractSource(Contract contract) {
        return (contract instanceof ContractSource);
    }

    /**
     * Warms server-side data in two batches. The first pass sends every contract the provider can
     * resolve to the margin map request in one call. The second pass normalizes strategies where
     * possible and hands those still lacking a category to the options cache for indexing. Each
     * working list is sized at half the input, released after use, and an empty batch skips its
     * server call.
     */
    public void prefetchContracts(CVS.collections.ObjectListView contracts) {

        ContractFactory factory = getInstance();
        CVS.collections.ObjectList simple = new CVS.collections.ObjectList(contracts.size() / 2);
        for (int i=0;i<contracts.size();i++) {
            Contract paper = (Contract)contracts.get(i);
            if (factory.canResolve(paper)) {
                simple.add(paper);
            }
        }
        if (simple.size() > 0) {
            ServerAPI.getInstance().getContractsHandler().getMarginMap(simple.getView());
        }
        simple.release();

        CVS.collections.ObjectList strategies = new CVS.collections.ObjectList(contracts.size() / 2);
        for (int i=0;i<contracts.size();i++) {
            Contract paper = (Contract)contracts.get(i);
            if (!factory.isStrategy(paper)) continue;
            Contract resolved = paper;
            if (factory.canResolve(paper)) {
                resolved = factory.normalize(paper);
            }
            if (resolved == null) continue;
            Strategy strategy = factory.asStrategy(resolved);
            if (strategy == null || strategy.getCategory() != null) continue;
            strategies.add(strategy);
        }
        if (strategies.size() > 0) {
            ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().indexStrategies(strategies.getView());
        }
        strategies.release();

    }

    public Contract resolveWithDefaults(Contract contract) {
        // 31 is 1|2|4|8|16, so every flag that resolveWithFlags tests is enabled.
        return resolveWithFlags(contract, 31L);
    }

    /**
     * Steps run in a fixed order: OTC unwrapping or rewrapping, then bundle standardizing or (with
     * flag 4) rolling, then normalizing (flag 1), then typing strategies (flag 8), then full
     * option resolution (flag 16). Each later step overwrites resolved. For example, flags 9 (1|8)
     * normalize the contract and then give a strategy result its category.
     */
    public Contract resolveWithFlags(Contract contract, long flags) {

        Contract resolved = contract;
        // flag 2 unwraps OTC contracts; without it the resolved underlying is wrapped as OTC again
        if (BitFlags.hasFlags(flags, 2L)) {
            if (isOtc(contract)) {
                contract = asOtc(contract).getUnderlying3();
                resolved = contract;
            }
        } else {
            // The underlying is resolved with the same flags and rewrapped through OtcManager only
            // when it changed. If the wrapper is null or not a Contract, the original OTC contract
            // is kept.
            if (isOtc(contract)) {
                Contract basket = asOtc(contract).getUnderlying3();
                Contract mapped = resolveWithFlags(basket, flags);
                if (mapped != null && !mapped.equals(basket)) {
                    WrappedContract2 wrapped = OtcManager.getInstance().createContract(mapped);
                    if (wrapped != null && wrapped instanceof Contract) {
                        contract = (Contract)wrapped;
                        resolved = contract;
                    }
                }
            }
        }
        // Bundles are standardized whatever the flags are; flag 4 only affects contracts that are
        // not bundles.
        if (isBundle(contract)) {
            if (!isNormalized(contract)) {
                contract = toStandard(contract);
                resolved = contract;
            }
        }
        else if (BitFlags.hasFlags(flags, 4L) && isRolling(contract)) {
            contract = toNearestExpiry(contract);
            resolved = contract;
        }
        // Normalizes from contract, not from resolved, and a null result falls back to contract.
        if (BitFlags.hasFlags(flags, 1L)) {
            Contract mapped = normalize(contract);
            resolved = (mapped == null) ? contract : mapped;
        }
        if (BitFlags.hasFlags(flags, 8L) && isStrategy(resolved)) {
            Strategy strategy = asStrategy(resolved);
            if (strategy != null) {
                Strategy typed = toTypedStrategy(strategy);
                resolved = ((typed == null) ? strategy : typed);
            }
        }
        // Tested on contract rather than resolved, and resolveFully starts again from contract, so
        // when it applies its result replaces whatever flags 1 and 8 produced.
        if (BitFlags.hasFlags(flags, 16L) && (isOption(contract) || isOptionStrategy(contract))) {
            resolved = resolveFully(contract);
        }
        return resolved;
    }

    /**
     * Builds display text by kind. A stock first tries the symbol from the futures quote handler.
     * Formulas and strategies list their legs. StrikeQuote derivatives show their own fields, and
     * contract2 contracts show root and source code; every other kind uses describeSimple. OTC
     * contracts get a suffix, and any error is reported with the describeSimple text returned
     * instead.
     */
    public static String describe(Contract contract) {

        try {
            if (contract instanceof StockInstrument) {
                String metaDesc = ServerAPI.getInstance().getQuoteHandler().getFutures().getSymbol((StockInstrument)contract);
                if (metaDesc != null) return metaDesc;
            }
            StringBuffer buffer = new StringBuffer();
            String sep = " : ";
            // The first leg is described in full. Each later leg after " : " shows only what
            // differs from the leg before it: the short name if the instruments differ, the expiry
            // if the month or year differs, and then its option text. So two legs that differ only
            // in month read roughly "<name> <month1> <year> : <month2> <year>".
            if (contract instanceof FormulaInstrument) {
                FormulaInstrument formula = (FormulaInstrument)contract;
                CVS.collections.ObjectListView legs = formula.getOrderedLegs();
                for (int i=0;i<legs.size();i++) {
                    if (i > 0) {
                        buffer.append(sep);
                        Contract c1 = (Contract)legs.get(i-1);
                        Contract c2 = (Contract)legs.get(i);
                        Security s1 = c1.getInstrument();
                        Security s2 = c2.getInstrument();
                        boolean hasSecurities = s1 != null && s2 != null;
                        FutureMonthCode m1 = c1.getPricing();
                        FutureMonthCode m2 = c2.getPricing();
                        YearCode y1 = c1.getSettings();
                        YearCode y2 = c2.getSettings();
                        boolean hasExp = m1 != null && m2 != null && y1 != null && y2 != null;
                        if (hasSecurities && !s1.getNameShort().equalsIgnoreCase(s2.getNameShort())) {
                            String name = s2.getNameShort();
                            // A space is added only when the buffer does not already end in one.
                            // Since the separator ends with a space, this avoids doubled spaces
                            // between pieces.
                            if (!name.isEmpty() && !buffer.toString().endsWith(" ")) {
                                buffer.append(" ");
                            }
                            buffer.append(name);
                        }
                        if (hasExp && (!m1.getMonthName().equalsIgnoreCase(m2.getMonthName()) || y1.getYear() != y2.getYear())) {
                            String exp = describeExpiry(c2);
                            if (!exp.isEmpty() && !buffer.toString().endsWith(" ")) {
                                buffer.append(" ");
                            }
                            buffer.append(exp);
                        }
                        String name = describeOptionType(c2);
                        if (!name.isEmpty() && !buffer.toString().endsWith(" ")) {
                            buffer.append(" ");
                        }
                        buffer.append(name);
                    } else {
                        buffer.append(describeSimple((Contract)legs.get(i)));
                    }
                }
            }
            else if (contract instanceof Strategy) {
                // Each leg can be prefixed with Buy or Sell and a quantity, taken from the
                // strategy's effective formula coefficient rounded to the nearest whole number.
                // For example -2.4 rounds to -2 and reads "Sell 2", while -0.4 rounds to 0 and
                // reads "Buy 0".
                Strategy strategy = (Strategy)contract;
                ResolvedExpression expression = ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getEffectiveFormula(strategy);
                CVS.collections.ObjectListView legs = strategy.getLegs();
                for (int i=0;i<legs.size();i++) {
                    String prefix = "";
                    try {
                        if (expression != null && expression.getCoefCount() > 0) {
                            int roundedCoef = (int)Math.round(expression.getCoef(i));
                            if (roundedCoef >= 0) {
                                prefix += Messages.getMessage("General", "Buy");
                                prefix += " ";
                                prefix += roundedCoef;
                                prefix += " ";
                            } else {
                                prefix += Messages.getMessage("General", "Sell");
                                prefix += " ";
                                prefix += -roundedCoef;
                                prefix += " ";
                            }
                        }
                    } catch (Throwable e) {
                        // A coefficient error is reported and that leg keeps an empty prefix,
                        // because the error is thrown before anything is added to it.
                        ErrorReporter.report(e, Contract.class, "display strategy formula");
                    }
                    if (i > 0) {
                        buffer.append(sep+prefix);
                        Contract c1 = (Contract)legs.get(i-1);
                        Contract c2 = (Contract)legs.get(i);
                        // Both neighbouring legs are resolved with all flags before being
                        // compared, so instrument and expiry differences are judged on the
                        // resolved contracts.
                        c1 = ContractFactory.getInstance().resolveWithDefaults(c1);
                        c2 = ContractFactory.getInstance().resolveWithDefaults(c2);
                        Security s1 = c1.getInstrument();
                        Security s2 = c2.getInstrument();
                        boolean hasSecurities = s1 != null && s2 != null;
                        // Spread legs are described through LegUtil.describeLong instead of by
                        // month and year.
                        if (c2 instanceof SpreadLeg) {
                            if (hasSecurities && !s1.getNameShort().equalsIgnoreCase(s2.getNameShort())) {
                                String name = s2.getNameShort();
                                if (!name.isEmpty() && !buffer.toString().endsWith(" ")) {
                                    buffer.append(" ");
                                }
                                buffer.append(name);
                            }
                            if (!buffer.toString().endsWith(" ")) {
                                buffer.append(" ");
                            }
                            buffer.append(LegUtil.describeLong((SpreadLeg)c2));
                        } else {
                            FutureMonthCode m1 = c1.getPricing();
                            FutureMonthCode m2 = c2.getPricing();
                            YearCode y1 = c1.getSettings();
                            YearCode y2 = c2.getSettings();
                            boolean hasExp = m1 != null && m2 != null && y1 != null && y2 != null;
                            if (hasSecurities && !s1.getNameShort().equalsIgnoreCase(s2.getNameShort())) {
                                String name = s2.getNameShort();
                                if (!name.isEmpty() && !buffer.toString().endsWith(" ")) {
                                    buffer.append(" ");
                                }
                                buffer.append(name);
                            }
                            if (hasExp && (!m1.getMonthName().equalsIgnoreCase(m2.getMonthName()) || y1.getYear() != y2.getYear())) {
                                String exp = describeExpiry(c2);
                                if (!exp.isEmpty() && !buffer.toString().endsWith(" ")) {
                                    buffer.append(" ");
                                }
                                buffer.append(exp);
                            }
                        }
                        String name = describeOptionType(c2);
                        if (!name.isEmpty() && !buffer.toString().endsWith(" ")) {
                            buffer.append(" ");
                        }
                        buffer.append(name);
                    } else {
                        buffer.append(prefix + describeSimple((Contract)legs.get(i)));
                    }
                }
            }
            else if (contract instanceof StrikeQuote) {
                // Every StrikeQuote kind fills some of the slots root, expiry, strike, barrier,
                // period and settlement, and they are printed in that order. The cast to
                // SecurityRecord applies to every StrikeQuote; if it fails, the outer catch falls
                // back to describeSimple.
                StrikeQuote derivative = (StrikeQuote)contract;
                SecurityRecord asRecord = (SecurityRecord)derivative.getInstrument();
                String root = null;
                String expiry = null;
                String period = null;
                String barrier = null;
                String strike = null;
                String settlement = null;
                if (contract instanceof CbbDerivative) {
                    CbbDerivative cbb = (CbbDerivative)contract;
                    root = cbb.getInstrument().getNameDefault();
                    // The token in the name is replaced with "Bear" for puts and "Bull" otherwise,
                    // but only when it is found past the first character. For example, "XYZ
                    // Callable Bull/Bear 2025" with a put becomes "XYZ Bear 2025".
                    String searchToken = "Callable Bull/Bear";
                    int tokenIndex = root.indexOf(searchToken);
                    if (tokenIndex > 0) {
                        String before = root.substring(0, tokenIndex);
                        String after = root.substring(tokenIndex + searchToken.length());
                        if (cbb.getOptionType() == OptionType.PUT) {
                            root = before + "Bear" + after;
                        } else {
                            root = before + "Bull" + after;
                        }
                    }
                    // For this kind the expiry slot holds the formatted strike, and the barrier is
                    // the loaded price formatted with the instrument's spread code.
                    expiry = cbb.formatStrike();
                    settlement = cbb.getSettlementDate().toString();
                    barrier = PriceCodec.formatValue(cbb.getInstrument().getSpreadCode(), cbb.loadPriceRecord());
                }
                else if (contract instanceof CwDerivative) {
                    CwDerivative cw = (CwDerivative)contract;
                    root = cw.getInstrument().getNameDefault();
                    expiry = cw.formatValue();
                    settlement = cw.getSettlementDate().toString();
                }
                else if (contract instanceof DlDerivative) {
                    DlDerivative dl = (DlDerivative)contract;
                    root = dl.getInstrument().getNameDefault();
                    // Period is "Long" unless the side is SHORT.
                    period = "Long";
                    if (dl.getSide() == DerivativeSide.SHORT) {
                        period = "Short";
                    }
                    settlement = dl.getSettlementDate().toString();
                }
                else if (contract instanceof DwDerivative) {
                    DwDerivative dw = (DwDerivative)contract;
                    root = dw.getInstrument().getNameDefault();
                    expiry = dw.formatValue();
                    OptionType type = dw.getOptionType();
                    if (type == OptionType.CALL) {
                        strike = "Call";
                    } else if (type == OptionType.PUT) {
                        strike = "Put";
                    }
                    settlement = dw.getSettlementDate().toString();
                }
                else if (contract instanceof IwDerivative) {
                    IwDerivative iw = (IwDerivative)contract;
                    root = iw.getInstrument().getNameDefault();
                    expiry = iw.formatRange();
                    settlement = iw.getSettlementDate().toString();
                }
                else if (contract instanceof SwDerivative) {
                    SwDerivative sw = (SwDerivative)contract;
                    root = sw.getInstrument().getNameDefault();
                    expiry = sw.formatValue();
                    OptionType type = sw.getOptionType();
                    if (type == OptionType.CALL) {
                        strike = "Call";
                    } else if (type == OptionType.PUT) {
                        strike = "Put";
                    }
                    settlement = sw.getSettlementDate().toString();
                } else {
                    // Returns early, so other StrikeQuote kinds never get the " OTC" suffix.
                    buffer.append(describeSimple(contract));
                    return buffer.toString();
                }
                    
                // An empty or missing default name falls back to the record's name and then to its
                // fallback name.
                if (root == null || root.isEmpty()) {
                    root = asRecord.getName();
                }
                if (root == null || root.isEmpty()) {
                    root = asRecord.getFallbackName();
                }
                if (root != null) {
                    buffer.append(root);
                    buffer.append(" ");
                }
                if (expiry != null) {
                    buffer.append(expiry);
                    buffer.append(" ");
                }
                if (strike != null) {
                    buffer.append(strike);
                    buffer.append(" ");
                }
                if (barrier != null) {
                    buffer.append("Call @");
                    buffer.append(barrier);
                    buffer.append(" ");
                }
                if (period != null) {
                    buffer.append(period);
                    buffer.append(" ");
                }
                if (settlement != null) {
                    buffer.append(settlement);
                }
            }
            else if (contract instanceof CVS.contract2.Contract) {
                CVS.contract2.Contract c = (CVS.contract2.Contract)contract;
                buffer.append(c.getRoot());
                buffer.append(" @ "+c.getSource().getCode());
            } else {
                buffer.append(describeSimple(contract));
            }
            // Applied after each branch that does not return early, so any OTC wrapper is marked.
            if (contract instanceof WrappedContract2) {
                buffer.append(" OTC");
            }
            return buffer.toString();
        } catch (Throwable e) {
            ErrorReporter.report(e, Contract.class);
            return describeSimple(contract);
        }
    }

    /**
     * Short name, then either the spread-leg description or the month name and year. Options add
     * their root name, Put or Call, and a timestamp, and contract2 contracts add "root @ source
     * code". A failure part way through appends the contract's toString to the text already built.
     */
    public static String describeSimple(Contract contract) {
        
        if (contract == null) {
            return "null";
        }
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(contract.getInstrument().getNameShort());
            if (contract instanceof SpreadLeg) {
                buffer.append(' ');
                buffer.append(LegUtil.describeLong((SpreadLeg)contract));
            } else {
                FutureMonthCode month = contract.getPricing();
                if (month != null && month.getCode() != "Y") {
                    buffer.append(' ');
                    buffer.append(month.getMonthName());
                }
                YearCode year = contract.getSettings();
                if (year != null) {
                    buffer.append(' ');
                    buffer.append(year.getYear());
                }
            }
            if (contract instanceof ContractDetails) {
                ContractDetails details = (ContractDetails)contract;
                OptionRoot oroot = details.getSettlement();
                if (oroot != null) {
                    buffer.append(' ');
                    buffer.append(oroot.getName());
                }
                // The timestamp is appended whenever an option type is present, even one that is
                // neither "P" nor "C", in which case no Put or Call word is written.
                if (details.getOptionType() != null) {
                    if (details.getOptionType().toString().equalsIgnoreCase("P")) buffer.append(" Put");
                    if (details.getOptionType().toString().equalsIgnoreCase("C")) buffer.append(" Call");
                    buffer.append(' ');
                    buffer.append(details.getTimestamp());
                }
            }
            else if (contract instanceof CVS.contract2.Contract) {
                CVS.contract2.Contract zc = (CVS.contract2.Contract)contract;
                buffer.append(zc.getRoot());
                buffer.append(" @ ");
                buffer.append(zc.getSource().getCode());
            }
        } catch (Throwable e) {
            buffer.append(contract.toString());
        }
        return buffer.toString();
    }

    /**
     * Gives "" for non-options and "Put " or "Call " followed by the timestamp for options. A
     * missing option type throws inside the try, so the contract's toString is returned instead.
     */
    public static String describeOptionType(Contract contract) {
        
        StringBuffer buffer = new StringBuffer();
        try {
            if (contract instanceof ContractDetails) {
                ContractDetails details = (ContractDetails)contract;
                if (details.getOptionType().toString().equalsIgnoreCase("P")) buffer.append("Put ");
                if (details.getOptionType().toString().equalsIgnoreCase("C")) buffer.append("Call ");
                buffer.append(details.getTimestamp());
            }
        } catch (Throwable e) {
            buffer.append(contract.toString());
        }
        return buffer.toString();
    }

    /**
     * Expiry text by kind: spread legs use LegUtil; futures and options give "month year", or ""
     * when either part is missing; strategies and formulas join their legs' expiry text with ", "
     * through recursion; contract2 contracts give "root @ source code"; anything else gives "".
     */
    public static String describeExpiry(Contract contract) {
        
        if (contract == null) return "";
        ContractFactory factory = getInstance();
        if (contract != null) {
            if (contract instanceof SpreadLeg) {
                return LegUtil.describeLong((SpreadLeg)contract);
            }
            else if (factory.isFuture(contract) || factory.isOption(contract)) {
                try {
                    if (contract.getPricing() == null || contract.getSettings() == null) return "";
                    return contract.getPricing().getMonthName()+" "+contract.getSettings().getYear();
                } catch (Throwable e) {
                    // After reporting, control falls through to the final return, so a failing
                    // future or option yields "".
                    ErrorReporter.report(e, Contract.class, "create contract month representation");
                }
            }
            else if (factory.isStrategy(contract)) {
                // The builder is read and recycled after the catch, so it goes back to the pool
                // whether or not a leg failed; legs handled before a failure remain in the text.
                StringBuilder buffer = StringBuilderPool.borrow();
                try {
                    Strategy strategy = factory.asStrategy(contract);
                    CVS.collections.ObjectListView list = strategy.getLegs();
                    for (int i=0;i<list.size();i++) {
                        String s = describeExpiry((Contract)list.get(i));
                        if (i > 0) buffer.append(", ");
                        buffer.append(s);
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, ContractFactory.class, "Contracts Factory - contract month representation for: "+contract);
                }
                String s = buffer.toString();
                StringBuilderPool.recycle(buffer);
                return s;
            }
            else if (factory.isFormula(contract)) {
                StringBuilder buffer = StringBuilderPool.borrow();
                try {
                    FormulaInstrument formula = factory.asFormula(contract);
                    CVS.collections.ObjectListView list = formula.getOrderedLegs();
                    for (int i=0;i<list.size();i++) {
                        String s = describeExpiry((Contract)list.get(i));
                        if (i > 0) buffer.append(", ");
                        buffer.append(s);
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, ContractFactory.class, "Contracts Factory - contract month representation for: "+contract);
                }
                String s = buffer.toString();
                StringBuilderPool.recycle(buffer);
                return s;
            }
            else if (contract instanceof CVS.contract2.Contract) {
                CVS.contract2.Contract vc = (CVS.contract2.Contract)contract;
                return vc.getRoot()+" @ "+vc.getSource().getCode();
            }
        }
        return "";
    }

    public boolean isStock(Contract contract) {
        return isEquity(contract);
    }

    /**
     * Standard form comes from provider.getAtm; a failure returns the input.
     */
    public Contract toStandard(Contract contract) {
        try {
          return provider.getAtm(contract);
        } catch (Throwable e) { return contract; }
    }

    /**
     * Nearest expiry comes from provider.getForward; a failure returns the input.
     */
    public Contract toNearestExpiry(Contract contract) {
        try {
            return provider.getForward(contract);
        } catch (Throwable e) { return contract; }
    }

    /**
     * Normalized means provider.isTradable; a failure gives false.
     */
    public boolean isNormalized(Contract contract) {
        try {
            return provider.isTradable(contract);
        } catch (Throwable e) { return false; }
    }

    /**
     * Rolling means provider.isActive; a failure gives false.
     */
    public boolean isRolling(Contract contract) {
        try {
            return provider.isActive(contract);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Normalizes first when the provider allows it, then classifies the result. The order of tests
     * decides which category a contract that matches several of them gets, and isSpot relies on
     * the index branch. Errors are reported and give null, as does a contract matching none of the
     * tests.
     */
    public InstrumentType getContractType(Contract contract) {
        
        if (contract == null) return null;
        try {
            if (canResolve(contract)) {
                contract = normalize(contract);
                if (contract == null) return null;
            }
            if (isOption(contract)) {
                return InstrumentType.COMMODITY_OPTIONS;
            }
            else if (isFuture(contract)) {
                return InstrumentType.COMMODITY_FUTURES;
            }
            else if (isIndex(contract)) {
                return InstrumentType.COMMODITY_INDEX;
            }
            else if (isStock(contract)) {
                return InstrumentType.STOCKS;
            }
            else if (isRate(contract)) {
                return InstrumentType.FX;
            }
            else if (isStrategy(contract)) {
                Strategy strategy = asStrategy(contract);
                // Non-bundle strategies are compared by instrument reference against the first
                // leg. For example, instruments A, A, B give DIFFERENT_SYMBOL_STRATEGY, and a
                // one-leg strategy is SAME_SYMBOL_STRATEGY.
                if (Strategies.isBundle(strategy)) {
                    return InstrumentType.PACKED_STRATEGY;
                }
                CVS.collections.ObjectListView legs = strategy.getLegs();
                Security first = ((Contract)legs.first()).getInstrument();
                for (int i=1;i<legs.size();i++) {
                    Contract leg = (Contract)legs.get(i);
                    if (leg.getInstrument() != first) {
                        return InstrumentType.DIFFERENT_SYMBOL_STRATEGY;
                    }
                }
                return InstrumentType.SAME_SYMBOL_STRATEGY;
            }
            else if (isFormula(contract)) {
                // Formulas follow the same reference comparison over their ordered legs.
                CVS.collections.ObjectListView legs = asFormula(contract).getOrderedLegs();
                Security first = ((Contract)legs.first()).getInstrument();
                for (int i=1;i<legs.size();i++) {
                    Contract leg = (Contract)legs.get(i);
                    if (leg.getInstrument() != first) {
                        return InstrumentType.DIFFERENT_SYMBOL_FORMULA;
                    }
                }
                return InstrumentType.SAME_SYMBOL_FORMULA;
            }
            else if (isSynthPrice(contract)) {
                return InstrumentType.SYNTH_PRICE;
            }
            else if (isSynthPackedStrategy(contract)) {
                return InstrumentType.SYNTH_PACKED_STRATEGY;
            }
            else if (isSynthSpread(contract)) {
                return InstrumentType.SYNTH_SPREAD;
            }
            else if (isSynthYield(contract)) {
                return InstrumentType.SYNTH_YIELD;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "determine contract type for "+contract);
        }
        return null;
    }

    public boolean isOtc(Contract contract) {
        return contract instanceof WrappedContract2;
    }

    public WrappedContract2 asOtc(Contract contract) {
        try {
            return (WrappedContract2)contract;
        } catch (Exception e) { return null; }
    }

    /**
     * For a strategy, each leg's name inside the strategy name is replaced with its underlying's
     * name, and the new name is looked up as a strategy. For a single contract, the instrument is
     * mapped through ExchangesData.asDerivative and the contract is rebuilt on that derivative
     * according to its kind. An unmapped instrument or an unmatched kind gives null.
     */
    public Contract getUnderlying(Contract contract) {
        try {
            if (isStrategy(contract)) {
                try {
                    String originalName = contract.getName();
                    String updatedName = originalName;
                    Strategy strategy = (Strategy)contract;
                    CVS.collections.ObjectListView legs = strategy.getLegs();
                    for (int j=0;j<legs.size();j++) {
                        Contract leg = (Contract)legs.get(j);
                        Contract derivative = getUnderlying(leg);
                        if (derivative != null && !derivative.equals(leg)) {
                            String n1 = leg.getName();
                            String n2 = derivative.getName();
                            if (n1.equals(n2)) continue;
                            int pos = -1;
                            // Scans left to right, replacing each occurrence of the leg name and
                            // resuming just after the position of the last match.
                            while ((pos = updatedName.indexOf(n1, pos+1)) >= 0) {
                                updatedName = updatedName.substring(0,pos)+n2+updatedName.substring(pos+n1.length());
                            }
                        }
                    }
                    if (!updatedName.equals(originalName)) {
                        return findStrategy(updatedName);
                    } else {
                        return strategy;
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "Contracts - get the underlying strategy for a TAS");
                    return null;
                }
            }
            Security derivative = contract.getInstrument();
            derivative = ExchangesData.getInstance().asDerivative(derivative);
            if (derivative == null) return null;
            // Zero-quantity contracts map to the contract found under the derivative's symbol.
            if (isZeroQuantity(contract)) {
                return findContract(derivative.getSymbol());
            }
            else if (canResolve(contract) && isSimpleContract(contract)) {
                // The count is carried over, so the new wrapper keeps the same period; the cast
                // requires the ComContract to be a CountedWrapper, and a failure is reported and
                // gives null.
                Contract simpleDerivative = createContract(derivative, ((CountedWrapper)contract).count());
                return simpleDerivative;
            }
            else if (isFuture(contract)) {
                // The futures code is rebuilt with the same month code and year. For example month
                // "H" and year 2024 on derivative symbol S give "SH24", which is then looked up.
                return findContract(buildFuturesCode(derivative.getSymbol(), contract.getPricing().getCode(), contract.getSettings().getYear()));
            }
            else return null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "getTASUnderlying");
        }
        return null;
    }

    /**
     * Accepts the same single-contract kinds that getUnderlying handles: zero-quantity, resolvable
     * simple, or future, provided the instrument maps to a derivative. A strategy qualifies if any
     * leg does, so a strategy with no legs gives false.
     */
    public boolean isTasContract(Contract contract) {
        boolean result = false;
        try {
            if (isStrategy(contract)) {
                CVS.collections.ObjectListView legs = asStrategy(contract).getLegs();
                for (int j=0;j<legs.size();j++) {
                    if (isTasContract((Contract)legs.get(j))) return true;
                }
            } else {
                if (isZeroQuantity(contract)) result = true;
                else if (canResolve(contract) && isSimpleContract(contract)) result = true;
                else if (isFuture(contract)) result = true;
                if (result) {
                    Security derivative = contract.getInstrument();
                    derivative = ExchangesData.getInstance().asDerivative(derivative);
                    result = (derivative != null);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "isTASContract");
        }
        return result;
    }

    /**
     * ParYield contracts count as custom; asCustom uses instanceof, so it needs no catch.
     */
    public boolean isCustom(Contract contract) {
        return contract instanceof ParYield;
    }

    public ParYield asCustom(Contract contract) {
        if (contract instanceof ParYield) {
            return (ParYield)contract;
        } else {
            return null;
        }
    }

    /**
     * True when the contract's exchange lists indices only, so it has no option chains.
     */
    public boolean isExcluded(Contract contract) {
        // A null instrument gives false. A null contract throws, because this method does not test
        // for it.
        Security product = contract.getInstrument();
        if (product == null) {
            return false;
        }
        ExchangesData data = ExchangesData.getInstance();
        Exchange exchange = data.findExchange(product.getShortCode());
        // An unknown exchange short code gives false.
        return exchange != null && data.isExcluded(exchange);
    }

    /**
     * The contract under which block trades of the given contract are reported. No code in this
     * build maps a contract to its block-trade contract: nothing in this build sets it, so the
     * answer is null and no block trade matches.
     */
    public Contract blockTradeContractOf(Contract contract) {
        return null;
    }

    /**
     * True for contracts that exist only in this client, so the server holds no data for them.
     * No contract kind in this build is marked local-only: nothing in this build sets it.
     */
    public boolean isLocalOnly(Contract contract) {
        return false;
    }
}
