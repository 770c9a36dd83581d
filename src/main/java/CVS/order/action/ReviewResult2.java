package CVS.order.action;

import CVS.collections.ObjectListView;

/**
 * Helper class for gathering result the a review action.
 */
class ReviewResult2 {

    /**
     * Indicates if the given positions were confirmed or not
     */
    volatile boolean confirmed;

    /**
     * The positions being reviewed by the user
     */
    volatile ObjectListView reviewedPositions;
}
