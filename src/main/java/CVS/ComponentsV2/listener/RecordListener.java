/*
 * Single callback that receives a SortableTable passed as the selected set.
 */
package CVS.ComponentsV2.listener;

import CVS.ComponentsV2.SortableTable;

public interface RecordListener {
	public void onRecord(SortableTable selectedSet);
}
