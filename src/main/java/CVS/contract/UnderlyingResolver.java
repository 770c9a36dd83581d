/*
 * Decides whether an option-like contract should be treated through its own frame contract
 * (getContract2) or through the underlying supplied by the contracts handler's perpetual mapper.
 * The choice depends on two checks. The first is whether the frame appears in the trading months
 * for its instrument. The second is hasOptions, which asks whether the handler holds linked
 * contracts for a candidate. The createPosition overloads build option legs through the
 * ContractFactory provider and turn any failure into null.
 */
package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.quotes.ContractsApi;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

public class UnderlyingResolver {

    /**
     * Returns the input when it is not ContractDetails or has no mapping. Otherwise it returns the
     * mapped contract, unless the frame is in the trading months and an option built on the frame
     * with the same settlement has linked contracts; in that case the frame is returned. Errors
     * are reported and the input is returned.
     */
    static public Contract resolveUnderlying(Contract contract) {
        Contract result = null;
        try {
            if (!(contract instanceof ContractDetails)) {
                return contract;
            }
            ContractsApi contractCache = ServerAPI.getInstance().getContractsHandler();
            Contract mapped = contractCache.getPerpetualMapper().getUnderlying((ContractDetails) contract);
            if (mapped == null) {
                return contract;
            }
            Contract frame = ((ContractDetails) contract).getContract2();
            if (mapped.equals(frame)) {
                return mapped;
            }
            // A frame missing from its instrument's trading months always falls back to the mapped
            // contract.
            if (contractCache.getTradingMonths(frame.getInstrument(), true).indexOf(frame) < 0) {
                return mapped;
            }
            if (!hasOptions(new OptionContract((BookedContract) frame,
                    ((ContractDetails) contract).getSettlement(), null, 0))) {
                return mapped;
            }
            result = frame;
        } catch (Throwable x) {
            ErrorReporter.report(x, UnderlyingResolver.class, "Options.CVSOptionsTool:" +
                    "resolveUnderlying - contract: " + contract.getName());
            result = contract;
        }

        return result;
    }

    /**
     * For non-option contracts the handler's linked contracts are returned directly. Errors are
     * reported and give whatever result was set before, possibly null.
     */
    static public ObjectListView getUnderlyingOptions(Contract c) {
        ObjectListView result = null;
        try {
            ContractsApi contractCache = ServerAPI.getInstance().getContractsHandler();
            if (c instanceof OptionContract) {
                Contract mapped = contractCache.getPerpetualMapper().getUnderlying((ContractDetails) c);
                // No mapping, or a mapping with the same pricing and settings, means the option's
                // own linked contracts are used.
                if (mapped == null ||
                        (mapped.getPricing().equals(c.getPricing()) && mapped.getSettings().equals(c.getSettings()))) {
                    result = contractCache.getLinkedContracts(c);
                } else {
                    Contract frame = ((ContractDetails) c).getContract2();
                    // When the frame is outside the trading months, the option is rebuilt on the
                    // mapped contract with the same settlement, and that rebuilt option's linked
                    // contracts are used instead.
                    if (contractCache.getTradingMonths(frame.getInstrument(), true).indexOf(frame) < 0) {

                        OptionContract word = new OptionContract((BookedContract) mapped,
                                ((OptionContract) c).getSettlement(), null, 0);
                        if (word != null) {
                            result = contractCache.getLinkedContracts(word);
                        }
                    } else {
                        result = contractCache.getLinkedContracts(c);
                        // In-range frames try the option's own links first and fall back to the
                        // mapped-based option only when those are null or empty.
                        if (result == null || result.size() == 0) {
                            OptionContract word = new OptionContract((BookedContract) mapped,
                                    ((OptionContract) c).getSettlement(), null, 0);
                            if (word != null) {
                                result = contractCache.getLinkedContracts(word);
                            }
                        }
                    }
                }
            } else {
                result = contractCache.getLinkedContracts(c);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, UnderlyingResolver.class, "get options from underlying");
        }
        return result;
    }

