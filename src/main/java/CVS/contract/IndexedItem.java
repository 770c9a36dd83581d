/*
 * Selectable popup entry with empty text whose sort order is the index given at construction.
 * Equality is identity, so two items with the same index stay distinct.
 */
package CVS.contract;

class IndexedItem implements PopupItem, Orderable {

 private int 			index;

 public IndexedItem(ItemsPopup _owner, int _index)
 { index      = _index;
 }

 public boolean equals(Object _anObject)
   {  return(this == _anObject);
   }

 public String toString() 
 { return("");
 }

 public boolean isSelectable()
 {  return(true);
 }

 public boolean isSelected()
 {  return(false);
 }
 
 public PopupItemStyle getStyle()
 {  return (null);
 }   

 public int sortOrder()
 {  return(index);
 }

 
}
