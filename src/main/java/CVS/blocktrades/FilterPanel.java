/*
 * Builds the block trades view, a foldable filter editor above a scrollable contract table whose
 * model is fed by the filter editor's model. The constructor shares one HeaderModel between the
 * editor and the table model, registers sort, menu and filter listeners, and installs a filter
 * header from the global header settings; dispose undoes those registrations and frees the parts.
 * Settings live in a private copy that setSettings applies and saveSettings writes back together
 * with the current column state and fold state. Menu commands open the details dialog or call
 * copySelection, which hands the selection to CopyAction.
 */
package CVS.blocktrades;

import CVS.quotes.BlockTrade;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.CollapsiblePanel2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.G.f.b.b.exchange.FilterFactory;
import CVS.G.filter.manager.FilterException;
import CVS.collections.ObjectList;
import CVS.contract.TimeBasis;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.print.Printer;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.xml.XmlNode;
import app.filter.dialog.FilterTableHeader;
import ui.table.header.ColumnHeaderTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The main block trades view: a collapsible filter above the trade table.
 */
class FilterPanel extends ComponentPanel implements FilterHeaderVersionListener, ClipboardOwner {
   private AbstractContentPane session;
   private BlockTradesSettings settings;
   private CollapsiblePanel2 titledPanel;
   /**
    * The filter portion at the top of the block trades display
    */
   DataSetEditor filterView;
   /**
    * The table viewer.
    */
   ContractTableView table;
   /**
    * The filter table header.
    */
   private FilterTableHeader header;
   ContractTableModel tableModel;
   private HeaderModel headerModel;
   private StyledScrollPane scrollPane;
   private ContractMenu selectionHandler;
   private BlockTradeController summary;
   private FilterListener filterListener;
   private FilterMenuListener contextListener;
   private TitledBorder3 titleBorder;

   /**
    * @param session the content pane hosting this panel
    * @param source
    *           the settings to be used in initializing this UI
    */
   public FilterPanel(AbstractContentPane session, BlockTradesSettings source) {
      this.session = session;
      // Copying rather than keeping source means later edits to the caller's object do not change
      // this panel's settings field.
      settings = new BlockTradesSettings();
      settings.copyFrom(source);
      headerModel = new HeaderModel();
      // The filter editor and the table model share one HeaderModel, so both work on the same set
      // of columns.
      filterView = new DataSetEditor(headerModel);
      tableModel = new ContractTableModel(headerModel, source);
      table = new ContractTableView(tableModel);
      table.applySettings(source.getColumns());
      applyGridColor();
      table.addListener(new SortListener(this));
      // initHeader needs table and filterView, so it runs after both exist. The table is not yet
      // inside a scroll pane here, so the re-parenting step in initHeader finds no ancestor and is
      // skipped.
      initHeader();
      FilterHeaderSettings.getInstance().addFilterListener(this);
      selectionHandler = new ContractMenu(table);
      contextListener = new FilterMenuListener(this);
      selectionHandler.addListener(contextListener);
      summary = new BlockTradeController(filterView, settings);
      ComponentPanel titled = new ComponentPanel();
      titled.setLayout(new BorderLayout());
      titled.add(filterView, BorderLayout.CENTER);
      titleBorder = new TitledBorder3(Messages.getMessage("General", "Filter"));
      titled.setBorder(titleBorder);
      titledPanel = new CollapsiblePanel2(titled);
      Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      // The initial height comes from the default bold font; setSettings and updateFont later
      // reset the expanded height from the chosen font.
      titledPanel.setHeight2(computeRowHeight(defaultFont));
      if (settings.isFolded()) {
         titledPanel.foldUp();
      } else {
         titledPanel.foldDown();
      }
      scrollPane = new StyledScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      setLayout(new BorderLayout());
      add(titledPanel, BorderLayout.NORTH);
      add(scrollPane, BorderLayout.CENTER);
      filterListener = new FilterListener(this);
      // The filter listener is added only after the layout is complete, and applyFilter then binds
      // the table model to the editor's model.
      filterView.addListener(filterListener);
      applyFilter(filterView.getModel());
   }

   @Override
   public void dispose() {
      if (canClose()) {  // already disposed
         return;
      }
      // Listeners are detached before their sources are released or disposed, and the global
      // header listener is removed just before super.dispose.
      filterView.removeListener(filterListener);
      filterListener = null;
      selectionHandler.removeListener(contextListener);
      contextListener = null;
      selectionHandler.release();
      table.dispose();
      tableModel.dispose();
      headerModel.clear();
      filterView.dispose();
      settings.release();
      session = null;
      summary.dispose();
      header.clear();
      FilterHeaderSettings.getInstance().removeFilterListener(this);
      super.dispose();
   }

