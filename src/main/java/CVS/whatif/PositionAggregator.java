package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FutureMonthCode;
import CVS.contract.InstrumentHolder;
import CVS.contract.OptionPosition;
import CVS.contract.YearCode;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

/**
 * Groups the options related to a list of contracts by contract, month and
 * year, and builds a <code>WhatIfPage</code> for each group.
 * 
 * @see PageKey
 * @see WhatIfPage
 **/
class PositionAggregator extends LifecycleObject {
    /**
     * Groups built while grouping positions, one for each combination of
     * contract, month and year.
     **/
    private ObjectList groups;
    /**
     * This caching entry accelerates the grouping process.
     **/
    private PositionGroup lastGroup = null;
    /**
     * Reference to the original list of contracts.
     **/
    private ObjectListView source;

    /**
     * Creates a new <code>WhatIfPage</code> factory.
     * 
     * @param source
     *            list of contract details whose related options shall be
     *            grouped up.
     **/
    public PositionAggregator(ObjectListView source) {
        // The list is kept by reference and read again on every groupPositions call.
        this.source = source;
    }

    /**
     * Releases all resources hold by this factory; this method does not attempt
     * to release the resources of the pages created by this factory.<br>
     * It is safe to call this method more than once.
     **/
    @Override
    public void release() {
        // Only the source is dropped, so groupPositions must not be called after this.
        source = null;
    }

    /**
     * Looks for a group for the specified contract, month code and year.<br>
     * If no such group exist, a new one is created and added to
     * <code>groups</code> list.
     * 
     * @param contract
     *            contract details to which the positions in the group returned
     *            by this method belong to.
     * @param monthCode
     *            option's month.
     * @param year
     *            option's year.
     * @return a <code>PositionGroup</code> instance associated to the specified
     *         contract and expiration.
     **/
    private PositionGroup findOrCreateGroup(ContractDetails contract,
            int monthCode, int year) {
        //-- try the cached item
        if (lastGroup != null && lastGroup.getContract().equals(contract)
                && lastGroup.getMonth() == monthCode
                && lastGroup.getYear() == year)
            return lastGroup;
        //-- look for a compatible group in the group list
        for (int i = 0; i < groups.size(); i++) {
            PositionGroup group = (PositionGroup) groups.get(i);
            // Groups match on contract equality plus exact month and year. All options whose month
            // or year is unknown (0) end up in one shared group for that contract.
            if (group.getContract().equals(contract)
                    && group.getMonth() == monthCode
                    && group.getYear() == year) { // we've found it
                // Caching the hit lets a run of options with the same expiry skip this linear
                // scan.
                lastGroup = group;
                return group;
            }
        }
        //-- not found, create a new group entry and add it to the list
        PositionGroup group = new PositionGroup(this, contract, monthCode, year);
        // Groups are appended in first-seen order, and this order becomes the page order.
        groups.add(group);
        lastGroup = group;
        return group;
    }

    /**
     * Tries to extract the month code from the specified container. This is an
     * helper method that takes into account the fact that contract details may
     * refer to both futures and stock options, that are the only instrument
     * classes handled by this pane.
     * 
     * @param details
     *            a <code>ContractDetails</code> instance, that may refer to
     *            either a futures-on-physicals or a stock option.
     * @return <code>details</code> month, if this value can be determined, or
     *         0.
     **/
    private int monthOf(ContractDetails details) {
        //-- for futures, read the pricing settings
        Contract contract2 = details.getContract2();
        // Futures take their month from the pricing of getContract2. Option positions take it from
        // the tick table. Anything else gets 0.
        if (contract2 instanceof InstrumentHolder) {
            FutureMonthCode pricing = contract2.getPricing();
            return pricing == null ? 0 : pricing.getMonthNumber();
        }
        //-- for options, check if it is a stock one.
        if (details instanceof OptionPosition) {
            try {
                // Any failure, including a null tick table, is reported and mapped to 0, so one
                // bad option goes to the unknown-month group instead of stopping the grouping.
                return ((OptionPosition) details).getTickTable().getMonth();
            }
            // catch all exception
            catch (Throwable th) {
                ErrorReporter.report(th, getClass(),
                        "extract month from stock option: " + details);
                return 0;
            }
        }
        // -- the given parameter is not what we expected.
        return 0;
    }

