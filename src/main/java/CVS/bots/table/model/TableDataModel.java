/*
 * Holds table row data guarded by this object's lock. values maps each row key to its row object,
 * keys lists every key added, and rows holds the keys currently shown, which row indexes refer to.
 * Subclasses supply cell, typed and sort-key values.
 */
package CVS.bots.table.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashMap;
import java.util.Map;

public abstract class TableDataModel extends LifecycleObject {
  protected final Map values;

  protected final ObjectList keys;

  protected final ObjectList rows;

  public TableDataModel() {
    this.values = new HashMap<>();
    this.keys = new ObjectList();
    this.rows = new ObjectList();
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    synchronized (this) {
      this.values.clear();
      this.rows.release();
      this.keys.release();
    }
    super.release();
  }

  public int getRowCount() {
    return this.rows.size();
  }

  protected abstract Object getValue(String column, int row);

  public void putValue(RowKey key, Object value) {
    synchronized (this) {
      this.values.put(key, value);
      // The key becomes visible to filtering through getRowKeys but is not shown until setRows
      // includes it.
      this.keys.add(key);
    }
  }

  public abstract long getLongValue(RowKey rowKey, String column);

  public abstract double getDoubleValue(RowKey rowKey, String column);

  public ObjectList getRowKeys() {
    // Returns the list itself, not a copy, so callers see later additions.
    return this.keys;
  }

  public void setRows(ObjectListView rows) {
    synchronized (this) {
      this.rows.clear();
      // Copies the view's entries, so later changes to the view do not reach rows.
      rows.forEach(row -> this.rows.add(row));
    }
  }

  public String getStringValue(RowKey rowKey, String column) {
    if (column.equals("name"))
      return rowKey.getName(); 
    return null;
  }

  protected abstract long getSortKey(RowKey rowKey);
}
