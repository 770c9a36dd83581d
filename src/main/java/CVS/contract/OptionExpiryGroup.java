/*
 * Holds the options of one option root that share an expiry month and year, as built by
 * OptionChain; the owner is only null-checked, not stored.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Option chain containing options for the same expiration.
 */
public class OptionExpiryGroup {
    OptionExpiryGroup(OptionChain owner, OptionRoot settings, FutureMonthCode month, YearCode year, ObjectListView contracts) {
        Objects.requireNonNull(owner);
        this.root = settings;
        this.month = month;
        this.type = year;
        // Copies the contracts into a list this group owns, so the caller can release the splitter
        // that produced the view; release() frees the copy.
        this.contracts = new ObjectList(contracts.size());
        this.contracts.addAll(contracts);
    }


    final void release() {
        contracts.release();
    }


    public ObjectListView getContracts() {
        return contracts.getView();
    }

    private OptionRoot root;
    private FutureMonthCode month;
    private YearCode type;
    private ObjectList contracts;
}
