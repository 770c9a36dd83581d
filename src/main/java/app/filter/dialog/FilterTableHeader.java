package app.filter.dialog;

import CVS.ComponentsV2.approximation.ApproximatedValue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public abstract class FilterTableHeader extends JTableHeader {

  private final Map entries = new HashMap();
  private boolean cleared;
  private boolean updateTableInRealTime = true;

  public FilterTableHeader(TableColumnModel cm) {
    super(cm);
  }

  /**
   * Only the first call clears; after that the flag makes every call return at once.
   */
  public void clear() {
    if (cleared) {
      return;
    }
    entries.clear();
    cleared = true;
  }

  public abstract void onReset();

  public abstract void setAllChecked(boolean checked);

  public abstract void setChecked(int col, boolean checked);

  /**
   * Replaces rather than merges: old entries are dropped before the new ones are copied in.
   */
  public void putEntries(Map filterValues) {
    entries.clear();
    entries.putAll(filterValues);
  }
  
  public boolean containsEntry(String key){
    return entries.containsKey(key);
  }
  
  /**
   * Returns null for an absent key; a stored value of another type throws ClassCastException.
   */
  public ApproximatedValue getEntry(String key){
    return (ApproximatedValue) entries.get(key);
  }

  /**
   * Whether a filter edited in the header is applied to the table at once (true, the default)
   * or only when the edit is confirmed.
   */
  public void setUpdateTableInRealTime(boolean updateTableInRealTime) {
    this.updateTableInRealTime = updateTableInRealTime;
  }

  public boolean isUpdateTableInRealTime() {
    return updateTableInRealTime;
  }

  /**
   * Lays out and repaints the header, so it shows the filters as they stand now.
   */
  public void refresh() {
    resizeAndRepaint();
  }
}
