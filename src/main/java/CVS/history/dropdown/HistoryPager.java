/*
 * Keeps a copy of a list of entries and a window of up to five of them, starting at an offset that
 * scroll moves and clamps to the list bounds.
 */
package CVS.history.dropdown;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class HistoryPager extends LifecycleObject {
   private ObjectList entries;
   private int offset;
   private int pageSize;

   public HistoryPager() {
      entries = new ObjectList();
   }

   @Override
   public void release() {
      if( isReleased2() ) return;
      entries.release();
      super.release();
   }

   public void setEntries( ObjectListView p ) {
      synchronized( entries ) {
         entries.clear();
         entries.addAll(p);
         offset = 0;
         // Loading a new list always resets to the first page. The page holds five entries, or
         // fewer if the list is shorter: 3 entries give a page size of 3.
         pageSize = Math.min(entries.size(), 5);
      }
   }

   public ObjectListView getVisibleEntries() {
      return entries.slice(offset, offset + pageSize);
   }

   public void scroll( int delta ) {
      // 0 .. size - pagesize
      int min = 0;
      // The offset is clamped to 0..size - pageSize. With 8 entries and a page of 5, max is 3, so
      // offset 2 with delta 4 becomes 3 and the visible slice is entries 3 to 8.
      int max = entries.size() - pageSize;
      int c = offset + delta;
      if( c > max ) c = max;
      if( c < min ) c = min;
      offset = c;
   }

   public boolean isAtStart() {
      return offset == 0;
   }

   public boolean isAtEnd() {
      // End is reached only when the window exactly covers the last entry.
      return offset + pageSize == entries.size();
   }

   /**
    * Any existing instance of the entry is removed first and the entry is inserted at the front,
    * so it appears once, at the top of page one.
    */
   public void addEntry( ServerEntry entry ) {
      offset = 0;
      entries.removeIdentity(entry);
      entries.insert(entry, 0);
   }

   public ObjectListView getAllEntries() {
      return entries.getView();
   }
}
