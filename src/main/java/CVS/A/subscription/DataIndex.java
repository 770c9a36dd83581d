package CVS.A.subscription;

import CVS.collections.ObjectListView;

import java.util.HashMap;

/**
 * Per-symbol bid, ask, trade and volume buffers read through views of symbols. The clear methods
 * empty the bid and volume buffers for those symbols only.
 */
public interface DataIndex  {

    //
    // #region Public API
    //

    /**
     * Get the bid information for the given symbols
     *
     * @param symbols The symbols to get the bids for
     * @return The bid info
     */
     HashMap getBids(ObjectListView symbols);

    /**
     * Get the ask information for the given symbols
     *
     * @param symbols The symbols to get the ask for
     * @return The ask info
     */
     HashMap getAsks(ObjectListView symbols);

    /**
     * Clear out the bid buffer for the given symbols
     *
     * @param symbols The symbols to clear the bid for
     */
     void clearBids(ObjectListView symbols);

    /**
     * Get the trade information for the given symbols
     *
     * @param symbols The symbols to get the trade info for
     * @return The trade info
     */
     HashMap getTrades(ObjectListView symbols);

    /**
     * Get volume information for the given symbols
     *
     * @param symbols The symbols to get the volume for
     * @return The volume info
     */
    HashMap getVolumes(ObjectListView symbols);

    /**
     * Clear out the volume buffer for the given symbols
     *
     * @param symbols The symbols to clear the volume for
     */
     void clearVolumes(ObjectListView symbols);

    //
    // Public API
    // #endregion
    //
}
