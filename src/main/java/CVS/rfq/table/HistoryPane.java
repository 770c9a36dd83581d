package CVS.rfq.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.workspace.AbstractContentPane;
import CVS.uds.ui.TooltipMode;
import CVS.uds.ui.UdsBuilder;
import CVS.uds.ui.UdsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ScrollPaneConstants;

/** Panel that shows the UDS history in a table
 */
class HistoryPane extends ComponentPanel {
   
   /** The user interface that created us
    */
   private AbstractContentPane parent;
   /** The current configuration for layout changes
    */
   private UdsSettings columnState;
   /** Holds the leg count setting
    */
   private AlgoLoadResult tableFormat;
   /** The table that displays the uds content
    */
   UdsTable table;
   /** The model for the table
    */
   UdsTableModel model;
   /** The store that backs the table model
    */
   private StrategyTableHeaders historyStore;
   /** The scroller thet will display the table
    */
   private StyledScrollPane scrollPane;
   /** The title border for the scrollPane
    */
   private TitledBorder3 titledBorder;
   /** The side panel shown next to the table
    */
   private UdsBuilder columnSelector;
   /** Listens for mouse clicks on the table and its scroller
    */
   private ColumnPanel mouseHandler;
   /** Listens for shortcuts to remove items from uds
    */
   private DeleteKeyListener keyHandler;
   
   /** Create the panel that shows the UDS history
    * @param parentPane The user interface that created us
    * @param state The desired initial configuration
    */
   public HistoryPane(AbstractContentPane parentPane, UdsSettings state){
      parent = parentPane;
      
      // The panel keeps its own copy of the settings. applyState() and saveState() copy in and out
      // of it, so the caller's object is never held.
      columnState = new UdsSettings();
      columnState.copyFrom(state);
      tableFormat = new AlgoLoadResult();
      
      columnSelector = new UdsBuilder(TooltipMode.ALLWAYS_ON);
      historyStore = new StrategyTableHeaders();
      // The model and the initial style read the caller's state directly. columnState is the copy
      // used afterwards.
      model = new UdsTableModel(historyStore, state);
      table = new UdsTable(model, columnSelector);
      table.applyStyle(state);
      table.addListener(new HistoryActionListener(this));
      mouseHandler = new ColumnPanel(this);
      // The same handler is added to the table and to the scroller, so clicks outside the rows are
      // caught too. Both registrations are undone in destroy().
      table.addMouseListener(mouseHandler);
      keyHandler = new DeleteKeyListener(this);
      table.addKeyListener(keyHandler);
      scrollPane = new StyledScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.addMouseListener(mouseHandler);
            
      ComponentPanel historyPanel = new ComponentPanel();
      historyPanel.setLayout(new BorderLayout());
      historyPanel.add(scrollPane, BorderLayout.CENTER);
      
      titledBorder = new TitledBorder3(Messages.getMessage("General", "History"));
      titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      historyPanel.setBorder(titledBorder);
      
      this.setLayout(new BorderLayout());
      this.add(columnSelector.getPanel(), BorderLayout.WEST);
      this.add(historyPanel, BorderLayout.CENTER);
   }
   
   /** Remove listeners and pointers
    */
   @Override
   public void destroy(){
      // The same guard applies here: nothing is released while canClose() is true. Listeners come
      // off before their handlers are released.
      if(canClose())
         return;
      tableFormat.destroy();
      columnSelector.release();
      scrollPane.removeMouseListener(mouseHandler);
      table.removeMouseListener(mouseHandler);
      table.removeKeyListener(keyHandler);
      mouseHandler.release();
      table.dispose();
      model.dispose();
      historyStore.dispose();
      columnState.release();
      parent = null;
      super.destroy();
   }
   
   /** Apply the table layout specified in a setting object
    * @param state The object that contains a desired table layout
    */
   public void applyState(UdsSettings state){
      // The copy is taken first and the style comes from it. The leg count goes to tableFormat,
      // which saveState() reads back.
      columnState.copyFrom(state);
      table.applyStyle(columnState);
      tableFormat.setLegCount(state.getLegCount());
   }
   
