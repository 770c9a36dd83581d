/*
 * Builds the display ("GUI") and service text forms of a single-leg cadenced strategy, and creates
 * such strategies from a contract and a cadence. Both public builders get the cadence from
 * Strategies.getSession and format only the first leg with a private per-leg helper. The GUI
 * builder then appends option details, the time-zone id for normalized strategies and ".OTC" for
 * OTC ones. The service builder appends padded option details instead, or recurses through the
 * nearest-expiry form for normalized strategies. createStrategy passes the GUI leg string to
 * InstrumentCache2 as both key and display string, so an equal mnemonic yields the cached
 * Instrument.
 */
package CVS.contract;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class BundleFormatCodec {

    private BundleFormatCodec() {
    }

    /**
     * Returns null when the strategy has no cadence, and also on any exception, which is reported
     * rather than rethrown. The leg is formatted with len 0, so the count is not padded.
     */
    public static String buildGuiString(Strategy str) {
        String retStr;

        try {
            Cadence sess = Strategies.getSession(str);
            if (sess == null) {
                return null;
            }
            Contract leg = (Contract) str.getLegs().first();

            retStr = buildLegGuiString(leg, sess, 0, str.getCategory());

            // add contract details if exist
            if (retStr != null && str instanceof ContractDetails) {
                // Details are appended unpadded here, while the service form uses
                // formatPaddedContract.
                ContractDetails info = (ContractDetails) str;
                retStr += ContractFormatter.formatContract(info.getOptionType(),
                        info.getTimestamp());
            }

            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isNormalized(str)) {
                // The time-zone suffix comes after any contract details and before ".OTC", so a
                // strategy that is both normalized and OTC ends in ".<tz>.OTC".
                retStr = retStr + "." + str.getTimeZoneId();
            }

            if (factory.isOtc(str)) {
                retStr += ".OTC";
            }
            return retStr;
        } catch (Throwable t) {
            ErrorReporter.report(t, BundleFormatCodec.class, "Packed Strategy Builder - build GUI string");
        }

        return null;
    }

    /**
     * Produces name, ':', count, period text and an optional "[category]", then the leg's own
     * option details. The name is the nearest-expiry name for normalized contracts, the
     * underlying's name for OTC ones, and otherwise the contract's own name.
     */
    private static String buildLegGuiString(Contract contract, Cadence session, int len, StrategyType category) {
        String spacer = ":";
        String interval = "" + session.getCount();

        // add padding to interval if length is not enough
        if (len > 0) {
            // pad interval
            while (interval.length() < len) {
                // Left-pads with zeros up to len, so count 5 with len 2 gives "05"; len 0 keeps
                // "5", and counts already len digits long are left unchanged.
                interval = "0" + interval;
            }
        }

        // This check comes before a builder is borrowed, so nothing needs returning to the pool on
        // this path.
        if (contract == null) {
            return null;
        }

        StringBuilder buf = StringBuilderPool.borrow();

        ContractFactory factory = ContractFactory.getInstance();
        // first the name
        if (factory.isNormalized(contract)) {
            buf.append(factory.toNearestExpiry(contract).getName());
        } else if (factory.isOtc(contract)) {
            buf.append(factory.asOtc(contract).getUnderlying3().getName());
        } else {
            buf.append(contract.getName());
        }

        buf.append(spacer);

        // then interval
        buf.append(interval);

        // then period
        buf.append(session.getPeriod().toString());

        if (category != null) {
            buf.append('[');
            buf.append(category.toString());
            buf.append(']');
        }


        if (contract instanceof ContractDetails) {
            ContractDetails info = (ContractDetails) contract;
            buf.append(ContractFormatter.formatContract(info.getOptionType(), info.getTimestamp()));
        }

        // The text is copied out before the builder goes back to the pool, where it may be reused.
        String ret = buf.toString();
        StringBuilderPool.recycle(buf);

        return ret;
    }

    /**
     * Normalized strategies recurse on their nearest-expiry form, prefixed by the strategy's own
     * time-zone id and a dot. Other strategies format the first leg with the count padded to at
     * least two digits. A missing cadence or an exception gives null.
     */
    public static String buildSrvString(Strategy str) {
        try {
            Cadence sess = Strategies.getSession(str);
            if (sess == null) {
                return null;
            }

            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isNormalized(str)) {
                return str.getTimeZoneId() + "." +
                        buildSrvString((Strategy) factory.toNearestExpiry(str));
            } else {
                Contract leg = (Contract) str.getLegs().first();
                String serviceRepr = buildLegSrvString(leg, sess, 2, str.getCategory());

                // add contract details if exist
                if (serviceRepr != null && str instanceof ContractDetails) {
                    ContractDetails info = (ContractDetails) str;
                    serviceRepr += ContractFormatter.formatPaddedContract(info.getOptionType(),
                            info.getTimestamp());
                }
                return serviceRepr;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, BundleFormatCodec.class, "Packed Strategy Builder - build GUI string");
        }

        return null;
    }

    /**
     * Uses display names instead of names and has no OTC branch. For a normalized contract the
     * time-zone id is prefixed at the end of the build: tz "X", display name "ABC", count "05" and
     * period text P give "X.ABC:05P".
     */
    private static String buildLegSrvString(Contract contract, Cadence session, int len, StrategyType category) {
        String spacer = ":";
        String interval = "" + session.getCount();

        // add padding to interval if length is not enough
        if (len > 0) {
            // pad interval
            while (interval.length() < len) {
                interval = "0" + interval;
            }
        }

        if (contract == null) {
            return null;
        }

        StringBuilder buf = StringBuilderPool.borrow();
        String tail = null;

        ContractFactory factory = ContractFactory.getInstance();
        // first the name
        if (factory.isNormalized(contract)) {
            tail = contract.getTimeZoneId();
            buf.append(factory.toNearestExpiry(contract).getDisplayName());
        } else {
            buf.append(contract.getDisplayName());
        }

        buf.append(spacer);

        // then interval
        buf.append(interval);

        // then period
        buf.append(session.getPeriod().toString());

        if (category != null) {
            buf.append('[');
            buf.append(category.toString());
            buf.append(']');
        }
        if (tail != null) {
            // The '.' is inserted at position 0 first and the tail afterwards, so the tail ends up
            // in front of the dot.
            buf.insert(0, '.');
            buf.insert(0, tail);
        }

        String ret = buf.toString();
        StringBuilderPool.recycle(buf);

        return ret;
    }

    public static Strategy createStrategy(Contract leg, Cadence s,
                                          StrategyType category) {
        String mneumonic = buildLegGuiString(leg, s, 0, category);
        // The same string serves as both cache key and display text. A cache hit returns the
        // existing Instrument even if it was created for a different contract.
        Instrument i = InstrumentCache2.getOrCreate(mneumonic, mneumonic, leg);
        if (i == null) {
            return null;
        }
        return new CadencedSeries(i, leg, s, category);
    }
}
