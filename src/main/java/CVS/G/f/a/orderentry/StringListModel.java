/*
 * Read-only list model backed by an untyped ArrayList that callers fill through the public items
 * field.
 */
package CVS.G.f.a.orderentry;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

class StringListModel implements ListModel {
  ArrayList items = new ArrayList();

  public StringListModel() {
  }

  public void addListDataListener(ListDataListener l) {
  }

  public void removeListDataListener(ListDataListener l) {
  }

  public Object getElementAt(int index) {
    return items.get(index);
  }

  public int getSize() {
    return items.size();
  }

  /**
   * Casts the stored element to String, so a non-String element at that index throws
   * ClassCastException.
   */
  public String getItem(int index){
    return (String) items.get(index);
  }
}