   /** Save the current table layout in a given setting object
    * @param state The object that will store the current table layout
    */
   public void saveState(UdsSettings state){
      // This is the reverse of applyState(). The leg count and the column layout go into the local
      // copy before it is copied out.
      columnState.setLegCount(tableFormat.getLegCount());
      table.saveSettings(columnState.getColumnModel());
      state.copyFrom(columnState);
   }
   
   /** Set the default font along with overriding the default font for this panel and all its subnodes
    * @param font The new font for this panel and its children
    */
   @Override
   public void setFont(Font font){
      super.setFont(font);
      // table is null until the constructor assigns it. A setFont call before then changes only
      // this panel.
      if(table != null){
         table.setFont(font);
      }
   }
   
   /** Get the store that backs the table model
    * @return The store that holds the uds content
    */
   public StrategyTableHeaders getHistoryStore(){
      return historyStore;
   }
   
   /** Dump the table data as a tab separated file with a header
    * @return The data currently displayed in the main table
    */
   public String tableToText(){
      // Every cell, header cells included, is followed by a tab. Two columns "A" and "B" with one
      // row 1,2 give "A\tB\t\n1\t2\t\n". A null value is written as "null".
      StringBuffer buffer = new StringBuffer();
      for(int i = 0; i < model.getColumnModel().getColumnCount(); i++){
         buffer.append(model.getColumnModel().getColumn(i).getHeaderValue() + "\t"); 
      }
      buffer.append("\n");
      for(int i = 0; i < model.getRowCount(); i++){
         for(int j = 0; j < model.getColumnModel().getColumnCount(); j++){
            buffer.append(model.getValueAt(i, j) + "\t"); 
         }
         buffer.append("\n");
      }
      return buffer.toString();
   }
   
   /** Call back the includer class after the UI for this object is displayed
    */
   public void onShown(){
      
   }
   
   /** Shift the local font size by the change of the base font size
    * @param oldBaseFontSize The previous base font size
    * @param newBaseFontSize The new base font size
    * @param newBaseFont The new base font
    */
   public void updateFontSize(int oldBaseFontSize, int newBaseFontSize, Font newBaseFont){
      try {
         // The local size moves by the same amount as the base size. Local 12 with the base going
         // from 10 to 11 gives 13, before clamping.
         int localFontSize = columnState.getColumnModel().getFontSize() + (newBaseFontSize - oldBaseFontSize);
         localFontSize = FontFactory.clampFontSize(localFontSize);
         // The size is stored in the settings so saveState() keeps it.
         columnState.getColumnModel().setFontSize(Integer.valueOf(localFontSize));
         // The base font is set before applyFontSize(), which derives its font from getFont().
         this.setFont(newBaseFont);
         applyFontSize(localFontSize);
      } catch(Throwable t){
         ErrorReporter.report(t, getClass(), "UDS - ContentPane - update font size");
      }
   }
   
   /** Change the font size of local components
    * @param fontSize The new font size for child components
    */
   public void applyFontSize(int fontSize){
      try {
         Font newBaseFont = FontFactory.deriveFontBySize(getFont(), fontSize);
         titledBorder.setTitleFont(newBaseFont);
         tableFormat.setFont(newBaseFont);
         columnSelector.setFontSize(fontSize);
         table.setFontSize(fontSize);
         // The row height is 5 pixels above the font size, so a 12 point font gives 17.
         table.setRowHeight(table.getFont().getSize() + 5);
         table.repaint();
         this.repaint();
      } catch(Throwable t){
         ErrorReporter.report(t, getClass(), "UDS - ContentPane - update font size local components");
      }
   }
   
