/*
 * List model that keeps ListItem rows in its own array and size instead of DefaultListModel's
 * storage; getSize, getElementAt and toArray read only that array. The constructor wraps each
 * order with the index baseIndex plus its position. A null or empty list leaves size at 0 and
 * entries null.
 */
package CVS.M.pages;

import CVS.orderentry2.OrderList;

import java.util.Objects;

import javax.swing.DefaultListModel;

public class ListItemModel extends DefaultListModel {
  
  private ListItem[] entries;
  private int size;
  final ItemList list;
  
  
  public ListItemModel(
      final ItemList list, final OrderList items, final int baseIndex ) {
    
    super();
    Objects.requireNonNull(list);
    this.list = list;
    
    if ( items != null && items.size() > 0 ) {
    
      size = items.size();
      entries = new ListItem[size];
    
      for ( int i=0; i<items.size(); ++i ) {
        entries[i] = new ListItem( list, items.get(i), baseIndex + i );
      }
    }
  }
  

  /**
   * Keeps size as it was, so getSize still reports the old count while getEntry returns null for
   * every index until setEntries runs.
   */
  public void clearEntries() { entries = null; }


  public synchronized void setEntries( ListItem[] entries ) {
    
    if ( entries != null ) {
      size = entries.length;
      this.entries = entries;
      // Notifies listeners over rows 0 to size. The null branch resets size to 0 and fires no
      // event.
      fireContentsChanged(this, 0, size);
    }
    else {
      size = 0;
      this.entries = null;
    }
  }
  
  public synchronized ListItem[] getEntries() { return entries; }

  public ListItem[] peekEntries() { return entries; }

  @Override
  public int getSize() { return size; }
    

  public synchronized ListItem getEntry( int index ) {

    // Out-of-range indexes, including -1, give null rather than an exception.
    if ( index >= 0 && index < size && entries != null ) {
      return entries[index];
    }
    return null;
  }
  

  @Override
  public Object[] toArray() { return peekEntries(); }


  @Override
  public Object getElementAt(int index) { return getEntry(index); }
}
