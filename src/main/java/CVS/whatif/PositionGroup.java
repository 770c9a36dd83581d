package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;

import java.util.Objects;

/**
 * Reference to a group of positions relating to the same contract, month and
 * year. Positions are <code>ContractDetails</code> instances. The mechanics
 * used for grouping positions is explained by
 * {@link PositionAggregator#groupPositions() PositionAggregator.groupPositions}.
 * 
 * @see PositionAggregator
 * @see PositionAggregator#groupPositions()
 * @see WhatIfPage
 **/
class PositionGroup extends LifecycleObject {
    /** Identifies the contract this group refers to. **/
    private ContractDetails contract;
    /**
     * Month related to this group of positions; a value of 0 means that the
     * month could not be determined.
     **/
    private int month;
    /**
     * Year related to this group of positions; a value of 0 means that the
     * year could not be determined.
     **/
    private int year;
    /**
     * List of positions in this aggregate.
     **/
    private ObjectList positions;

    /**
     * Creates a new group.
     * 
     * @param aggregator
     *            parent object.
     * @param contract
     *            contract details related with this slot.
     * @param month
     *            month related to this group's positions.
     * @param year
     *            year related to this group's positions.
     **/
    public PositionGroup(PositionAggregator aggregator,
            ContractDetails contract, int month, int year) {
        super();
        // The aggregator is only checked for null and is not stored; null throws
        // NullPointerException.
        Objects.requireNonNull(aggregator);
        this.contract = contract;
        this.month = month;
        this.year = year;
        // Each group owns its own positions list, which is released together with the group.
        this.positions = new ObjectList();
    }

    /**
     * Destroys this object. Nested lists will also be destroyed when this
     * position group will be released.
     **/
    @Override
    public void release() {
        // This guard makes release safe to repeat, so the list is released once.
        if (isReleased2())
            return;
        positions.release();
        super.release();
    }

    /**
     * Returns the contract this group refers to.
     * 
     * @see #contract
     **/
    public ContractDetails getContract() {
        return contract;
    }

    /**
     * Returns the month of this group, or 0 if it is not known.
     * 
     * @see #month
     **/
    public int getMonth() {
        return month;
    }

    /**
     * Returns the year of this group, or 0 if it is not known.
     * 
     * @see #year
     **/
    public int getYear() {
        return year;
    }

    /**
     * Adds a position to this group.
     **/
    public void addPosition(ContractDetails position) {
        // Positions are appended in arrival order, with no check for duplicates.
        positions.add(position);
    }

    /**
     * Returns this group's positions.
     **/
    public ObjectListView getPositions() {
        // Callers get a view of the list, not the list itself.
        return positions.getView();
    }
}