    /**
     * Tries to extract the year from the specified container. This is an helper
     * method that takes into account the fact that contract details may refer
     * to both futures and stock options, that are the only instrument classes
     * handled by this pane.
     * 
     * @param details
     *            a <code>ContractDetails</code> instance, that may refer to
     *            either a futures-on-physicals or a stock option.
     * @return <code>details</code> year, if this value can be determined, or 0.
     **/
    private int yearOf(ContractDetails details) {
        //-- for futures, read the pricing settings
        Contract contract2 = details.getContract2();
        // Same rules as monthOf, using the settings year for futures.
        if (contract2 instanceof InstrumentHolder) {
            YearCode pricing = contract2.getSettings();
            return pricing == null ? 0 : pricing.getYear();
        }
        //-- for options, check if it is a stock one.
        if (details instanceof OptionPosition) {
            try {
                return ((OptionPosition) details).getTickTable().getYear();
            }
            // catch all exception
            catch (Throwable th) {
                ErrorReporter.report(th, getClass(),
                        "extract year from stock option: " + details);
                return 0;
            }
        }
        // -- the given parameter is not what we expected.
        return 0;
    }

    /**
     * Kernel method; for each item of the source list, the related options are
     * fetched from the contracts handler and put into the group matching the
     * item and the option's month and year. A page is then created for each
     * group, and the groups are released.
     * 
     * @return the list of pages defined by this group.
     * @see WhatIfPage
     * @see PositionGroup
     **/
    public ObjectList groupPositions() {
        // Each call starts from an empty group list, so repeated calls do not mix results.
        groups = new ObjectList(2);
        //-- cache service locator
        ServiceLocator sl = ServiceLocator.getInstance();
        //-- for each position ...
        for (int i = 0; i < source.size(); i++) {
            ContractDetails details = (ContractDetails) source.get(i);

            //-- ask for the related options
            ObjectListView related = sl.getContractsHandler().getLinkedContracts(
                    (Contract) details);
            // Contracts with no related options create no group and so get no page.
            if (related == null || related.size() == 0)
                continue;

            //-- put each related option into the group matching its month and
            // year
            for (int j = 0; j < related.size(); j++) {
                ContractDetails option = (ContractDetails) related.get(j);
                int month = monthOf(option);
                int year = yearOf(option);
                // The key uses the source item, not the option's own contract, so options of two
                // source items never share a page, even when their expiry is the same.
                PositionGroup group = findOrCreateGroup(details, month, year);
                group.addPosition(option);
            }
        }
        //-- use the associated group list and create a set of pages with the
        // related positions
        ObjectList pages = new ObjectList(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            PositionGroup group = (PositionGroup) groups.get(i);
            // A month or year of 0 becomes null in the key, so an unknown expiry appears as an
            // absent field.
            PageKey key = new PageKey(group.getContract().getContract2(),
                    group.getContract().getSettlement(),
                    (group.getMonth() == 0) ? null : new FutureMonthCode(group
                            .getMonth()),
                    (group.getYear() == 0) ? null : new YearCode(group
                            .getYear()));
            WhatIfPage page = new WhatIfPage(key, group.getPositions());
            pages.add(page);
        }
        //-- release the groups instances
        for (int i = 0; i < groups.size(); i++) {
            PositionGroup group = (PositionGroup) groups.get(i);
            group.release();
        }
        groups.release();
        // Clearing the cache stops a released group from matching on the next call.
        lastGroup = null;
        //-- return the page list
        return pages;
    }
}
