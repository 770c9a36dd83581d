package app.filter.dialog;

import CVS.ComponentsV2.approximation.ApproximatedValue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public abstract class FilterTableHeader extends JTableHeader {

  private final Map entries = new HashMap();
  private boolean cleared;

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
}
