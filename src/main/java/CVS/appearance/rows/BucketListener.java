/*
 * Callback that receives a QuoteAverages and its quote list when a bucket changes.
 */
package CVS.appearance.rows;

import CVS.collections.ObjectListView;

public interface BucketListener {
    public void onBucketChanged(QuoteAverages average, ObjectListView quotes);
}
