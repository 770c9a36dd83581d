package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * Static helpers for tuple instruments written as "(leg, leg, ...)". Each conversion rebuilds the
 * tuple leg by leg, keeps the leg order, and returns null as soon as one leg fails.
 */
public class ContractTuples extends LifecycleObject
{
    /**
     * Not instantiable; every member is static.
     */
    private ContractTuples() { }

    /**
     * Returns null when the brackets are missing, a leg is unknown to the factory, the spread
     * cannot be built, or anything throws.
     */
    public static SyntheticContract parse(String text)
    {
        try {
            // A null text throws here and ends in the catch below, so the result is null.
            text = text.trim();
            if (text.length() < 2)
                return null;

            if (text.charAt(0) != '(' || text.charAt(text.length() - 1) != ')') {
                return null;
            }

            // extract the components of the tuple
            int pos = 1;
            int cpos;
            // The closing bracket is excluded so the last leg stops before it. For "(A,B)", len is
            // 4: the loop reads "A" from 1 to 2, then line 37 reads "B" from 3 to 4.
            int len = text.length() - 1;
            ObjectList contracts = new ObjectList(3);
            ContractFactory factory = ContractFactory.getInstance();
            // indexOf gives -1 once no comma is left, which ends the loop. "(A)" skips the loop
            // and reaches forInstruments as a single leg. An empty leg, as in "(A,,B)", passes ""
            // to findContract.
            while ((cpos = text.indexOf(',', pos)) > 0) {
                Contract contract = factory.findContract(text.substring(pos, cpos).trim());
                if (contract == null)
                    return null;
                contracts.add(contract);
                pos = cpos + 1;
            }

            Contract contract = factory.findContract(text.substring(pos, len).trim());
            if (contract == null)
                return null;
            contracts.add(contract);

            // The spread decides whether the collected legs form a valid tuple; a null spread
            // makes the whole parse fail.
            SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
            if (spread == null)
                return null;
            return new SyntheticContract(spread);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Writes "(" plus the leg names joined by ", " plus ")". Legs A and B give "(A, B)". parse
     * trims each leg, so the spaces after the commas are accepted on the way back. A null leg or
     * any exception gives null.
     */
    public static String format(SyntheticContract tuple)
    {
        try {
            // 25 is only the starting capacity; the buffer grows for longer names.
            StringBuffer text = new StringBuffer(25);
            text.append('(');
            for (int i = 0; i < tuple.getComponentCount(); ++i) {
                if (i > 0)
                    text.append(", ");
                Contract contract = tuple.getComponent(i);
                if (contract == null)
                    return null;
                text.append(contract.buildName());
            }
            text.append(')');

            return text.toString();
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static boolean isTuple(String text)
    {
        // At least one comma is required, so "(A)" is not a tuple here, although parse does not
        // require a comma.
        text = text == null ? null : text.trim();
        return text != null &&
                text.length() >= 2 &&
                text.charAt(0) == '(' &&
                text.charAt(text.length() - 1) == ')' &&
                text.indexOf(',') > 0;
    }

    /**
     * Same text as format.
     */
    public static String describe(SyntheticContract tuple)
    {
        return format(tuple);
    }

    /**
     * Same text as format.
     */
    public static String toText(SyntheticContract tuple)
    {
        return format(tuple);
    }

    /**
     * Tells if any component of the tuple is accepted by ContractFactory.isIndex.
     *
     * @return true if such a component is present, false otherwise.
     */
    public static boolean hasExchangeLeg(SyntheticContract tuple)
    {
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = tuple.getComponent(i);
            if (factory.isIndex(contract))
                return true;
        }
        return false;
    }

    /**
     * Builds an equivalent tuple with every component replaced by its base contract.
     *
     * @return the new tuple instrument, or null if an error occurs during its creation.
     */
    public static SyntheticContract toExchange(SyntheticContract tuple)
    {
        // A leg with no base contract makes the whole result null.
        ObjectList contracts = new ObjectList(tuple.getComponentCount());
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = factory.toBaseContract(tuple.getComponent(i));
            if (contract == null)
                return null;
            contracts.add(contract);
        }
        SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
        return spread == null ? null : new SyntheticContract(spread);
    }

    /**
     * Tells if any component of the tuple can be resolved by the factory.
     *
     * @return true if such a component is present, false otherwise.
     */
    public static boolean containsSessionLeg(SyntheticContract tuple)
    {
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = tuple.getComponent(i);
            if (factory.canResolve(contract))
                return true;
        }
        return false;
    }

    /**
     * Tells if every resolvable component of the tuple is also tradable.
     *
     * @return true if no resolvable component is untradable, false otherwise.
     */
    public static boolean allSessionless(SyntheticContract tuple)
    {
        // Legs rejected by canResolve are skipped, so a tuple with no resolvable leg, or an empty
        // one, yields true.
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = tuple.getComponent(i);
            if (factory.canResolve(contract)) {
                if (!factory.isTradable(contract))
                    return false;
            }
        }
        return true;
    }

