/*
 * Builds text keys for strategies made of a first contract and a set of weighted contracts.
 * buildRepresentation produces the full key and is shared by representation and fromStrategy, so a
 * strategy's text and its cache lookup use the same format. shortRepresentation builds a display
 * form from display names and trimmed prices. Both format weights through PriceCodec, mark
 * negative values with a trailing N, and borrow a pooled StringBuilder that is recycled after
 * toString.
 */
package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class StrategyKeyBuilder {
    private StrategyKeyBuilder() {
    }

    /**
     * The cast happens outside the try in buildRepresentation. A strategy that is not a
     * ResolvedContract therefore throws ClassCastException to the caller instead of being
     * reported.
     */
    public static String representation(Strategy strategy) {
        ResolvedContract ddl = (ResolvedContract) strategy;
        return buildRepresentation(ddl.getFirst(),
                                   ddl.getSource(),
                                   strategy.getCategory());
    }

    private static String buildRepresentation(Contract firstContract,
                                              ContractSet factors,
                                              StrategyType category) {
        // Layout example: first contract A with one item B, weight 2, rank 1, and category C gives
        // A|B@<formatted 2>D1{C}. Each item adds one |-prefixed segment, in list order.
        StringBuilder result = StringBuilderPool.borrow();
        try {
            result.append(firstContract.getName());
            ObjectListView components = factors.
                    getItems();
            for (int i = 0; i < components.size(); i++) {
                result.append("|");
                WeightedContract ac = (WeightedContract)
                                           components.get(i);
                // Uses the contract's own string form, whereas shortRepresentation uses
                // getDisplayName.
                result.append(ac.getContract());
                result.append('@');
                result.append(formatValue(ac.getContract().
                                          getPriceSymbol(),
                                          ac.getWeight()));
                result.append('D');
                result.append(ac.getRank());
            }
            result.append('{');
            result.append(category);
            result.append('}');
        } catch (Throwable t) {
            // On any failure the error is reported and the text appended so far is still returned,
            // so a key can be partial.
            ErrorReporter.report(t,
                                 StrategyKeyBuilder.class,
                                 "build GUI covered strategy representation"
                                 );
        }
        // The string is taken before recycle, so the result does not depend on the pooled builder
        // being reused.
        final String str = result.toString();
        StringBuilderPool.recycle(result);
        return str;
    }

    /**
     * NaN gives an empty value, which leaves A|B@D1 in the key. The sign is removed before
     * PriceCodec formats the magnitude and is restored as an N suffix. -0.0 also counts as
     * negative, because Double.compare orders it below 0.0, so it becomes the formatted zero plus
     * N.
     */
    private static String formatValue(char curve, double value) {
        if (Double.isNaN(value)) {
            return "";
        }
        boolean isNegative = Double.compare(value, 0.0) < 0;
        if (isNegative) {
            value = -value;
        }
        String result = PriceCodec.formatValue(
                curve,
                value);
        if (isNegative) {
            result = result + "N";
        }
        return result;
    }

    public static String shortRepresentation(Strategy strategy) {
        StringBuilder result = StringBuilderPool.borrow();
        try {
            // Here the cast sits inside the try, so a wrong strategy type is reported and an empty
            // string is returned.
            ResolvedContract ddl = (ResolvedContract) strategy;
            result.append(ddl.getFirst().getDisplayName());
            ObjectListView components =
                    ddl.getSource().getItems();
            for (int i = 0; i < components.size(); i++) {
                result.append("|");
                WeightedContract ac = (WeightedContract)
                                           components.get(i);
                result.append(ac.getContract().getDisplayName());
                result.append('@');
                result.append(formatShortValue(ac.getContract().
                        getPriceSymbol(),
                        ac.getWeight()));
                result.append('D');
                result.append(ac.getRank());
            }
            result.append('{');
            result.append(strategy.getCategory());
            result.append('}');
        } catch (Throwable t) {
            ErrorReporter.report(t,
                                 StrategyKeyBuilder.class,
                                 "build GUI covered strategy representation"
                                 );
        }
        final String str = result.toString();
        StringBuilderPool.recycle(result);
        return str;
    }

    /**
     * Keeps characters 2 through 8 of PriceCodec.formatPrice and strips leading zeros, so a slice
     * 0001250 becomes 1250. If formatPrice throws, the value stays empty. If only the substring
     * fails on a short price, the full formatPrice text is kept. In every case a negative input
     * still gets the N suffix.
     */
    private static String formatShortValue(char curve, double dblRate) {
        if (Double.isNaN(dblRate)) {
            return "";
        }
        boolean isNegative = Double.compare(dblRate, 0.0) < 0;
        if (isNegative) {
            dblRate = -dblRate;
        }
        String rate = "";
        try {
            rate = PriceCodec.formatPrice(curve, dblRate);
            rate = rate.substring(2, 9);
            int packetNumber = 0;
            // skip leading zeros
            for (;
                          (packetNumber < rate.length()) &&
                          (rate.charAt(packetNumber) == '0');
                          packetNumber++) {
                ;
            }
            // Every kept character was a zero, so a single 0 stands for the value.
            if (packetNumber == rate.length()) {
                rate = "0";
            } else if (packetNumber > 0) {
                rate = rate.substring(packetNumber);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t,
                                 StrategyKeyBuilder.class,
                                 "build SRV representation for [" + curve +
                                 ", " + dblRate + "]");
        }
        if (isNegative) {
            rate = rate + "N";
        }
        return rate;
    }

    /**
     * Returns null when InstrumentCache has no instrument for the key; otherwise it wraps the
     * found instrument with the inputs. The key is passed as both of the first two lookup
     * arguments.
     */
    public static Strategy fromStrategy(Contract firstContract,
                                        ContractSet factors,
                                        StrategyType category) {
        String representation =
                buildRepresentation(firstContract, factors,
                                    category);
        Instrument instrument = InstrumentCache.get(representation,
                representation, firstContract);
        if (instrument == null) {
            return null;
        }
        return new ResolvedContract(instrument, firstContract, factors, category);
    }
}
