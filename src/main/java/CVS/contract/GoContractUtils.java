/*
 * Parses, formats and transforms GoContracts, whose text form is a '~' followed by one contract
 * name, optionally in parentheses. Each transformation takes the wrapped contract and asks the
 * ContractFactory singleton for a converted contract. When the factory returns one, it is
 * rewrapped through SynthYieldInfo.forInstrument and wrap; a null from the factory yields null.
 * Several transformations first run a predicate and return the input unchanged when it says no
 * conversion applies. Errors in parse are swallowed silently, while format, equalsIgnoringSession
 * and deriveContract report them through ErrorReporter; all return null or false on failure.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**
 * Contains miscellaneous utility functions that operate on GoContracts.
 */
public class GoContractUtils extends LifecycleObject
{
    private GoContractUtils() { }

    private static GoContract wrap(SynthYieldInfo instrument)
    {
        if (instrument == null)
            return null;

        GoContract contract;
        // A source with a quote contract becomes a GoDerivedContract, whose base contract is that
        // quote; otherwise it becomes a GoContractView, whose base contract is the wrapped
        // instrument itself.
        if (instrument.getQuote() != null) {
            contract = new GoDerivedContract(instrument);
        } else {
            contract = new GoContractView(instrument);
        }

        return contract;
    }

    public static GoContract parse(String name)
    {
        try {
            String instName = name.trim();
            // Blank input is rejected here, before charAt could fail on an empty string.
            if (instName.length() < 1)
                return null;

            if (instName.charAt(0) != '~') {
                return null;
            }

            ContractFactory factory = ContractFactory.getInstance();

            String rest = instName.substring(1).trim();
            // For example "~ (ABC)" trims to "(ABC)" and the parentheses are dropped, so "ABC" is
            // looked up; "~ABC" is looked up as "ABC" directly.
            if (rest.startsWith("(") && rest.endsWith(")")) {
                rest = rest.substring(1, rest.length() - 1);
            }
            Contract contract = factory.findContract(rest);
            if (contract == null)
                return null;

            return wrap(SynthYieldInfo.forInstrument(contract));
        } catch (Throwable error) {
        }
        return null;
    }

    public static String format(GoContract instrument)
    {
        try {
            StringBuffer buffer = new StringBuffer(25);
            buffer.append('~');

            Contract contract = instrument.getContract();
            if (contract == null)
                return null;

            // contracts flagged as formulas are written in parentheses
            boolean brackets = ContractFactory.getInstance().isFormula(contract);
            if (brackets)
                buffer.append("(");

            buffer.append(contract.buildName());

            if (brackets)
                buffer.append(")");

            String result = buffer.toString();

            return result;
        } catch (Throwable error) {
            ErrorReporter.report(error, GoContractUtils.class, "format");
        }
        return null;
    }

    public static boolean isGoContract(String name)
    {
        name = name.trim();
        return name != null && name.length() >= 1 && name.charAt(0) == '~';
    }

    public static String describe(GoContract instrument)
    {
        return format(instrument);
    }

    public static String toText(GoContract instrument)
    {
        return format(instrument);
    }

    public static boolean isExchange(GoContract contract)
    {
        return ContractFactory.getInstance().isIndex(contract.getContract());
    }

    public static GoContract toExchangeContract(GoContract contract)
    {
        // A contract that isIndex already accepts is returned as is, with no factory conversion.
        if (isExchange(contract))
            return contract;

        Contract newContract = ContractFactory.getInstance().toBaseContract(contract.getContract());
        return newContract == null ? null : wrap(SynthYieldInfo.forInstrument(newContract));
    }

    public static boolean hasSessionLeg(GoContract contract)
    {
        return ContractFactory.getInstance().canResolve(contract.getContract());
    }

    public static boolean isSessionless(GoContract contract)
    {
        return ContractFactory.getInstance().isTradable(contract.getContract());
    }

    public static GoContract toLocalContract(GoContract contract)
    {
        // When the factory can resolve the contract it is returned unchanged; only contracts it
        // cannot resolve are canonicalized.
        if (hasSessionLeg(contract))
            return contract;
        Contract newContract = ContractFactory.getInstance().canonicalize(contract.getContract());
        return newContract == null ? null : wrap(SynthYieldInfo.forInstrument(newContract));
    }

    public static GoContract normalizeLocalContract(GoContract contract)
    {
        // without a resolvable contract there is nothing to normalize
        if (!hasSessionLeg(contract))
            return contract;

        Contract newContract = ContractFactory.getInstance().normalize(contract.getContract());
        return (newContract == null) ? null : wrap(SynthYieldInfo.forInstrument(newContract));
    }

    public static boolean equalsIgnoringSession(GoContract left, GoContract right)
    {
        try {
            if (left == right)
                return true;

            if (left == null || right == null)
                return false;

            // trivial case: plain equality
            if (left.equals(right))
                return true;

            // Both sides are mapped to session 0 and compared with equals, so two contracts that
            // differ only in session match when applyMode maps them to equal results.
            Contract leftFlat = deriveContract(left, (byte) 0);
            GoContract rightFlat = deriveContract(right, (byte) 0);
            if (leftFlat == null || rightFlat == null)
                return false;

            return leftFlat.equals(rightFlat);
        } catch (Throwable error) {
            ErrorReporter.report(error, GoContractUtils.class, "equals ignoring session");
        }
        return false;
    }

    public static GoContract deriveContract(GoContract contract, byte session)
    {
        try {
            ContractFactory factory = ContractFactory.getInstance();
            Contract c1 = contract.getContract();
            Contract c2 = factory.applyMode(c1, session);
            if (c2 == null)
                return null;
            // When applyMode returns the very same contract, the original wrapper is reused and no
            // new object is built; any other result gets a new wrapper.
            return c2 == c1 ? contract : wrap(SynthYieldInfo.forInstrument(c2));
        } catch (Throwable error) {
            ErrorReporter.report(error, GoContractUtils.class, "deriveContract");
        }
        return null;
    }

    public static GoContract normalizeContract(GoContract contract)
    {
        // Contracts that isNormalized already accepts are returned unchanged; all others go
        // through toStandard.
        if (hasLocalLeg(contract))
            return contract;

        Contract newContract = ContractFactory.getInstance().toStandard(contract.getContract());
        return (newContract == null) ? null : wrap(SynthYieldInfo.forInstrument(newContract));
    }

    public static boolean hasLocalLeg(GoContract contract)
    {
        Contract contractContr = contract.getContract();
        return ContractFactory.getInstance().isNormalized(contractContr);
    }

    public static GoContract toLocalExchangeContract(GoContract contract)
    {
        // Only contracts that isNormalized accepts are passed to toNearestExpiry; the rest are
        // returned unchanged.
        if (!hasLocalLeg(contract))
            return contract;
        Contract newContract = ContractFactory.getInstance().toNearestExpiry(contract.getContract());
        return (newContract == null) ? null : wrap(SynthYieldInfo.forInstrument(newContract));
    }

    public static boolean hasExchangeOnly(GoContract contract)
    {
        Contract contractContr = contract.getContract();
        return ContractFactory.getInstance().isRolling(contractContr);
    }
}
