/*
 * Callback pair for additions to and removals from a row list view.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface RowListener {
    public void onAdd(ObjectListView list, BidAskMode ql);

    public void onRemove(ObjectListView list, BidAskMode ql);
}