    /**
     * Works like getUnderlyingOptions but returns a contract: the original is preferred whenever
     * it has options. The mapped-based option is used only when it has options and either the
     * frame is outside the trading months or the original has none. Any error returns the input.
     */
    public static Contract getPrimaryAsUnderlying(Contract contract) {
        try {
            if (!(contract instanceof ContractDetails)) {
                return contract;
            }
            ContractsApi contractCache = ServerAPI.getInstance().getContractsHandler();
            Contract result = null;
            Contract mapped = contractCache.getPerpetualMapper().getUnderlying((ContractDetails) contract);
            if (mapped == null || (mapped.getPricing().equals(contract.getPricing()) &&
                    mapped.getSettings().equals(contract.getSettings()))) {
                result = contract;
            } else {
                Contract base = ((ContractDetails) contract).getContract2();
                if (contractCache.getTradingMonths(base.getInstrument(), true).indexOf(base) < 0) {
                    result = new OptionContract((BookedContract) mapped,
                            ((ContractDetails) contract).getSettlement(), null, 0L);
                    // If the mapped-based option has no linked contracts, the original contract is
                    // kept.
                    if (result == null || !hasOptions(result)) {
                        result = contract;
                    }
                } else if (hasOptions(contract)) {
                    result = contract;
                } else {
                    Contract base2 = new OptionContract((BookedContract) mapped,
                            ((ContractDetails) contract).getSettlement(), null, 0L);
                    if (base2 != null && hasOptions(base2)) {
                        result = base2;
                    } else {
                        result = contract;
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            ErrorReporter.report(t, UnderlyingResolver.class, "get primary option as underlying");
        }
        return contract;
    }

    /**
     * True only when the handler returns a non-null, non-empty list of linked contracts.
     */
    public static boolean hasOptions(Contract contract) {
        ObjectListView cachedOptions = ServerAPI.getInstance().getContractsHandler().getLinkedContracts(contract);
        return cachedOptions == null || cachedOptions.size() == 0 ? false : true;
    }

    /**
     * Passes a null time to the full overload.
     */
    public static ContractDetails createPosition(Contract underlying, OptionRoot root, Maturity maturity, OptionType type, long count) {
        return createPosition(underlying, root, maturity, null, type, count);
    }

    public static ContractDetails createPosition(Contract underlying, OptionRoot root, Maturity maturity, OptionType type, double count) {
        return createPosition(underlying, root, maturity, null, type, count);
    }

    public static ContractDetails createPosition(Contract underlying, OptionRoot root, Maturity maturity, DateTime time, OptionType type, long count) {
        try {
            ContractService factory = ContractFactory.getInstance().getProvider();
            // A non-null maturity takes precedence, and the root is ignored.
            if (maturity != null) {
                return factory.createLeg(underlying, maturity, time, type, count);
            }
            return factory.createLeg(underlying, root, time, type, count);
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Formats the count with the underlying's price code and reads a signed whole count back out
     * of that text; any failure, including a nominal shorter than nine characters, gives null.
     */
    public static ContractDetails createPosition(Contract underlying, OptionRoot root, Maturity maturity, DateTime time, OptionType type, double count) {
        try {
            String nominal = PriceCodec.formatPrice(underlying.getInstrument().getPriceCode(), count);
            // characters 2..8 of the formatted value hold the count, a '-' at index 9 marks it negative
            int i = 2;
            // Leading zeros are skipped; if all seven characters are '0', n stays 0.
            while (i < 9 && nominal.charAt(i) == '0') {
                ++i;
            }
            long n = 0L;
            if (i < 9) {
                // The same layout getFullName in SettledPosition builds. Characters 2..8 reading
                // "0000042" with a '-' at index 9 give n = -42.
                n = Long.parseLong(nominal.substring(i, 9));
            }
            boolean minus = nominal.length() > 9 && nominal.charAt(9) == '-';
            if (minus) {
                n = -n;
            }
            ContractService factory = ContractFactory.getInstance().getProvider();
            if (maturity != null) {
                return factory.createLeg(underlying, maturity, time, type, n);
            }
            return factory.createLeg(underlying, root, time, type, n);
        } catch (Throwable t) {
        }
        return null;
    }

}
