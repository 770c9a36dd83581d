package CVS.whatif;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Object capable of comparing two instances of <code>WhatIfPosition</code>.
 **/
class PositionComparator implements ObjectComparator {
    /**
     * Creates a comparator owned by the given watcher.
     * 
     * @param owner
     *            parent.
     **/
    PositionComparator(PositionWatcher owner) {
        // The owner is only checked for null; it is not kept.
        Objects.requireNonNull(owner);
    }

    /**
     * Compares two positions by underlying, then by timestamp, then by option
     * type (calls first).
     * 
     * @return <code>-1</code>, <code>0</code> or <code>1</code> as
     *         <code>one</code> is less than, equal to or greater than
     *         <code>two</code>.
     **/
    public int comparePositions(WhatIfPosition one, WhatIfPosition two) {
        //-- if the containers are the same, their content will be the same too
        if (one == two)
            return 0;
        //-- non-option positions come first
        ContractFactory factory = ContractFactory.getInstance();
        // Non-option positions sort before option positions.
        if (!factory.isOption(one.getSecurity()))
            return factory.isOption(two.getSecurity()) ? -1 : 0;
        if (!factory.isOption(two.getSecurity()))
            return 1;
        // resolve derivatives
        ContractDetails deriv1 = factory.asOption(one.getSecurity());
        ContractDetails deriv2 = factory.asOption(two.getSecurity());
        //-- compare using the underlying as base comparison attribute
        Contract contr1 = deriv1.getUnderlying();
        Contract contr2 = deriv2.getUnderlying();
        // Underlyings are compared by their toString text, so the order is lexicographic and
        // case-sensitive.
        int compare = contr1.toString().compareTo(contr2.toString());
        if (compare < 0)
            return -1;
        if (compare > 0)
            return 1;
        //-- compare the timestamps...
        long time1 = deriv1.getTimestamp();
        long time2 = deriv2.getTimestamp();
        // Earlier timestamps come first. On equal underlying and timestamp, calls come before
        // other option types.
        if (time1 < time2)
            return -1;
        if (time1 > time2)
            return 1;
        //-- ...and the option types too
        if (deriv1.getOptionType() == deriv2.getOptionType())
            return 0;
        // ... call first, put after
        return (deriv1.getOptionType() == OptionType.C) ? -1 : 1;
    }

    /**
     * Compares two positions.
     * 
     * @see #comparePositions(WhatIfPosition, WhatIfPosition)
     **/
    @Override
    public int compare(Object a, Object b) {
        // Both arguments must be WhatIfPosition, or a ClassCastException is thrown.
        return comparePositions((WhatIfPosition) a, (WhatIfPosition) b);
    }
}