   /** Show the context menu over the history table, grab generic options from parent
    * @param invoker The component that generated the event
    * @param x The X coordinate where the popup appeared
    * @param y The Y coordinate where the popup appeared
    */
   void showContextMenu(Component invoker, int x, int y){
      JPopupMenu menu = parent.copyPopupMenu(parent.getPopupMenu());
      // An empty table shows only the parent's entries.
      if(model.getRowCount() == 0){
         menu.show(invoker, x, y);
         return;
      }
      
      RemoveAction tempMenuAction;
      
      tempMenuAction = new RemoveAction(this, Messages.getMessage("UDS", "id_remove_by_date"), IconLoader.loadIcon("Remove Line"), Messages.getMessage("UDS", "id_remove_items_by_date"), null, "Remove by date", null);
      JMenuItem removeOldItem = new JMenuItem(tempMenuAction);
      Font menuFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      removeOldItem.setFont(menuFont);
      // Items are inserted at index 0. With a selection the final order is: remove selected,
      // remove by date, separator, then the parent's entries. The command strings must match those
      // in RemoveAction.
      menu.add(removeOldItem, 0);
      
      menu.add(new JPopupMenu.Separator(), 1);
      
      boolean entriesSelected = (table.getSelectedRowCount() != 0);
      if(entriesSelected){
         tempMenuAction = new RemoveAction(this, Messages.getMessage("UDS", "id_remove_selected"), IconLoader.loadIcon("Remove Line"), Messages.getMessage("UDS", "id_remove_selected_items"), null, "Remove selected", null);
         JMenuItem removeItem = new JMenuItem(tempMenuAction);
         removeItem.setFont(menuFont);
         menu.add(removeItem, 0);
      }
      
      menu.show(invoker, x, y);
   }
   
   /** Allow the user to remove anything older than a certain date
    */
   final void removeByDate(){
      OlderThanDialog dialog = new OlderThanDialog();
      ObjectListView entries = table.getSelectedEntries();
      // The first selected entry's timestamp presets the cutoff. With no selection the dialog
      // keeps its own default.
      if(entries.size() > 0){
         dialog.setCutoff(((CVS.uds.ui.UdsEntry) entries.first()).getTimestamp());
      }
      dialog.show(parent, true);
      if(dialog.isConfirmed()){
         ObjectListView removable = selectContractsBefore(dialog.getDate());
         // Each path destroys the dialog once: here before returning early, otherwise at the end.
         if(removable.size() == 0){
            String errorMessage = Messages.getMessage("UDS", "id_no_strategies_to_remove_message");
            MessageWindow infoWindow = new MessageWindow(errorMessage, true);
            infoWindow.show(parent, Messages.getMessage("UDS", "id_info"), true);
            infoWindow.destroy();
            dialog.destroy();
            return;
         }
         if(confirmRemoval(removable)){
            UdsManager.getInstance().discard(removable);
         }
      }
      dialog.destroy();
   }
   
   /** Collect the history entries older than a given date
    * @param date Everything older than this moment will be selected
    * @return The group of entries that are older than the specified date
    */
   private ObjectListView selectContractsBefore(DateTime date){
      long cutoff = date.getMillis();
      // All legs from the manager are scanned, not only the rows shown. Each element is cast to
      // HistoryEntry.
      ObjectListView all = UdsManager.getInstance().getLegs();
      ObjectList selected = new ObjectList();
      for(CVS.uds.ui.UdsEntry leg : (Iterable<CVS.uds.ui.UdsEntry>) all){
         // The comparison is strict, so an entry stamped exactly at the cutoff is kept.
         if(leg.getTimestamp() < cutoff){
            selected.add(leg);
         }
      }
      return selected.getView();
   }
   
   /** Shows the user a chance to cancel the operation
    * @param removable The list of entries that are selected for removal
    * @return true if the user confirmed the operation
    */
   private boolean confirmRemoval(ObjectListView removable){
      HashMap map = new HashMap<>();
      // These keys must match the placeholders in the message text. The total is the model's row
      // count.
      map.put("amountToRemove", String.valueOf(removable.size()));
      map.put("totalAmount", String.valueOf(model.getRowCount()));
      String message = Messages.getMessage("UDS", "id_remove_confirmation_window_message", map);
      ConfirmationDialog dialog = new ConfirmationDialog(message, true);
      // The two buttons are relabelled Yes and No.
      dialog.setButtonLabels("Ok", Messages.getMessage("General", "Yes"));
      dialog.setButtonLabels("Cancel", Messages.getMessage("General", "No"));
      dialog.show(parent, Messages.getMessage("UDS", "id_remove_confirmation_window_title"), true);
      dialog.destroy();
      return dialog.wasConfirmed();
   }
   
   /** Remove only the selected entries, after confirming with the operator
    */
   final void removeSelected(){
      boolean confirmation;
      // No empty check is made here. Callers only reach this with at least one row selected.
      ObjectListView removable = table.getSelectedEntries();
      confirmation = confirmRemoval(removable);
      if(confirmation){
         UdsManager.getInstance().discard(removable);
      }
   }
}