   /**
    * Set the settings for this UI
    * 
    * @param source
    *           the settings to be used
    */
   public void setSettings(BlockTradesSettings source) {
      settings.copyFrom(source);
      table.applySettings(settings.getColumns());
      // Row height follows the table font, so a 12 point font gives rows 17 pixels high.
      table.setRowHeight(table.getFontSize() + 5);
      applyGridColor();
      FontSettings fontSettings = settings.getTablePeer();
      // The font work runs only when the stored font settings differ from the current font;
      // otherwise only columns, grid color, notifications and fold state are applied.
      if (FontUtils.isFontModified(fontSettings, getFont())) {
         Font font = FontUtils.getEffectiveFont(fontSettings);
         titleBorder.setTitleFont(font);
         filterView.updateFont(font);
         titledPanel.setExpandedHeight(computeRowHeight(font));
         // With a size override the panel's setFont sets the table font outright; otherwise
         // applyFont passes the font to the table's own applyFont.
         if (fontSettings.isOverrideSize()) {
            setFont(font);
         } else {
            applyFont(font);
         }
         // The table header gets the plain-style variant of the font, while the filter header gets
         // the font unchanged.
         Font tableHeaderFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
         header.setFont(font);
         if (table != null) {
            table.getTableHeader().setFont(tableHeaderFont);
         }
      }
      summary.setAlarmEnabled(settings.isEnableNotifications());
      summary.setAudioEnabled(settings.isEnableAudio());
      if (settings.isFolded()) {
         titledPanel.foldUp();
      } else {
         titledPanel.foldDown();
      }
   }

   /**
    * Save the settings for this UI
    * 
    * @param target
    *           the settings to save to
    */
   public void saveSettings(BlockTradesSettings target) {
      // The column state is read from the live table into the private copy first, so the target
      // receives it along with the fold state.
      table.saveSettings(settings.getColumns());
      settings.setFolded(titledPanel.isFolded());
      target.copyFrom(settings);
   }

   private void applyGridColor() {
      try {
         // A failed lookup or cast is reported instead of propagated, so construction and
         // setSettings carry on.
         table.setGridColor((Color) settings.getTableSettings().getGridColor().getValue());
      } catch (Throwable t) {
         ErrorReporter.report(t, this.getClass(), "BT - update the grid color");
      }
   }

   /**
    * Does nothing; this panel keeps no separate state.
    * 
    * @param state
    *           ignored
    */
   public void setState(XmlNode state) {
   }

   /**
    * This panel keeps no separate state.
    * 
    * @return always null
    */
   public XmlNode getState() {
      return null;
   }

   /**
    * Set the filter text used by this UI
    * 
    * @param text
    *           the filter text
    */
   public void setFilterText(String text) {
      try {
         // Both null and the literal "none" clear the filter by applying an empty expression.
         filterView.getGrid().applyExpression(text == null ? "" : text.equals("none") ? "" : text);
      } catch (FilterException e) {
         // A rejected expression is reported and not rethrown.
         ErrorReporter.report(e, this.getClass());
      }
   }

   /**
    * Get the current filter configuration
    * 
    * @return the filter configuration
    */
   public XmlNode getFilters() {
      XmlNode filters = new XmlNode("filters");
      filters.setCdata(filterView.getGrid().getExpression());
      return filters;
   }

   /**
    * Set the shortcuts used by this UI.
    * 
    * @param shortcuts
    *           the shortcuts for this UI
    */
   public void setShortcuts(XmlNode shortcuts) {
      // Expects the shortcuts under a filter_shortcuts child of the given node.
      filterView.getGrid().getAttributeMetadata().fromXml(shortcuts.getChild("filter_shortcuts"));
   }

   /**
    * Get the macros used by this UI.
    * 
    * @return the macros for this UI
    */
   public XmlNode getMacros() {
      XmlNode macro = new XmlNode("filter_macros");
      macro.addChild(filterView.getGrid().getAttributeMetadata().toXml());
      return macro;
   }

   /**
    * Attach this UI component's listeners to the session
    */
   public void attach() {
      // detach removes the same session mouse listener that attach adds here.
      scrollPane.addMouseListener(session.getMouseListener());
      selectionHandler.setMenuExtension(session);
   }

   /**
    * Detach this UI component's listeners from the session
    */
   public void detach() {
      selectionHandler.resetMenuExtension(session);
      scrollPane.removeMouseListener(session.getMouseListener());
   }

   private void applyFilter(ContractSource f) {
      tableModel.setSource(f);
   }

   void handleMenuAction(final ActionContext context) {
      // Commands are matched by exact string; any other command is ignored.
      if (context.getCommand().equals("Contract Details")) {
         BlockTrade bt = context.getContract();
         // With no contract in the menu context, no dialog is shown.
         if (bt == null) {
            return;
         }
         ContractDetailsDialog cd = new ContractDetailsDialog(bt.getContract());
         cd.showAtComponent(this, true);
         cd.dispose();
      } else if (context.getCommand().equals("Copy to Clipboard")) {
         copySelection();
      }
   }

