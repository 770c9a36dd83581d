/*
 * Shows one page of dropdown entries as a vertical stack of rows, and rebuilds that stack whenever
 * the entries, the page position or the font change. populate and scrollTo update the PagedModel
 * and then call rebuild. On the event thread, rebuild discards the old rows, creates one row for
 * each non-null entry of the current page, lays the rows out and notifies the ChangeListener2. Off
 * the event thread, it posts a RebuildTask instead. Access to the row list is synchronized on the
 * list itself.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;

class PadList extends ComponentPanel {
   private ObjectList items;
   private PadTheme theme;
   private PagedModel itemModel;
   private ChangeListener2 listener;
   private WheelScroller wheelScrollListener;
   /**
    * Chooses the row type: SINGLE gives DropdownItemPad rows, and any other mode gives
    * DropdownCheckItem rows.
    */
   private SelectionMode selectionMode;
   
   
   public PadList(ChangeListener2 listener, PadTheme theme, SelectionMode selectionMode){
      this.listener = listener;
      this.theme = theme;
      this.selectionMode = selectionMode;
      items = new ObjectList();
      itemModel = new PagedModel();
      setHeight2(0);
      wheelScrollListener = new WheelScroller(this);
      addMouseWheelListener(wheelScrollListener);
   }
   
   
   
   @Override
   public void destroy(){
      if(canClose()) 
      {
         return;
      }
      removeMouseWheelListener(wheelScrollListener);
      itemModel.release();
      synchronized(items) {
         for (DropdownItem di : (Iterable<DropdownItem>) items) {
            di.release();
         }
         items.release();
      }
      theme = null;
      listener = null;
      super.destroy();
   }
   
   
   
   public PagedModel getModel(){
      return itemModel;
   }
   
   
   
   
   private void rebuildItems(){
      try{ 
         synchronized(items){
            // Old rows are released and dropped before the page is read, so rows never pile up
            // across rebuilds.
            for (DropdownItem di : (Iterable<DropdownItem>) items) {
               di.release();
            }
            items.clear();
         }
         ObjectListView pane = itemModel.getPage();
         synchronized(pane.getList()){
            for (int j = 0; j < pane.size(); j++) {
               DropdownItem2 item = (DropdownItem2)pane.get(j);
               // Null entries on the page are skipped, so the row count can be smaller than the
               // page size.
               if(item != null) {
                  PadItem row;
                  if (selectionMode == SelectionMode.SINGLE) {
                     row = new DropdownItemPad(item, theme);
                  }
                  else  {
                     row = new DropdownCheckItem(item, theme);
                  }
                  items.add(row);
               }
            }
         }
      }catch  (Throwable t){
         ErrorReporter.report(t, getClass(), "QCCB - pad list - update items");
      }
   }
   
   
   
   public void applyFont(Font font){
      // Writes the same font into all four theme fonts so every state renders alike; the rebuild
      // makes the rows read the updated theme.
      theme.setNormalFont(font);
      theme.setCheckFont(font);
      theme.setHoverFont(font);
      theme.setSelectedFont(font);
      rebuild();
   }
   
   
   
   
   private void layoutItems(){
      try{ 
         PadTheme t = theme;
         if(t == null) {
            return;
         }
         setBackground( t.getBackground() );
         setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
         int height = 0;
         int width = 0;
         synchronized(items){
            for(int j = 0; j < items.size(); j++){
               DropdownItem dropdownItem = (DropdownItem)items.get(j);
               Component component = dropdownItem.getComponent();
               Dimension ps = component.getPreferredSize();
               height += ps.height;
               width = Math.max(width, ps.width);
               add(component);
            }
         }
         // The pad size is the sum of the row heights by the widest row: rows 20, 24 and 20 high
         // and 80, 120 and 90 wide give moveBy(120, 64).
         moveBy(width, height);
      }catch  (Throwable t){
         ErrorReporter.report(t, getClass(), "QCCB - pad list - build");
      }
   }
   
   
   
   final void rebuild(){
      // Swing components must be changed on the event thread, so a call from any other thread
      // comes back here through a RebuildTask.
      if(!SwingUtils.isOnEventThread()) {
         SwingUtils.invokeLater(new RebuildTask(this));
      }
      else {
         try{
            rebuildItems();
            removeAll();
            layoutItems();
            revalidate();
         }
         catch  (Throwable t) {
            ErrorReporter.report(t, getClass(), "QCCB - pad list - rebuild");
         }
         // The listener is told even when the rebuild failed; after destroy the listener is null
         // and is skipped.
         ChangeListener2 l = listener;
         if (l != null) {
            l.onChange();
         }
      }
   }
   
   
   public void scheduleRebuild(){
      SwingUtils.invokeLater(new RefreshTask(this));
   }
   
   
   public void populate(ObjectListView list){
      try{
         itemModel.setItems(list);
         rebuild();
      }catch  (Throwable t){
         ErrorReporter.report(t, getClass(), "QCCB - pad list - populate");
      }
   }
   
   
   public void onItemSelectionChanged(DropdownItem2 item){
      try{
         DropdownItem row = null;
         synchronized(items){
            for (int idx = 0; idx < items.size(); idx++) {
               DropdownItem di = (DropdownItem)items.get(idx);
               // Rows are matched to the model entry by identity; if the entry has no row on the
               // current page, nothing changes.
               if (di.getItem() == item) {
                  row = di;
                  break;
               }
            }
         }
         if (row != null) {
            row.setSelected(item.isSelected());
         }
      }catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "QCCB - pad list - selection changed");
      }
   }
   
   
   
   public void scrollTo(int offset){
      try{
         // The offset goes to the model's scrollBy, and the rows are then rebuilt for whatever
         // page the model now reports.
         itemModel.scrollBy(offset);
         rebuild();
      }catch  (Throwable t){
         ErrorReporter.report(t, getClass(), "QCCB - pad list - scroll");
      }
   }
   
   
   public boolean hasSelection(){
      return itemModel.isAtStart();
   }
   
   
   public boolean hasChecked(){
      return itemModel.isAtEnd();
   }
   
   
}
