/*
 * Holder that the dialog tasks fill and ReverseAction reads: an accepted flag and positions.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;

class ReviewResult {
    volatile boolean accepted;
    volatile ObjectListView positions;

    ReviewResult(ReverseAction reverseAction) {
    }
}