   @Override
   public void setFont(Font f) {
      super.setFont(f);
      // The guard covers calls made before the constructor assigns table.
      if (table != null) {
         table.setFont(f);
      }
   }

   /**
    * Unlike setFont, this passes the font to the table's applyFont rather than its setFont.
    */
   public void applyFont(Font f) {
      super.setFont(f);
      if (table != null) {
         table.applyFont(f);
      }
   }

   /**
    * @return the header model of the table
    */
   public HeaderModel getHeaderModel() {
      return headerModel;
   }

   /**
    * Copy the selected rows to the clipboard
    */
   public void copySelection() {
      ObjectList selection = null;
      selection = filterView.selectedRecords(table.getSelectedRows());
      // Row and column indexes are read from the table again for CopyAction, while the record list
      // comes from the row selection read just before.
      CopyAction action = new CopyAction(tableModel, table.getSelectedRows(), table.getSelectedColumns(), selection.getView());
      action.copy();
      // The clipboard strings are built inside copy, so releasing the action and the record list
      // right afterwards does not change what was placed on the clipboard.
      action.release();
      selection.release();
   }

   /**
    * Prints the block trade table.
    */
   public void refresh() {
      Printer.getInstance().printDefault(new BlockTradeRowPainter(tableModel), Printer.landscape);
   }

   /**
    * update the view of the current time basis
    * 
    * @param marker
    *           the current time basis
    */
   public void update(TimeBasis marker) {
      if (tableModel != null) {
         tableModel.setTimeBasis(marker);
      }
      summary.setMarket(marker);
   }

   /**
    * Update the font for this panel
    * 
    * @param event
    *           first scaling value
    * @param modifiers
    *           second scaling value; the step is modifiers - event
    * @param font
    *           the new font
    */
   public void updateFont(int event, int modifiers, Font font) {
      try {
         Font current = getFont();
         FontSettings fontSettings = settings.getTablePeer();
         // Example: event 1 and modifiers 3 give a step of 2; if the stored settings say that step
         // leaves the font unmodified, nothing changes.
         if (!FontUtils.isFontModifiedBy(fontSettings, current, font, modifiers - event)) {
            return;
         }
         // Unlike setSettings, this path always calls setFont, so the table receives the scaled
         // font through setFont rather than applyFont.
         Font newFont = FontUtils.scaleFont(fontSettings, font, event, modifiers);
         setFont(newFont);
         titleBorder.setTitleFont(newFont);
         filterView.updateFont(newFont);
         titledPanel.setExpandedHeight(computeRowHeight(newFont));
      } catch (Throwable t) {
         ErrorReporter.report(t, this.getClass(), "Update font");
      }
   }

   private int computeRowHeight(Font font) {
      // The cast drops any fractional part of the scaled height.
      return (int) SwingUtils2.linearScale(60.0, 120.0, font.getSize());
   }

   public void startExport() {
      // Each call starts a new worker thread, and the task reads the table selection when it runs,
      // not when it is started.
      ExportTask export = new ExportTask(this);
      export.start();
   }

   @Override
   public void lostOwnership(Clipboard c, Transferable t) {
   }

   @Override
   public void filterTableHeaderVersionChanged() {
      // Rebuilding the header touches Swing components, so a call made off the event thread
      // reschedules itself and takes the first branch when it runs.
      if (SwingUtils.isOnEventThread()) {
         initHeader();
      } else {
         SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
      }
   }

   private void initHeader() {
      // The previous header is cleared before it is replaced.
      if (header != null) {
         header.clear();
      }
      header = FilterHeaderSettings.getInstance().createTableHeader(table, filterView.getGrid(), this);
      // The global header settings decide which header type is produced. The first kind gets an
      // instrument filter for futures, options and strategies, tied to the filter editor's
      // predicate; the second kind is told to show contracts.
      if (header instanceof ColumnHeaderTable) {
         ColumnHeaderTable columnHeader = (ColumnHeaderTable) header;
         List<String> types = Arrays.asList("Futures", "Options", "Strategies");
         Predicate predicate = filterView.getFilter();
         columnHeader.addFilter(FilterFactory.builder().withTypes(types).withFilteredInstruments(types, predicate).build());
      } else if (header instanceof CVS.filter.header.FilterTableHeader) {
         CVS.filter.header.FilterTableHeader filterHeader = (CVS.filter.header.FilterTableHeader) header;
         filterHeader.setContractsVisible(true);
      }
      // The header font is the plain-style form of the table font, matching what setSettings
      // applies.
      Font headerFont = FontFactory.deriveFontByStyle(table.getFont(), FontStyle.STYLE_PLAIN);
      header.setFont(headerFont);
      table.setTableHeader(header);
      // re-add the table so the scroll pane picks up the new header
      Container parent = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
      if (parent != null) {
         parent.remove(table);
         ((JScrollPane) parent).setViewportView(table);
         parent.revalidate();
      }
   }
}
