/*
 * Builds display and service text for multi-leg strategies and creates Strategy objects from leg
 * lists. The display text joins each leg's abbreviation relative to the previous leg, using ':' or
 * using '|' when any leg is itself a strategy. The service text joins full display names with '-'.
 * createStrategy may return a compacted spread from SpreadBuilder. Otherwise it uses the display
 * text, plus an exchange name taken from the legs' normalized contracts, as the InstrumentCache3
 * key. Both builders report exceptions and return null instead of throwing.
 */
package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.contracts.SpreadBuilder;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class RegularStrategyFormat {

    private RegularStrategyFormat() {
    }

    /**
     * Applies the same suffix order as the single-leg builder: contract details, then the
     * time-zone id if normalized, then ".OTC".
     */
    public static String buildGuiString(Strategy str) {
        try {
            String guiRepr = buildLegsGuiString(str.getLegs(), str.getCategory());

            // add contract details if exist
            if (guiRepr != null && str instanceof ContractDetails) {
                ContractDetails info = (ContractDetails) str;
                guiRepr += ContractFormatter.formatContract(info.getOptionType(),
                        info.getTimestamp());
            }

            ContractFactory factory = ContractFactory.getInstance();

            if (factory.isNormalized(str)) {
                guiRepr = guiRepr + "." + str.getTimeZoneId();
            }

            if (factory.isOtc(str)) {
                guiRepr += ".OTC";
            }
            return guiRepr;
        } catch (Throwable t) {
            ErrorReporter.report(t, BundleFormatCodec.class, "Regular Strategy Builder - build GUI string");
        }
        return null;
    }

    /**
     * The separator is chosen once, before joining, so the whole string uses a single separator.
     * Null legs are skipped and pred is always the last non-null leg. With all legs null the
     * result is null, with no category and no borrowed builder.
     */
    private static String buildLegsGuiString(ObjectListView legs, StrategyType category) {
        try {
            String RATIO_SPACER = ":";

            ContractFactory factory = ContractFactory.getInstance();
            for (int i = 0; i < legs.size(); i++) {
                if (factory.isStrategy((Contract) legs.get(i))) {
                    RATIO_SPACER = "|";
                    break;
                }
            }

            StringBuilder buf = null;
            Contract pred = null;
            for (int i = 0; i < legs.size(); i++) {
                Contract leg = (Contract) legs.get(i);
                if (leg != null) {
                    // The builder is borrowed lazily at the first non-null leg, so no separator
                    // precedes that leg.
                    if (buf == null) {
                        buf = StringBuilderPool.borrow(); // first leg
                    } else {
                        buf.append(RATIO_SPACER);
                    }
                    buf.append(abbreviateLeg(pred, leg));
                    pred = leg;
                }
            }

            if (category != null && buf != null) {
                buf.append('[');
                buf.append(category.toString());
                buf.append(']');
            }

            if (buf == null) {
                return null;
            }

            String ret = buf.toString();
            StringBuilderPool.recycle(buf);

            return ret;
        } catch (Throwable t) {
            ErrorReporter.report(t, RegularStrategyFormat.class, "Strategy Builder - create GUI repr");
        }
        return null;
    }

    public static String buildSrvString(Strategy str) {
        if (str instanceof DelegatingEntry) {
            // Delegating entries, such as the compacted spreads returned by createStrategy, are
            // formatted through their delegate.
            return buildSrvString(((DelegatingEntry) str).getDelegate());
        }

        try {
            ContractFactory factory = ContractFactory.getInstance();
            // Normalized strategies become "<tz>." followed by the service form of their
            // nearest-expiry version.
            if (factory.isNormalized(str)) {
                return str.getTimeZoneId() + "." +
                        buildSrvString((Strategy) factory.toNearestExpiry(str));
            } else {
                String serviceRepr = buildLegsSrvString(str.getLegs(), str.getCategory());
                // add contract details if exist
                if (serviceRepr != null && str instanceof ContractDetails) {
                    ContractDetails info = (ContractDetails) str;
                    serviceRepr += ContractFormatter.formatPaddedContract(info.getOptionType(),
                            info.getTimestamp());
                }
                return serviceRepr;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, BundleFormatCodec.class, "Regular Strategy Builder - build SRV string");
        }
        return null;
    }

    /**
     * Display names "A" and "B" with category X give "A-B[X]". Null legs are skipped, and if every
     * leg is null the result is null.
     */
    private static String buildLegsSrvString(ObjectListView legs, StrategyType category) {
        String ret = null;
        for (int i = 0; i < legs.size(); i++) {
            Contract leg = (Contract) legs.get(i);
            if (leg != null) {
                ret = (ret == null ? "" : ret + "-") + leg.getDisplayName();
            }
        }

        if (category != null && ret != null) {
            ret += "[" + category.toString() + "]";
        }

        return ret;
    }

    /**
     * Returns the part of the leg's text that differs from the previous leg. It falls back to
     * leg.getName() when there is no previous leg, when no shared prefix rule applies, or after a
     * reported exception. Only the current leg is mapped to its nearest-expiry or OTC underlying
     * form; pred is compared as given.
     */
    private static String abbreviateLeg(Contract pred, Contract leg) {
        ContractFactory factory = ContractFactory.getInstance();
        if (factory.isNormalized(leg)) {
            leg = factory.toNearestExpiry(leg);
        }

        if (factory.isOtc(leg)) {
            leg = factory.asOtc(leg).getUnderlying3();
        }

        try {
            if (pred != null) {
                if (factory.isOption(leg)) {
                    // resolve gives the strike-less contract. Suffixes are cut by that contract's
                    // text length, so a 5-character strike-less text and a 9-character leg text
                    // return the last 4 characters.
                    Contract legStrikeLess = factory.resolve(leg);
                    // if previous leg is an option and the leg is of appropriate strike-less contract
                    // compare details and set appropriate subset of string
                    if (factory.isOption(pred)) {
                        if (legStrikeLess.equals(factory.resolve(pred))) {
                            ContractDetails predDet = (ContractDetails) pred;
                            ContractDetails legDet = (ContractDetails) leg;
                            if (predDet.getOptionType() == legDet.getOptionType()) {
                                if (predDet.getSettlement() == legDet.getSettlement()) {
                                    // Same option type and same settlement: only the part after
                                    // the last put/call marker is kept.
                                    return getLegLabel(legDet);
                                } else {
                                    String strikeLess = legStrikeLess.toString();
                                    String full = leg.toString();
                                    return full.substring(strikeLess.length());
                                }
                            } else {
                                // option type is different
                                if (predDet.getSettlement() == legDet.getSettlement()
                                        && predDet.getSettlement() != null) {
                                    // Returns the text after the first '}'. With no '}' the index
                                    // is -1 and the whole text is returned.
                                    String legStr = leg.toString();
                                    return legStr.substring(legStr.indexOf('}') + 1);
                                } else {
                                    String strikeLess = legStrikeLess.toString();
                                    String full = leg.toString();
                                    return full.substring(strikeLess.length());
                                }
                            }
                        } else {
                            // different strikeless contract, check instrument
                            Security instr = leg.getInstrument();
                            // Different strike-less contracts on the same instrument: the
                            // instrument symbol's length is cut from the front.
                            if (instr.equals(pred.getInstrument())) {
                                String basePort = instr.getSymbol();
                                return leg.toString().substring(basePort.length());
                            }
                        }
                    } else {
                        // The previous leg is not an option: when it is this option's strike-less
                        // contract, only the text after it remains.
                        if (legStrikeLess.equals(pred)) {
                            String legStr = legStrikeLess.toString();
                            return leg.toString().substring(legStr.length());
                        }
                        // check instrument
                        Security instr = leg.getInstrument();
                        if (instr.equals(pred.getInstrument())) {
                            String basePort = instr.getSymbol();
                            return leg.toString().substring(basePort.length());
                        }
                    }
                } else {
                    // check instrument for future legs
                    Security instr = leg.getInstrument();
                    if (instr.equals(pred.getInstrument())) {
                        String basePort = instr.getSymbol();
                        String legStr = leg.toString();
                        // A future whose text is exactly as long as the symbol abbreviates to "".
                        // Otherwise a single leading apostrophe is also dropped, so symbol "AB"
                        // and text "AB'Z4" give "Z4".
                        if (legStr.length() == basePort.length()) {
                            return "";
                        } else {
                            legStr = legStr.substring(basePort.length());
                            if (legStr.startsWith("'")) {
                                legStr = legStr.substring(1);
                            }
                            return legStr;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Errors are reported under the Strategies class, and the leg's name is returned
            // below.
            ErrorReporter.report(t, Strategies.class, "get abreviated leg repr for " + leg +
                    " that comes after " + pred);
        }

        return leg.getName();
    }

    /**
     * For normalized contracts the trailing "." plus time-zone id is removed first, then the text
     * after the last 'P' or 'C' is returned: "XYZP100" gives "100". When neither letter appears,
     * the full name is returned.
     */
    public static String getLegLabel(ContractDetails legDet) {
        String full = legDet.toString();
        Contract c = (Contract) legDet;
        if (ContractFactory.getInstance().isNormalized(c)) {
            full = full.substring(0, full.length() - c.getTimeZoneId().length() - 1);
        }
        // part after the last put/call marker
        int index = Math.max(full.lastIndexOf('P'), full.lastIndexOf('C'));
        if (index < 0) {
            return legDet.getFullName();
        }

        return full.substring(index + 1);
    }


    /**
     * Create a strategy instance from the given legs and category.
     * With BUILD_COMPACTED_VERSION a compacted strategy is returned when
     * the legs allow it.
     * <p/>
     * Returns <code>null</code> if fewer than 2 legs are given
     */
    public static Strategy createStrategy(ObjectListView legs, StrategyType category, VersionBuildMode optional) {
        // Returns null with fewer than two legs or after a reported exception.
        try {
            // a strategy needs at least 2 legs
            if (legs == null || legs.size() < 2) {
                return null;
            }

            if (optional == VersionBuildMode.BUILD_COMPACTED_VERSION) {
                // get compacted version, if possible
                if (SpreadBuilder.hasPattern(legs, category)) {
                    DelegatingEntry bean = SpreadBuilder.build(legs, category);
                    // If SpreadBuilder returns null, building falls through to a regular strategy.
                    if (bean != null) {
                        return bean;
                    }
                }
            }

            String guiRepr = buildLegsGuiString(legs, category);

            // append exchange of the first normalized leg, if it exists

            Exchange exchange = null;

            ContractFactory factory = ContractFactory.getInstance();
            // The first normalized leg with a COM exchange for its time-zone id wins. Normalized
            // legs with no such exchange are passed over.
            for (int i = 0; i < legs.size(); i++) {
                Contract leg = (Contract) legs.get(i);
                if (factory.isNormalized(leg)) {
                    exchange = ExchangesData.getInstance().
                            findExchangeByType(leg.getTimeZoneId(), AssetClass.COM);
                    if (exchange != null) {
                        break;
                    }
                }
            }

            if (exchange != null) {
                guiRepr = guiRepr + "." + exchange.getName();
            }


            // The display text plus any ".exchange" suffix is the cache key. A null instrument
            // gives a null strategy.
            Instrument bind = InstrumentCache3.getInstrument(guiRepr, guiRepr, legs);

            if (bind == null) {
                return null;
            }

            return new Strategy(bind, legs, category);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, RegularStrategyFormat.class, "Strategy Builder - build strategy from legs");
        }

        return null;
    }
}