    /**
     * Builds an equivalent tuple with every component replaced by its canonical form.
     *
     * @return the new tuple instrument, or null if an error occurs during its creation.
     */
    public static SyntheticContract toLocal(SyntheticContract tuple)
    {
        ObjectList contracts = new ObjectList(tuple.getComponentCount());
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = factory.canonicalize(tuple.getComponent(i));
            if (contract == null)
                return null;
            contracts.add(contract);
        }
        SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
        return spread == null ? null : new SyntheticContract(spread);
    }

    /**
     * Builds an equivalent tuple with every component normalized by the factory.
     *
     * @return the new tuple instrument, or null if an error occurs during its creation.
     */
    public static SyntheticContract normalizeLocal(SyntheticContract tuple)
    {
        // without a resolvable component there is nothing to normalize
        if (!containsSessionLeg(tuple))
            return tuple;

        // Once one leg is resolvable, every leg goes through normalize, including the unresolvable
        // ones.
        ObjectList contracts = new ObjectList(tuple.getComponentCount());
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = factory.normalize(tuple.getComponent(i));
            if (contract == null)
                return null;
            contracts.add(contract);
        }
        SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
        return spread == null ? null : new SyntheticContract(spread);
    }

    /**
     * Compares two tuple instruments, first directly and then after deriving both for session 0.
     *
     * @param left the first tuple instrument.
     * @param right the second tuple instrument.
     *
     * @return true if the two tuple instruments are equal, false otherwise.
     */
    public static boolean equalsIgnoringSession(SyntheticContract left, SyntheticContract right)
    {
        try {
            if (left == right)
                return true;

            if (left == null || right == null)
                return false;

            // trivial case: plain equality
            if (left.equals(right))
                return true;

            // Both sides are moved to session 0. A side already on session 0 comes back unchanged,
            // so only the legs differ in the final equals.
            Contract leftFlat = deriveContract(left, (byte) 0);
            SyntheticContract rightFlat = deriveContract(right, (byte) 0);
            if (leftFlat == null || rightFlat == null)
                return false;

            return leftFlat.equals(rightFlat);
        } catch (Throwable error) {
            ErrorReporter.report(error, ContractTuples.class, "equals ignoring session");
        }
        return false;
    }

    /**
     * Builds a copy of a tuple with every component switched to the given session;
     * returns the tuple itself when all instruments already use it.
     */
    public static SyntheticContract deriveContract(SyntheticContract tuple, byte session)
    {
        try {
            // first check if the tuple is already what we are asking for
            boolean changed = false;
            // Legs without an instrument never trigger a rebuild. If no leg differs, the same
            // tuple object is returned and nothing is copied.
            for (int i = 0; i < tuple.getComponentCount(); ++i) {
                Security instrument = tuple.getComponent(i).getInstrument();
                if (instrument != null && instrument.getPrecision() != session) {
                    changed = true;
                    break;
                }
            }

            // bail out, no-op
            if (!changed)
                return tuple;

            // build the derived tuple
            ObjectList contracts = new ObjectList(tuple.getComponentCount());
            ContractFactory factory = ContractFactory.getInstance();

            for (int i = 0; i < tuple.getComponentCount(); ++i) {
                // Once a rebuild is needed, applyMode runs on every leg, including legs already on
                // the session.
                Contract contract = factory.applyMode(tuple.getComponent(i), session);
                if (contract == null)
                    return null;
                contracts.add(contract);
            }

            SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
            return spread == null ? null : new SyntheticContract(spread);
        } catch (Throwable error) {
            ErrorReporter.report(error, ContractTuples.class, "deriveContract");
        }
        return null;
    }

    /**
     * Builds a tuple with every component converted to its standard form, unless all
     * components are already normalized.
     *
     * @return the new tuple, the tuple itself, or null if a component cannot be converted.
     */
    public static SyntheticContract normalize(SyntheticContract tuple)
    {
        // first check if the tuple is already what we are asking for
        ContractFactory factory = ContractFactory.getInstance();
        boolean changed = false;
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = tuple.getComponent(i);
            // Null legs are ignored in this check but are still passed to toStandard below.
            if (contract != null && !factory.isNormalized(contract)) {
                changed = true;
                break;
            }
        }

        // bail out, no-op
        if (!changed)
            return tuple;

        // build the new tuple
        ObjectList contracts = new ObjectList(tuple.getComponentCount());

        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = factory.toStandard(tuple.getComponent(i));
            if (contract == null)
                return null;
            contracts.add(contract);
        }

        SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
        return spread == null ? null : new SyntheticContract(spread);
    }

    /**
     * True as soon as one leg is accepted by isNormalized.
     */
    public static boolean hasLocalLeg(SyntheticContract tuple)
    {
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = tuple.getComponent(i);
            if (factory.isNormalized(contract))
                return true;
        }
        return false;
    }

    public static SyntheticContract toLocalExchange(SyntheticContract tuple)
    {
        // When any leg is normalized, every leg is moved to its nearest expiry, not only the
        // normalized ones.
        if (!hasLocalLeg(tuple))
            return tuple;

        ObjectList contracts = new ObjectList(tuple.getComponentCount());
        ContractFactory factory = ContractFactory.getInstance();
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = factory.toNearestExpiry(tuple.getComponent(i));
            if (contract == null)
                return null;
            contracts.add(contract);
        }
        SynthSpreadInfo spread = SynthSpreadInfo.forInstruments(contracts.getView());
        return spread == null ? null : new SyntheticContract(spread);
    }

    public static boolean hasExchangeOnly(SyntheticContract tuple)
    {
        ContractFactory factory = ContractFactory.getInstance();
        // Stays false for an empty tuple, so the result is false unless some leg is rolling.
        boolean local = false;
        for (int i = 0; i < tuple.getComponentCount(); ++i) {
            Contract contract = tuple.getComponent(i);
            if (factory.isRolling(contract)) {
                local = true;
            } else if (factory.isNormalized(contract)) {
                return false;
            }
        }
        return local;
    }
}
