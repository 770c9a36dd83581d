/*
 * Builds, expands, prints and parses compound strategies: contracts made of an instrument plus
 * four lists of variations, trading months (ProviderSession), option chains (ExchangeHolder),
 * strikes (ProviderDelay) and maturities (AssetClassHolder). createCompoundFromLegs collects the
 * distinct values of those lists from existing legs. replaceLegs and parseCompoundContract go the
 * other way and multiply a base leg across the lists into the full set of legs.
 * formatCompoundContract writes the text form, and parseCompoundContract reads it back from the
 * right end, removing the exchange suffix, the strike group, the chain group and the month or
 * maturity group in that order. The class has no fields; default chains come from the server's
 * perpetual mapper.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import java.util.StringTokenizer;

public class CompoundContractUtil {

    private CompoundContractUtil() {
    }

    /**
     * Appends a month/year pair unless one with the same month code and short year is already
     * present, so entries keep the order in which they were first seen. A null list, month or year
     * adds nothing, so a leg without a month contributes no trading entry.
     */
    private static void addMonthIfAbsent(ObjectList trading, FutureMonthCode month, YearCode year) {
        if (trading == null || month == null || year == null) {
            return;
        }
        boolean containsMonth = false;
        for (int i = 0; i < trading.size(); i++) {
            ProviderSession fme = (ProviderSession) trading.get(i);
            if (fme.getProvider().getCode().equals(month.getCode())
                    && fme.getSession().getShortYear().equals(year.getShortYear())) {
                containsMonth = true;
                break;
            }
        }
        if (!containsMonth) {
            trading.add(new ProviderSession(month, year));
        }
    }

    /**
     * Strike entries match when the option type is the same object and the strike value is equal;
     * a zero strike is stored like any other. A null option type adds nothing.
     */
    private static void addStrikeIfAbsent(ObjectList strikes, OptionType providerCode, long strikePrice) {
        if (strikes == null || providerCode == null) {
            return;
        }
        boolean containsStrike = false;
        for (int i = 0; i < strikes.size(); i++) {
            ProviderDelay oms = (ProviderDelay) strikes.get(i);
            if (oms.getProvider() == providerCode
                    && oms.getDelay() == strikePrice) {
                containsStrike = true;
                break;
            }
        }
        if (!containsStrike) {
            strikes.add(new ProviderDelay(providerCode, strikePrice));
        }
    }

    /**
     * Chains are compared by identity, not equals. A null chain, which chainFor returns when the
     * instrument has no mapped chain, is ignored.
     */
    private static void addChainIfAbsent(ObjectList chains, OptionRoot chain) {
        if (chains == null || chain == null) {
            return;
        }
        boolean containsChain = false;
        for (int i = 0; i < chains.size(); i++) {
            ExchangeHolder ch = (ExchangeHolder) chains.get(i);
            if (ch.getExchange() == chain) {
                containsChain = true;
                break;
            }
        }
        if (!containsChain) {
            chains.add(new ExchangeHolder(chain));
        }
    }

    /**
     * Unlike the other three helpers, maturities are compared with equals.
     */
    private static void addMaturityIfAbsent(ObjectList maturities, Maturity maturity) {
        if (maturities == null || maturity == null) {
            return;
        }
        boolean containsMaturity = false;
        for (int i = 0; i < maturities.size(); i++) {
            AssetClassHolder ms = (AssetClassHolder) maturities.get(i);
            if (ms.getAssetClass().equals(maturity)) {
                containsMaturity = true;
                break;
            }
        }
        if (!containsMaturity) {
            maturities.add(new AssetClassHolder(maturity));
        }
    }

    /**
     * Merges the variation lists of at least two legs into one compound; a null list or fewer than
     * two legs gives null. Example: two option legs on the same month in the instrument's default
     * chain, with strikes P100 and C110, end with one trading entry that is folded into pricing
     * and settings, a chain list that is cleared, and two strikes.
     */
    public static CompoundStrategy createCompoundFromLegs(ObjectListView legs) {
        if (legs != null && legs.size() >= 2) {
            ObjectList trading = new ObjectList(legs.size());
            ObjectList chains = new ObjectList(legs.size());
            ObjectList strikes = new ObjectList(legs.size());
            ObjectList maturities = new ObjectList(legs.size());
            OptionRoot baseChain = null;
            for (int i = 0; i < legs.size(); i++) {
                Contract leg = (Contract) legs.get(i);
                // A nested compound contributes its own four lists entry by entry, so nesting
                // flattens into one set of lists.
                if (leg instanceof CompoundStrategy) {
                    CompoundStrategy comp = (CompoundStrategy) leg;
                    ObjectListView fistLegs = comp.getFirstLegs();
                    for (int j = 0; j < fistLegs.size(); j++) {
                        ProviderSession fme = (ProviderSession) fistLegs.get(j);
                        addMonthIfAbsent(trading, fme.getProvider(), fme.getSession());
                    }
                    ObjectListView thirdLegs = comp.getThirdLegs();
                    for (int j = 0; j < thirdLegs.size(); j++) {
                        ProviderDelay oms = (ProviderDelay) thirdLegs.get(j);
                        addStrikeIfAbsent(strikes, oms.getProvider(), oms.getDelay());
                    }
                    ObjectListView chainLegs = comp.loadPriceRecord();
                    for (int j = 0; j < chainLegs.size(); j++) {
                        ExchangeHolder ch = (ExchangeHolder) chainLegs.get(j);
                        addChainIfAbsent(chains, ch.getExchange());
                    }
                    ObjectListView fourthLegs = comp.getFourthLegs();
                    for (int j = 0; j < fourthLegs.size(); j++) {
                        AssetClassHolder ms = (AssetClassHolder) fourthLegs.get(j);
                        addMaturityIfAbsent(maturities, ms.getAssetClass());
                    }
                } else {
                    // A plain leg contributes its month and year; a ContractDetails leg also adds
                    // its type and strike, with getTimestamp used as the strike value.
                    addMonthIfAbsent(trading, leg.getPricing(), leg.getSettings());
                    if (leg instanceof ContractDetails) {
                        ContractDetails cd = (ContractDetails)leg;
                        addStrikeIfAbsent(strikes, cd.getOptionType(), cd.getTimestamp());
                        OptionRoot chain = cd.getSettlement();
                        // A leg with no explicit chain falls back to the default chain. The lookup
                        // runs on the first leg that needs it, and its result is reused for later
                        // legs.
                        if (chain == null) {
                            if (baseChain == null) {
                                baseChain = chainFor(leg.getInstrument());
                            }
                            chain = baseChain;
                        }
                        addChainIfAbsent(chains, chain);
                    } else if (leg instanceof InstrumentHolder) {
                        if (baseChain == null) {
                            baseChain = chainFor(leg.getInstrument());
                        }
                        addChainIfAbsent(chains, baseChain);
                    }
                    // A leg whose series is null adds no maturity.
                    Maturity maturity = ContractUtil.getSeries(leg);
                    if (maturity != null) {
                        addMaturityIfAbsent(maturities, maturity);
                    }
                }
            }
            // A lone chain that is the default chain is dropped. Two chains, or one other chain,
            // stay in the list. If no leg needed a lookup, baseChain is still null and a lone
            // chain is kept.
            if (chains.size() == 1 && ((ExchangeHolder) chains.first()).getExchange() == baseChain) {
                chains.clear();
            }
            // The compound takes its instrument from the first leg only; the instruments of the
            // other legs are not compared.
            Security instrument = ((Contract) legs.first()).getInstrument();
            FutureMonthCode pricing = null;
            YearCode settings = null;
            // One distinct month/year becomes the compound's own pricing and settings, and the
            // list is emptied, so formatCompoundContract prints it right after the short name
            // instead of in a month group. With two or more, pricing and settings stay null.
            if (trading.size() == 1) {
                ProviderSession entry = (ProviderSession) trading.first();
                pricing = entry.getProvider();
                settings = entry.getSession();
                trading.clear();
            }
            Maturity reference = null;
            // Likewise, a single maturity becomes the reference, which formatCompoundContract
            // prints as D followed by the day.
            if (maturities.size() == 1) {
                reference = ((AssetClassHolder) maturities.first()).getAssetClass();
                maturities.release();
            }
            // The legs passed in, not expanded ones, become the compound's legs.
            final CompoundStrategy contract = new CompoundStrategy(instrument, pricing, settings, reference, trading.getView(), maturities.getView(), chains.getView(), strikes.getView(), legs);
            trading.release();
            chains.release();
            strikes.release();
            maturities.release();
            return contract;
        }
        return null;
    }

    /**
     * Multiplies a base leg across the lists in the order months, maturities, chains, strikes;
     * each stage replaces the working list with its product, and an empty list skips its stage.
     * Example: 2 months, no maturities, no chains and 3 strikes give 2 month legs and then 6
     * strike legs, provided every month leg is an InstrumentHolder or ContractDetails.
     */
    private static ObjectList expandLegs(Contract baseLeg, ObjectListView trading, ObjectListView maturities,
                                         ObjectListView chains, ObjectListView strikes) {
        ObjectList newLegs = new ObjectList(1);
        // When there are months, the base leg is not used itself; only its instrument is, and one
        // new leg is built per month/year.
        if (trading.size() > 0) {
            newLegs.ensureCapacity(trading.size());
            for (int i = 0; i < trading.size(); i++) {
                ProviderSession fme = (ProviderSession) trading.get(i);
                newLegs.add(makeLeg(baseLeg.getInstrument(), fme.getProvider(), fme.getSession()));
            }
        } else {
            newLegs.add(baseLeg);
        }
        // Every leg is combined with every maturity, so 2 legs and 3 maturities give 6.
        // withMaturity returns any leg that is neither BookedContract nor ContractDetails
        // unchanged.
        if (maturities.size() > 0) {
            ObjectList expandedLegs = new ObjectList(Math.max(1, newLegs.size()) * maturities.size());
            for (int i = 0; i < newLegs.size(); i++) {
                Contract leg = (Contract) newLegs.get(i);
                for (int j = 0; j < maturities.size(); j++) {
                    AssetClassHolder holder = (AssetClassHolder) maturities.get(j);
                    expandedLegs.add(withMaturity(leg, holder.getAssetClass()));
                }
            }
            newLegs.release();
            newLegs = expandedLegs;
        }
        // Only InstrumentHolder legs are expanded by chain, and any other leg is not copied into
        // the new list. Each chain leg has a null option type and a zero strike until the strike
        // stage.
        if (chains.size() > 0) {
            ObjectList expandedLegs = new ObjectList(newLegs.size() * chains.size());
            for (int i = 0; i < newLegs.size(); i++) {
                Contract leg = (Contract) newLegs.get(i);
                if (leg instanceof InstrumentHolder) {
                    InstrumentHolder holder = (InstrumentHolder) leg;
                    for (int j = 0; j < chains.size(); j++) {
                        ExchangeHolder ch = (ExchangeHolder) chains.get(j);
                        leg = newChainLeg(holder, ch.getExchange());
                        expandedLegs.add(leg);
                    }
                }
            }
            newLegs.release();
            newLegs = expandedLegs;
        }
        // InstrumentHolder legs get one plain strike leg per strike. ContractDetails legs keep
        // their series and settlement chain and take only the new type and strike. Legs of any
        // other type are not copied.
        if (strikes.size() > 0) {
            ObjectList expandedLegs = new ObjectList(newLegs.size() * strikes.size());
            for (int i = 0; i < newLegs.size(); i++) {
                Contract leg = (Contract) newLegs.get(i);
                if (leg instanceof InstrumentHolder) {
                    InstrumentHolder holder = (InstrumentHolder) leg;
                    for (int j = 0; j < strikes.size(); j++) {
                        ProviderDelay oms = (ProviderDelay) strikes.get(j);
                        leg = newStrikeLeg(holder, oms.getProvider(), oms.getDelay());
                        expandedLegs.add(leg);
                    }
                } else if (leg instanceof ContractDetails) {
                    ContractDetails details = (ContractDetails) leg;
                    for (int j = 0; j < strikes.size(); j++) {
                        ProviderDelay oms = (ProviderDelay) strikes.get(j);
                        Maturity maturity = ContractUtil.getSeries(details);
                        leg = newMaturityLeg((InstrumentHolder) details.getContract2(), maturity, details.getSettlement(), oms.getProvider(), oms.getDelay());
                        expandedLegs.add(leg);
                    }
                }
            }
            newLegs.release();
            newLegs = expandedLegs;
        }
        return newLegs;
    }

    /**
     * Replaces chains in compound contract.
     *
     * @param chains list of ExchangeHolder
     * @return updated contract
     */

    public static CompoundStrategy replaceLegs(final CompoundStrategy comp, ObjectListView chains) {
        // Rebuilds the single base leg from the compound's own month, year and reference, then
        // expands it with the compound's months, maturities and strikes and the given chains.
        Contract baseLeg = makeLegWithMaturity(comp.getInstrument(), comp.getPricing(), comp.getSettings(), comp.getReference());
        ObjectList newLegs = expandLegs(baseLeg, comp.getFirstLegs(), comp.getFourthLegs(), chains, comp.getThirdLegs());
        // The result stores the given chains as its chain list; the other three lists are those
        // read from comp.
        final CompoundStrategy updatedContract = new CompoundStrategy(
                comp.getInstrument(),
                comp.getPricing(), comp.getSettings(), comp.getReference(),
                comp.getFirstLegs(), comp.getFourthLegs(), chains, comp.getThirdLegs(),
                newLegs.getView());
        newLegs.release();
        return updatedContract;
    }

    /**
     * The result holds the given chain as its only chain. Chains already on comp are not kept,
     * because replaceLegs receives a one-element list.
     */
    public static CompoundStrategy addChainToCompound(final CompoundStrategy comp, ExchangeHolder chain) {
        ObjectList chains = new ObjectList(1);
        chains.add(chain);
        final CompoundStrategy compWithSpecifiedChain = replaceLegs(comp, chains.getView());
        chains.release();
        return compWithSpecifiedChain;
    }

    private static Contract makeLeg(Security security, FutureMonthCode month, YearCode year) {
        return makeLegWithMaturity(security, month, year, null);
    }

    /**
     * With no month, the maturity is ignored and the plain contract for the security is returned;
     * with a month but no year, the current year is used.
     */
    private static Contract makeLegWithMaturity(Security security, FutureMonthCode month, YearCode year, Maturity maturity) {
        return month == null ? ContractConverter.contractFor(security) :
                year == null ?
                        new BookedContract(security, month, YearCode.current(), maturity) :
                        new BookedContract(security, month, year, maturity);
    }

    /**
     * Only BookedContract and ContractDetails legs take the maturity. A ContractDetails leg
     * becomes an OptionContract on its underlying holder and keeps its type and strike; any other
     * leg is returned as it is.
     */
    private static Contract withMaturity(Contract leg, Maturity maturity) {
        if (leg instanceof BookedContract) {
            leg = new BookedContract(leg.getInstrument(), leg.getPricing(), leg.getSettings(), maturity);
        } else if (leg instanceof ContractDetails) {
            ContractDetails details = (ContractDetails) leg;
            leg = new OptionContract((InstrumentHolder) details.getContract2(), maturity, details.getOptionType(), details.getTimestamp());
        }
        return leg;
    }

    /**
     * The option type is null and the strike is zero; the strike stage fills both in.
     */
    private static Contract newChainLeg(InstrumentHolder holder, OptionRoot optionRoot) {
        return new OptionContract(holder, optionRoot, null, 0L);
    }

    /**
     * A known maturity takes precedence over the chain. Without one, a leg on the instrument's
     * default chain is built without naming the chain, and any other chain is named explicitly.
     */
    private static Contract newMaturityLeg(InstrumentHolder holder, Maturity maturity, OptionRoot optionRoot, OptionType optionType, long strike) {
        if (maturity != null) {
            return new OptionContract(holder, maturity, optionType, strike);
        }
        boolean isDefaultChainLeg = matchesChain(holder.getInstrument(), optionRoot);
        return isDefaultChainLeg ? new OptionContract(holder, optionType, strike) :
                new OptionContract(holder, optionRoot, optionType, strike);
    }

    private static Contract newStrikeLeg(InstrumentHolder holder, OptionType optionType, long strike) {
        return new OptionContract(holder, optionType, strike);
    }

    /**
     * Writes the text that parseCompoundContract reads: the short name, month code and two-digit
     * year, D and the reference day, then a month group, a maturity group, a chain group in braces
     * and a strike group, and finally a dot and the exchange name. Example: short name AB, month
     * H, year 2005 and strikes P100 and C110 give AB H05(P100, C110) without the space.
     */
    public static String formatCompoundContract(CompoundStrategy comp) {
        try {
            StringBuffer buffer = new StringBuffer(comp.getInstrument().getShortName());
            if (comp.getPricing() != null) {
                buffer.append(comp.getPricing().getCode());
            }
            if (comp.getSettings() != null) {
                // Only the last two digits are printed, padded with a zero: 2005 gives 5 and then
                // 05, while 2015 gives 15.
                int year = comp.getSettings().getYear() % 100;
                if (year < 10) {
                    buffer.append(0);
                }
                buffer.append(year);
            }
            if (comp.getReference() != null) {
                buffer.append('D');
                buffer.append(comp.getReference().getDay());
            }
            ObjectListView trading = comp.getFirstLegs();
            ObjectListView chains = comp.loadPriceRecord();
            ObjectListView strikes = comp.getThirdLegs();
            ObjectListView maturities = comp.getFourthLegs();
            // Months and maturities are grouped only when there are two or more, matching
            // createCompoundFromLegs, which folds a single one into pricing, settings or
            // reference.
            if (trading.size() > 1) {
                buffer.append('(');
                for (int i = 0; i < trading.size(); i++) {
                    if (i > 0) {
                        buffer.append(", ");
                    }
                    ProviderSession entry = (ProviderSession) trading.get(i);
                    buffer.append(entry.getProvider().getCode());
                    int year = entry.getSession().getYear();
                    year = year % 100;
                    if (year < 10) {
                        buffer.append(0);
                    }
                    buffer.append(year);
                }
                buffer.append(')');
            }
            if (maturities.size() > 1) {
                buffer.append('(');
                for (int i = 0; i < maturities.size(); i++) {
                    if (i > 0) {
                        buffer.append(", ");
                    }
                    AssetClassHolder holder = (AssetClassHolder) maturities.get(i);
                    // A maturity on the same month and year as the compound prints only as D and
                    // its day, e.g. D17, and parseMaturities fills the month and year back in from
                    // the base leg. Other maturities print month, year and day, e.g. M05D17.
                    boolean validMaturity = true;
                    if (comp.getPricing() != null && comp.getSettings() != null) {
                        if (comp.getPricing().equals(holder.getAssetClass().getMonth()) &&
                                comp.getSettings().equals(holder.getAssetClass().getCalendar())) {
                            validMaturity = false;
                        }
                    }
                    if (validMaturity) {
                        buffer.append(holder.getAssetClass().getMonth().getCode());
                        int year = holder.getAssetClass().getCalendar().getYear();
                        year = year % 100;
                        if (year < 10) {
                            buffer.append(0);
                        }
                        buffer.append(year);
                    }
                    buffer.append('D');
                    buffer.append(holder.getAssetClass().getDay());
                }
                buffer.append(')');
            }
            // Chains print through toString inside braces, separated by a comma and a space.
            if (chains.size() > 0) {
                buffer.append('{');
                for (int j = 0; j < chains.size(); j++) {
                    if (j > 0) {
                        buffer.append(", ");
                    }
                    ExchangeHolder exHolder = (ExchangeHolder) chains.get(j);
                    buffer.append(exHolder.getExchange().toString());
                }
                buffer.append('}');
            }
            if (strikes.size() > 0) {
                buffer.append('(');
                for (int i = 0; i < strikes.size(); i++) {
                    if (i > 0) {
                        buffer.append(", ");
                    }
                    ProviderDelay oms = (ProviderDelay) strikes.get(i);
                    // Any option type other than P prints as C.
                    buffer.append(oms.getProvider() == OptionType.P ? 'P' : 'C');
                    buffer.append(oms.getDelay());
                }
                buffer.append(')');
            }
            // The exchange suffix is added only when the instrument's isDirty is true and an
            // exchange is found for its short code and asset type.
            if (comp.getInstrument().isDirty()) {
                AssetClass assetType = comp.getExchange();
                Exchange exchange = ExchangesData.getInstance().findExchangeByType(comp.getInstrument().getShortCode(), assetType);
                if (exchange != null) {
                    buffer.append('.');
                    buffer.append(exchange.getName());
                }
            }
            return buffer.toString();
        } catch (Throwable e) {
            ErrorReporter.report(e, CompoundContractUtil.class, "build compund contract representation");
        }
        return "";
    }

    /**
     * Compares the mapper's chain for the instrument by identity; the result is false when the
     * mapper has no chain for it.
     */
    private static boolean matchesChain(Security instr, OptionRoot chain) {
        boolean isDefaultChainLeg = false;
        OrderCodeEntry orderCodeEntry = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().findChain(instr);
        if (orderCodeEntry != null && orderCodeEntry.getDetails() == chain) {
            isDefaultChainLeg = true;
        }
        return isDefaultChainLeg;
    }

    /**
     * Returns null when the mapper knows no chain for the security.
     */
    private static OptionRoot chainFor(Security security) {
        OrderCodeEntry orderCodeEntry = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().findChain(security);
        return orderCodeEntry == null ? null : orderCodeEntry.getDetails();
    }

    /**
     * Reads comma-separated month tokens of exactly three characters, a month code and two year
     * digits, and skips any other token. Returns null when no token is accepted, which tells the
     * caller to try another reading of the group. The list is created on the first accepted token,
     * sized for every token.
     */
    private static ObjectList parseTradingMonths(String s, PlatformCenturyRule rule) {
        ObjectList trading = null;
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            int capacity = st.countTokens();
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() != 3) {
                    continue;
                }
                String monthSymbol = token.substring(0, 1);
                if (!FutureMonthCode.isValidCode(monthSymbol)) {
                    continue;
                }
                FutureMonthCode pricing = new FutureMonthCode(monthSymbol);
                // A leading zero in the year is dropped before YearCode sees it: H05 passes 5 and
                // Z15 passes 15.
                String yearSymbol = token.charAt(1) == '0' ? token.substring(2) : token.substring(1);
                YearCode settings = new YearCode(yearSymbol, rule);
                ProviderSession fme = new ProviderSession(pricing, settings);
                if (trading == null) {
                    trading = new ObjectList(capacity);
                }
                trading.add(fme);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, CompoundContractUtil.class, "parse trading months");
        }
        return trading;
    }

    /**
     * Reads tokens made of month code, year, D and day, or of D and day alone; the D may be lower
     * case, and tokens without one are skipped. Returns null when no token is accepted.
     */
    private static ObjectList parseMaturities(String s, Contract baseLeg, PlatformCenturyRule rule) {
        ObjectList maturities = null;
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            int capacity = st.countTokens();
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                YearCode settings = null;
                FutureMonthCode pricing = null;
                int day;
                int idx = token.indexOf('D');
                if (idx < 0) {
                    idx = token.indexOf('d');
                }
                if (idx < 0) {
                    continue;
                }
                // Text before the D gives month and year; as with months, a leading zero is
                // removed, so H05D17 gives month H, year 5 and day 17.
                if (idx > 0) {
                    String pricingSymbol = token.substring(0, 1);
                    if (!FutureMonthCode.isValidCode(pricingSymbol)) {
                        continue;
                    }
                    pricing = new FutureMonthCode(pricingSymbol);
                    String yearSymbol = token.charAt(1) == '0' ? token.substring(2, idx) : token.substring(1, idx);
                    settings = new YearCode(yearSymbol, rule);
                }
                // A missing month or year is taken from the base leg, so D17 means day 17 of the
                // base leg's month. With no base leg, both stay null.
                if (pricing == null && baseLeg != null) {
                    pricing = baseLeg.getPricing();
                }
                if (settings == null && baseLeg != null) {
                    settings = baseLeg.getSettings();
                }
                // A day that is not a number throws, which ends the whole loop through the catch
                // below and returns the maturities read so far.
                day = Integer.parseInt(token.substring(idx + 1));
                Maturity maturity = new Maturity(settings, pricing, day);
                if (maturities == null) {
                    maturities = new ObjectList(capacity);
                }
                maturities.add(new AssetClassHolder(maturity));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, CompoundContractUtil.class, "parse maturities");
        }
        return maturities;
    }

    /**
     * Each token is looked up with OptionRoot.find, and unknown names are skipped; null means that
     * none matched.
     */
    private static ObjectList parseChains(String s) {
        ObjectList chains = null;
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            int capacity = st.countTokens();
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                OptionRoot chain = OptionRoot.find(token);
                if (chain == null) {
                    continue;
                }
                ExchangeHolder ch = new ExchangeHolder(chain);
                if (chains == null) {
                    chains = new ObjectList(capacity);
                }
                chains.add(ch);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, CompoundContractUtil.class, "parse chains");
        }
        return chains;
    }

    /**
     * Reads tokens made of P or C followed by a whole-number strike, e.g. P100 or C110; other
     * letters and non-numeric strikes are skipped. Null means no token matched, which
     * parseCompoundContract takes as a sign that the group holds months or maturities.
     */
    private static ObjectList parseStrikes(String s) {
        ObjectList strikes = null;
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            int capacity = st.countTokens();
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                OptionType providerCode = null;
                // A token that trims to nothing throws here and ends the loop through the outer
                // catch.
                String providerSymbol = token.substring(0, 1);
                if (providerSymbol.equals("P")) {
                    providerCode = OptionType.P;
                } else if (providerSymbol.equals("C")) {
                    providerCode = OptionType.C;
                } else {
                    continue;
                }
                String strikeSymbol = token.substring(1);
                long strikePrice = 0L;
                try {
                    strikePrice = Long.parseLong(strikeSymbol);
                } catch (Throwable e) {
                    continue;
                }
                ProviderDelay oms = new ProviderDelay(providerCode, strikePrice);
                if (strikes == null) {
                    strikes = new ObjectList(capacity);
                }
                strikes.add(oms);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, CompoundContractUtil.class, "parse strikes");
        }
        return strikes;
    }

    /**
     * The exchange name is appended as a dot suffix, the same form formatCompoundContract writes,
     * before the contract lookup.
     */
    private static Contract resolveSymbol(Exchange exchange, String alias) {
        if (exchange != null) {
            alias += '.' + exchange.getName();
        }
        return ContractFactory.getInstance().findContract(alias);
    }

    /**
     * Reverses formatCompoundContract by removing groups from the right end of the text. Returns
     * null for null or empty input, for text with nothing to vary, for an unresolvable base symbol
     * and on any exception. Example: AB(H05, M05){X, Y}(P100, C110), with X and Y known chains,
     * yields strikes P100 and C110, chains X and Y, months H05 and M05 and base symbol AB, then up
     * to 2 × 2 × 2 legs.
     */
    public static CompoundStrategy parseCompoundContract(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        try {
            ObjectList strikes = null;
            ObjectList trading = null;
            ObjectList chains = null;
            ObjectList maturities = null;
            Exchange exchange = null;
            // Text after the last dot names the exchange. It is cut off even when no exchange of
            // that name is found, which leaves exchange null; a dot at position zero is not
            // treated as a suffix.
            int idx = s.lastIndexOf('.');
            if (idx > 0) {
                String exchangeSymbol = s.substring(idx + 1);
                exchange = ExchangesData.getInstance().findExchange(exchangeSymbol);
                s = s.substring(0, idx);
            }
            // The last parenthesised group is tried as strikes first, then as months, then as
            // maturities. If none match, all three stay null and parsing goes on. A ')' with no
            // '(' makes substring throw, which returns null.
            if (s.charAt(s.length() - 1) == ')') {
                int idx2 = s.lastIndexOf('(');
                String symbols = s.substring(idx2 + 1, s.length() - 1);
                s = s.substring(0, idx2);
                strikes = parseStrikes(symbols);
                if (strikes == null) {
                    Contract baseLeg = resolveSymbol(exchange, s);
                    PlatformCenturyRule rule = new PlatformCenturyRule(baseLeg == null ? null : baseLeg.getInstrument());
                    trading = parseTradingMonths(symbols, rule);
                    if (trading == null) {
                        maturities = parseMaturities(symbols, baseLeg, rule);
                    }
                }
            }
            // A chain group must yield at least one known chain, or the whole text is rejected.
            if (s.charAt(s.length() - 1) == '}') {
                int idx2 = s.lastIndexOf('{');
                String symbols = s.substring(idx2 + 1, s.length() - 1);
                s = s.substring(0, idx2);
                chains = parseChains(symbols);
                if (chains == null) {
                    return null;
                }
            }
            // A group left before the chains must hold months or maturities; unlike the first
            // group, matching neither rejects the text. Here the century rule is null when the
            // base symbol does not resolve.
            if (s.charAt(s.length() - 1) == ')') {
                int idx2 = s.lastIndexOf('(');
                String symbols = s.substring(idx2 + 1, s.length() - 1);
                s = s.substring(0, idx2);
                Contract baseLeg = resolveSymbol(exchange, s);
                PlatformCenturyRule rule = baseLeg == null ? null : new PlatformCenturyRule(baseLeg.getInstrument());
                trading = parseTradingMonths(symbols, rule);
                if (trading == null) {
                    maturities = parseMaturities(symbols, baseLeg, rule);
                    if (maturities == null) {
                        return null;
                    }
                }
            }
            // Absent groups become empty lists, so the size checks and expansions below need no
            // null tests.
            if (trading == null) {
                trading = new ObjectList(0);
            }
            if (chains == null) {
                chains = new ObjectList(0);
            }
            if (strikes == null) {
                strikes = new ObjectList(0);
            }
            if (maturities == null) {
                maturities = new ObjectList(0);
            }
            // Text with no months, strikes or maturities and at most one chain describes a single
            // contract rather than a compound, so null is returned.
            if (trading.size() == 0 && chains.size() < 2 && strikes.size() == 0 && maturities.size() == 0) {
                trading.release();
                chains.release();
                strikes.release();
                maturities.release();
                return null;
            }
            // The base symbol is resolved only after every group has been removed, from the bare
            // name plus any exchange suffix.
            Contract baseLeg = resolveSymbol(exchange, s);
            if (baseLeg == null) {
                trading.release();
                chains.release();
                strikes.release();
                maturities.release();
                return null;
            }
            // From here the legs are multiplied in the same stages as expandLegs: months,
            // maturities, chains, then strikes.
            ObjectList newLegs = new ObjectList(1);
            if (trading.size() > 0) {
                newLegs.ensureCapacity(trading.size());
                for (int i = 0; i < trading.size(); i++) {
                    ProviderSession fme = (ProviderSession) trading.get(i);
                    newLegs.add(makeLeg(baseLeg.getInstrument(), fme.getProvider(), fme.getSession()));
                }
            } else {
                newLegs.add(baseLeg);
            }
            if (maturities.size() > 0) {
                int capacity = Math.max(1, newLegs.size()) * maturities.size();
                ObjectList expandedLegs = new ObjectList(capacity);
                newLegs.ensureCapacity(capacity);
                for (int i = 0; i < newLegs.size(); i++) {
                    Contract leg = (Contract) newLegs.get(i);
                    for (int j = 0; j < maturities.size(); j++) {
                        AssetClassHolder holder = (AssetClassHolder) maturities.get(j);
                        expandedLegs.add(withMaturity(leg, holder.getAssetClass()));
                    }
                }
                newLegs.release();
                newLegs = expandedLegs;
            }
            if (chains.size() > 0) {
                ObjectList expandedLegs = new ObjectList(newLegs.size() * chains.size());
                for (int i = 0; i < newLegs.size(); i++) {
                    Contract leg = (Contract) newLegs.get(i);
                    if (leg instanceof InstrumentHolder) {
                        InstrumentHolder holder = (InstrumentHolder) leg;
                        for (int j = 0; j < chains.size(); j++) {
                            ExchangeHolder ch = (ExchangeHolder) chains.get(j);
                            leg = newChainLeg(holder, ch.getExchange());
                            expandedLegs.add(leg);
                        }
                    }
                }
                newLegs.release();
                newLegs = expandedLegs;
            }
            if (strikes.size() > 0) {
                ObjectList expandedLegs = new ObjectList(newLegs.size() * strikes.size());
                for (int i = 0; i < newLegs.size(); i++) {
                    Contract leg = (Contract) newLegs.get(i);
                    if (leg instanceof InstrumentHolder) {
                        InstrumentHolder holder = (InstrumentHolder) leg;
                        for (int j = 0; j < strikes.size(); j++) {
                            ProviderDelay oms = (ProviderDelay) strikes.get(j);
                            leg = newStrikeLeg(holder, oms.getProvider(), oms.getDelay());
                            expandedLegs.add(leg);
                        }
                    } else if (leg instanceof ContractDetails) {
                        ContractDetails details = (ContractDetails) leg;
                        for (int j = 0; j < strikes.size(); j++) {
                            ProviderDelay oms = (ProviderDelay) strikes.get(j);
                            Maturity maturity = ContractUtil.getSeries(details);
                            leg = newMaturityLeg((InstrumentHolder) details.getContract2(), maturity, details.getSettlement(), oms.getProvider(), oms.getDelay());
                            expandedLegs.add(leg);
                        }
                    }
                }
                newLegs.release();
                newLegs = expandedLegs;
            }
            // Pricing and settings come from the base leg, and its series, which may be null,
            // becomes the reference.
            Maturity reference = ContractUtil.getSeries(baseLeg);
            final CompoundStrategy contract = new CompoundStrategy(baseLeg.getInstrument(), baseLeg.getPricing(), baseLeg.getSettings(), reference, trading.getView(), maturities.getView(), chains.getView(), strikes.getView(), newLegs.getView());
            trading.release();
            chains.release();
            strikes.release();
            newLegs.release();
            return contract;
        } catch (Throwable e) {
            ErrorReporter.report(e, CompoundContractUtil.class, "parse compund contract representation");
        }
        return null;
    }

    /**
     * Reports whether the text ends in a group that lists more than one value: the last '(' must
     * come before the last ')' with a comma between them, or the same must hold for braces.
     * Example: AB(P100, C110) is true, while AB(P100) and AB{X} are false. A bracket at position
     * zero does not count, and a null alias throws.
     */
    public static boolean looksLikeCompound(final String alias) {
        boolean activeCompound = false;
        int idx1 = alias.lastIndexOf(')');
        if (idx1 > 0) {
            int idx2 = alias.lastIndexOf('(');
            if (idx2 > 0 && idx2 < idx1) {
                int idx3 = alias.indexOf(',', idx2 + 1);
                if (idx3 > idx2 && idx3 < idx1) {
                    activeCompound = true;
                }
            }
        }
        // The brace group is checked only when the parenthesised group did not qualify.
        if (!activeCompound) {
            idx1 = alias.lastIndexOf('}');
            if (idx1 > 0) {
                int idx2 = alias.lastIndexOf('{');
                if (idx2 > 0 && idx2 < idx1) {
                    int idx3 = alias.indexOf(',', idx2 + 1);
                    if (idx3 > idx2 && idx3 < idx1) {
                        activeCompound = true;
                    }
                }
            }
        }
        return activeCompound;
    }
}
