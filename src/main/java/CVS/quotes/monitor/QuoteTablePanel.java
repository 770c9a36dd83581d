/*
 * Hosts a quote monitor made of table pages in a tab strip, with a side panel on the west and a
 * status bar on the south, and routes menu commands to the current page. Every page built here
 * gets the same TableProperties, column model and helper objects from the constructor, so
 * settings, fonts and colours changed on this panel reach all pages, which are then repainted.
 * Settings persist through a QuoteMonitorStore: captureState turns properties and tabs into a
 * QuoteMonitorSettings, and loadTableData migrates older font property names before rebuilding
 * tabs from one. Tab creation and loading block the undo manager while pages are built and record
 * add/remove pairs as undo steps. Export writes each tab to its own sheet of an .xls or .xlsx
 * workbook picked in a file dialog.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.FeatureGate;
import CVS.alarms.AlarmManager;
import CVS.cache.TextLayer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.orderentry.settings.AccountStatusItemController;
import CVS.orderentry.settings.QuantityStatusItemController;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.uds.ui.UdsBuilder;
import CVS.statusbar.TextStatusItem;
import CVS.tabs.StatusBar;
import CVS.test.InstanceMonitor;
import CVS.themes.ModuleConfig;
import CVS.M.undo.StringKeyUndoAction;
import CVS.undo3.AddTabAction;
import CVS.undo3.RemoveTabAction;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameLifecycleListener;
import CVS.workspace.PlaceOrderRequest;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableColumnModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Implements PriceModeListener to refresh the visible page when price representation changes,
 * EventHandler to pass status pairs and order requests on to the host's listener, and
 * ChangeListener to react when the selected tab changes.
 */
public class QuoteTablePanel extends JPanel implements PriceModeListener,EventHandler, ChangeListener {
	/**
	 * MouseClickHandler handed to every QuoteMonitorPanel this class creates.
	 */
	private final MouseClickHandler settings;
	/**
	 * Created in the constructor and exposed through getPriceListener as a FrameLifecycleListener.
	 */
	private final ModelChangeListener priceListener;
	/**
	 * Set only by close and never cleared again; loading, saving, backup and tab insertion check
	 * it and do nothing afterwards.
	 */
	private boolean closed;
	private PageIdentityProvider rowHandler;
    private TradeTicketFilter dataFeed;
    private TextStatusItem statusLine;
    PageTabs tabs;
    /**
     * Held while tabs are created, loaded or captured, while settings are committed and while font
     * sizes change; stateChanged uses statusLock instead.
     */
    private Object tabLock = new Object();
    /**
     * The one properties object every page holds; editProperties, setSettings and setSource change
     * it in place with copyFrom or importColors instead of replacing it, so pages keep seeing the
     * same instance. close sets it to null.
     */
    TableProperties quoteSettings;
    private DefaultTableColumnModel columnModel;
    private EmailReportScheduler resourceHolder;
    private Object statusLock;
    AbstractContentPane host;
    private EventHandler listener;
    private UdsBuilder sidePanel;
    private StatusBar bottomBar;
    /**
     * Base font of the tables, starting as the default plain font; the font commands replace it
     * and getFont returns it.
     */
    Font tableFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private QuantityStatusItemController leftCalc;
    private AccountStatusItemController rightCalc;
    private SpreadLeggerSettingsListener refresher;
    private QuoteMonitorStore settingsStore;
    /**
     * File extension appended when the chosen export path has none; reset to xlsx for each new
     * chooser and updated when the user switches filters.
     */
    private String exportExtension;
	ToggleState cache;
	public QuoteTablePanel(AbstractContentPane host, EventHandler listener, String filename)
    {
        super();
        ModelAdapter modelAdapter=new ModelAdapter(this);
        AlgoDescriptor fileManager=new AlgoDescriptor(this);
        // The store is created first and given adapters bound to this panel; reading settings is
        // left to loadSettings, loadDefaultSettings or setSettingsXml.
        settingsStore=new QuoteMonitorStore(filename,modelAdapter,fileManager);
        closed = false;
        this.host = host;
        this.listener = listener;
        quoteSettings = new TableProperties();
        statusLock = new Object();
        dataFeed = new TradeTicketFilter(host, this);
        cache=new ToggleState();
        // Must exist before initComponents, which adds its panel to the west side.
        sidePanel = new UdsBuilder();        
        // initComponents creates tabs, columnModel and bottomBar, which the first page and the two
        // status-item controllers below depend on.
        initComponents();
        rowHandler = new PageIdentityProvider(this);
        settings=new MouseClickHandler(this);
        QuoteMonitorPanel page=new QuoteMonitorPanel(host, rowHandler, dataFeed, this, quoteSettings, columnModel, sidePanel,settings);
        // The first page is titled Table 1, so nextTabName yields Table 2 next while it exists,
        // and loadTableData reuses this page for the first saved tab.
        tabs.addTab("Table 1",page );        
        // With a single tab, removing is disabled until a second tab is added by createTab,
        // addNewTab or insertNewTab.
        this.host.getActionModel().setActionEnabled("Remove Tab", false);
        // Pairs with the release call in finalize for instance tracking.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        resourceHolder = new EmailReportScheduler(this, host);        
        leftCalc = new QuantityStatusItemController(bottomBar, quoteSettings.getOrderEntrySettings());
        rightCalc = new AccountStatusItemController(bottomBar, quoteSettings.getOrderEntrySettings());        
        updateTabsMenu();
        refresher = new SpreadLeggerSettingsListener(quoteSettings.getOrderEntrySettings(), quoteSettings.getOrderEntry());
        priceListener=new ModelChangeListener(this);
        // Registered for price mode changes until close removes this panel again.
        PriceConverter.getState().addListener(this);
    }
	
    public TableProperties getSettings() {
        return this.quoteSettings;
    }
    @Override
    protected void finalize() throws Throwable {
        // Reports release to InstanceMonitor, matching the creation call made in the constructor.
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }
    private void initComponents() {
        this.setLayout(new BorderLayout());

        this.columnModel = new DefaultTableColumnModel();
        tabs = new PageTabs(host, columnModel);
        tabs.setTabPlacement(1);
        tabs.setAutoScrollEnabled(false);
        tabs.setCloseable(false);
        tabs.addClickListener(new RowClickListener(this));
        // Tab selection changes reach stateChanged; close removes this listener before clearing
        // the fields stateChanged uses.
        tabs.addChangeListener(this);        

        bottomBar = new StatusBar();
        statusLine = new TextStatusItem("");
        bottomBar.addItem(statusLine);        

        this.add(tabs, BorderLayout.CENTER);
        this.add(bottomBar, BorderLayout.SOUTH);
        this.add(sidePanel.getPanel(), BorderLayout.WEST);
    }

    @Override
    public void handlePair(String type, String data) {
        // The status line shows only the type; the pair is also forwarded. After close both
        // targets are null and the call does nothing.
        if (statusLine != null) {
            statusLine.setText(type);
        }
        if (listener != null) {
            listener.handlePair(type, data);
        }
    }

    @Override
    public void handleEvent(PlaceOrderRequest event) {
        // Order requests from pages are forwarded to the host listener; dropped once close has
        // cleared it.
        if (listener != null) {
            listener.handleEvent(event);
        }
    }   
    
    public ContractTable getContentView() {
        return tabs.currentPage().getTable();        
    }


    /**
     * Returns tab titles in tab order, or null rather than an empty list when there are no tabs.
     */
    public ObjectList getAllQuotes() {

        ObjectList list = new ObjectList();
        if (tabs.getTabCount() == 0) {
            return null;
        }
        for (int i = 0; i < tabs.getTabCount(); i++) {
            list.add(tabs.getTitleAt(i));
        }

        return list;
    }

    
    /**
     * Returns each page's quote model in tab order, or null when there are no tabs; notifyPrices
     * casts these entries to QuoteTableModel.
     */
    public ObjectList getAllRows() {

        ObjectList list = new ObjectList();
        if (tabs.getTabCount() == 0) {
            return null;
        }
        for (int i = 0; i < tabs.getTabCount(); i++) {
            list.add(tabs.pageAt(i).getQuoteModel());
        }

        return list;
    }


    public void clearAll() {
       // Removes just the selected tab; removeAllTabs and resetTabs clear all of them.
       tabs.removeSelectedTab();
    }

    /**
     * Picks the Selection mode icons: with a multi-selection on the current page, one set for an
     * active account and another without; with no multi-selection, the Copy Paste set.
     */
    void updateSelectionMenu() {
        ActionManager actions = this.host.getActionModel();
        if (this.tabs.currentPage().hasMultiSelection()) {
            if (FeatureGate.hasActiveAccount()) {
                actions.setActionIcons("Selection mode", "One click trading mode", "One click trading mode large");
            } else {
                actions.setActionIcons("Selection mode", "Deselect mode", "Deselect mode large");
            }
        } else {
            actions.setActionIcons("Selection mode", "Copy Paste mode", "Copy Paste mode large");
        }
    }

    void updateTabsMenu() {
        // Icons name the action the button will perform, so shown tabs offer Hide Tabs and hidden
        // tabs offer Show Tabs.
        if (this.tabs.areTabsShown()) {           
            this.host.getActionModel().setActionIcons("Show/hide tabs", "Hide Tabs", "Hide Tabs large");
        } else {
            this.host.getActionModel().setActionIcons("Show/hide tabs", "Show Tabs", "Show Tabs large");
        }
    }
    

    public void removeTab(int index) {
       tabs.remove(index);
    }

    public void removeTabNamed(String name) {
      // Unlike removeTabByName, the index looked up here is passed on without a range check.
      removeTab(indexOfTab(name));
    }
    
    public void removeCurrentTab() {
        if (tabs.getTabCount() == 0) { return; }      
        this.selectTab(this.tabs.getSelectedIndex());
    }

    public void setTabTitle(String title, String name) {
      tabs.renameTab(title, name);
    }

    public void selectTab(int tabNumber) {
        this.tabs.renameTabAt(tabNumber);
    }

    /* live quote data management */
    public void refreshCurrentTable() {       
        if (tabs.getTabCount() > 0) {
            QuoteMonitorPanel page = tabs.currentPage();
            if (tabs != null) {
                page.editContractSettings();
            }
        }
    }

    public String getCurrentTitle() {
        // Returns null when there are no tabs or no current page; otherwise the selected contract
        // name of the current page.
        if (tabs.getTabCount() == 0 || tabs.currentPage() == null) {
            return null;
        }
        return (tabs.currentPage().getSelectedContractName());

    }

    public QuoteModel getCurrentSheet() {
        // Same guards as getCurrentTitle, returning the current page's selected quote.
        if (tabs.getTabCount() == 0 || tabs.currentPage() == null) {
            return null;
        }
        return (tabs.currentPage().getSelectedQuote());

    }

    public void copySelection() {
        // Each current-page command returns early when there are no tabs, since then no page
        // exists to act on.
        if (tabs.getTabCount() == 0) {
            return;
        }
        tabs.currentPage().addOptions();
    }

    public void pasteSelection() {  
        if (tabs.getTabCount() == 0) {
            return;
        }
        tabs.currentPage().openOrderDialog(); 
    }

    public void deleteSelection() {  
        if (tabs.getTabCount() == 0) {
            return;
        }
        tabs.currentPage().openSellDialog();           
    }

    public void increaseFont() { 
        // The new size is clamped before use; for a 12 pt font this derives 13 pt unless
        // clampFontSize limits it, applies it to all views, then raises the stored quote and title
        // sizes under tabLock.
        int newSize = FontFactory.clampFontSize(tableFont.getSize() + 1);
        tableFont = FontFactory.deriveFontBySize(tableFont, newSize);
        applyFont(tableFont);
        synchronized (tabLock) {
            quoteSettings.increaseFontSizes();
        }
    }

    public void decreaseFont() {        
        // Mirror of increaseFont: 12 pt becomes 11 pt unless the clamp stops it, then the stored
        // sizes are lowered.
        int newSize = FontFactory.clampFontSize(tableFont.getSize() - 1);
        tableFont = FontFactory.deriveFontBySize(tableFont, newSize);
        applyFont(tableFont);
        synchronized (tabLock) {
            quoteSettings.decreaseFontSizes();           
        }
    }

    
    public void editProperties() {
        if (tabs.getTabCount() == 0) {
            return;
        }
        // Ends any editing on the current page before the dialog opens.
        tabs.currentPage().removeEditorCell();
        // prepare result container
        QuotesMonitorPreferences preferences =
            new QuotesMonitorPreferences((TableProperties) quoteSettings.clone());
        HashMap tokens = new HashMap(1);
        tokens.put("frame", host.getTitle2());
        preferences.setTitle(Messages.getMessage("Properties", "id_frame_properties", tokens));
        
        // open dialog
        preferences.showDialog(this, true);

        // options applied?
        if (preferences.isApplied()) {
            // An undo entry is built before the new settings are applied and another after, both
            // keyed by the frame name, and registered together as one step.
            StringKeyUndoAction undoBefore = new StringKeyUndoAction(host.getFrameName());
            
            // collect settings & apply
            TableProperties newSettings = preferences.collectSettings();
            
            // Largest effective size among the quote and title fonts, taken before and after the
            // dialog.
            int maxBefore = Math.max(
                FontUtils.getEffectiveSize(quoteSettings.getQuoteSizes()), 
                FontUtils.getEffectiveSize(quoteSettings.getTitleSizes()));
            
            int maxAfter = Math.max(
                FontUtils.getEffectiveSize(newSettings.getQuoteSizes()), 
                FontUtils.getEffectiveSize(newSettings.getTitleSizes()));
            
            // When the largest size changed, all fonts are scaled by the ratio: 12 before and 15
            // after gives 1.25; the float cast keeps integer division from turning 15 / 12 into 1.
            if (maxBefore != maxAfter) {
                newSettings.scaleFonts((float)maxAfter / maxBefore);
            }
            
            // update current settings/behavior
            quoteSettings.copyFrom(newSettings);
            
            // notify local users
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.pageAt(i).repaintTable();
            }
            
            // update font?
            if (FontUtils.isFontModified(quoteSettings.getQuoteSizes(), tableFont)) {
                tableFont = FontUtils.getEffectiveFont(quoteSettings.getQuoteSizes());
                Font groupFont = FontFactory.deriveFontByStyle(tableFont, FontStyle.STYLE_PLAIN);
                sidePanel.setFont(groupFont);
                applyFont(groupFont);
            }
            
            StringKeyUndoAction undoAfter = new StringKeyUndoAction(host.getFrameName());
            UndoManager.ensureInstance().addUndoable(undoBefore, undoAfter);            
        }

        // Runs whether the options were applied or cancelled.
        preferences.disposeDialog();
    }
    
    public void showHelp() {        
        AlarmManager.showAlarmDialog(this);
    }    
   

    public void clearValues() {
        if (tabs.getTabCount() == 0) {
            return;
        }
        tabs.currentPage().refreshOneRow();
    }

    public void setValueAt(String title, int row) {
        if (tabs.getTabCount() == 0) {
            return;
        }
        tabs.currentPage().setRowName(title, row);
    }

    public void addTitledLine() {
        if (tabs.getTabCount() == 0) {
            return;
        }
        QuoteMonitorPanel qmp = tabs.currentPage();
        // When canInsertRow() reports true the table's max-rows warning is shown and no prompt
        // opens; otherwise the user is asked for a title.
        if (qmp.canInsertRow()) {
            QuoteTable qmt = qmp.getTable();
            qmt.showWarning(qmt.getMaxRowsMessageKey());
        } else {
            InputWindow tlw = new InputWindow(Messages.getMessage("QuotesMonitor", "New Titled Line"), Messages.getMessage("QuotesMonitor", "Please type the title of titled line"),
                    "");
            tlw.showDialog(this, true);
            String value = tlw.getInputText();
            // Cancelling or an empty title inserts nothing; a non-empty title becomes a line after
            // the current selection.
            if (tlw.isConfirmed() && !value.equals("")) {
                qmp.insertAfterSelected(value);
            }
        }
    }

    public QuoteMonitorPanel getTable(String value) {
        return  tabs.pageNamed(value);        
    }

    public void setTabAt(String value, int index) {        
       tabs.moveTabTo(value, index);
    }

    public int indexOfTab(String value) {
      return tabs.indexOfTab(value);
    }

    public QuoteMonitorPanel getCurrentTable() {
       return tabs.currentPage();
    }
    public void toggleLive() {
        if (tabs.getTabCount() == 0) {
            return;
        }
        QuoteMonitorPanel qmp = tabs.currentPage();
        // With several rows selected all of them are deleted, otherwise the single selected row.
        if (qmp.hasMultiSelection()) {
            qmp.deleteSelectedRows();
        } else {
            qmp.deleteSelectedRow();
        }
    }


    public void createTab() {
        // Undo is blocked while the page is built, so the individual changes are not recorded; one
        // add/remove pair describes the whole operation instead.
        synchronized (tabLock) {
            RemoveTabAction removeAction = null;
            AddTabAction addAction = null;
            UndoManager.ensureInstance().block();
            try {
                String name = nextTabName();
                QuoteMonitorPanel qmp = new QuoteMonitorPanel(host, rowHandler, dataFeed, this, quoteSettings, columnModel, sidePanel, settings);
                qmp.refreshRows(25);               
                tabs.addTab(name, qmp);
                removeAction = new RemoveTabAction(host.getFrameName(), name);
                // The new page is appended, so the last index selects it.
                tabs.selectTab(tabs.getTabCount() - 1);
                // Remove Tab becomes available only once a second tab exists.
                if (tabs.getTabCount() > 1) {
                    host.getActionModel().setActionEnabled("Remove Tab", true);
                }
                addAction = new AddTabAction(host.getFrameName(), name, indexOfTab(name), true);                
            } catch (Exception e) {
                ErrorReporter.report(e, getClass());
            }

            UndoManager.ensureInstance().unblock();

            // Both actions exist only when every step succeeded; the pair is added after unblock.
            if (removeAction != null && addAction != null) {
                UndoManager.ensureInstance().addUndoable(removeAction, addAction);
            }
        }
    }


    public void openTab(String value, int index) {
        // Inserts a named page at the given position and selects it, with undo blocked as in
        // createTab; no undo pair is added here beyond what insertNewTab records.
        synchronized (tabLock) {
           
            UndoManager.ensureInstance().block();
            try {
                QuoteMonitorPanel qmp = insertNewTab(index, value);
                qmp.refreshRows(25);                   
                // If insertNewTab returned null because the panel is closed, refreshRows throws
                // and the error is reported below, leaving undo unblocked.
                tabs.setSelectedComponent(qmp);
               
            } catch (Exception e) {
                ErrorReporter.report(e, getClass());
            }

            UndoManager.ensureInstance().unblock();
        }
    }   

    private QuoteMonitorPanel addNewTab(String name) {
        // Returns null once the panel is closed, which loadTableData treats as a signal to stop;
        // the check happens before taking tabLock, whereas insertNewTab checks inside the lock.
        if (this.closed) {
            return null;
        }
        synchronized (tabLock) {
            QuoteMonitorPanel qmp = new QuoteMonitorPanel(host, rowHandler, dataFeed, this, quoteSettings, columnModel, sidePanel, settings);
            // Appends the page, enables Remove Tab and records an add/remove undo pair keyed by
            // the tab name and its new index.
            tabs.addTab(name, qmp);               
            RemoveTabAction removeAction = new RemoveTabAction(host.getFrameName(), name);            
            if (host != null && host.getActionModel() != null) {
                host.getActionModel().setActionEnabled("Remove Tab", true);
            }
            AddTabAction addAction = new AddTabAction(host.getFrameName(), name, indexOfTab(name), true);
            UndoManager.ensureInstance().addUndoable(removeAction, addAction);
            return qmp;
        }
    }

    private QuoteMonitorPanel insertNewTab(int position, String tabName) {
        synchronized (tabLock) {
            if (this.closed) {
                return null;
            }                       

            QuoteMonitorPanel qmp = new QuoteMonitorPanel(host, rowHandler, dataFeed, this, quoteSettings, columnModel, sidePanel, settings);
            // Same as addNewTab except the page goes to the given position; the undo entry stores
            // the index the tab actually ended up at.
            tabs.insertTab(tabName, qmp, position);           
            RemoveTabAction removeAction = new RemoveTabAction(host.getFrameName(), tabName);
            if (host != null && host.getActionModel() != null) {
                host.getActionModel().setActionEnabled("Remove Tab", true);
            }
           
            AddTabAction addAction = new AddTabAction(host.getFrameName(), tabName, indexOfTab(tabName), true);
            UndoManager.ensureInstance().addUndoable(removeAction, addAction);
            return qmp;
        }
    }

    public void closeTab(int index) {        
      tabs.removeTabAt(index);        
    }

    public void removeTabByName(String name) {
        int idx=indexOfTab(name);
        // A missing name gives an index outside the tab range, and nothing is removed.
        if (idx >= 0 && idx < tabs.getTabCount()) {
          tabs.removeTabAt(idx);
        }
    }

    public void removeAllTabs() {
       tabs.removeAll();
    }

    public void resetTabs() {
       // Same effect as removeAllTabs.
       tabs.removeAll();
    }

    public void setFilter(String message) {
        if (tabs.getTabCount() == 0) {
            return;
        }
        tabs.currentPage().postMessage(message);
    }

    public void loadSettings() {
        if (closed){
          return;
        }
        try {
           settingsStore.load();           
        } catch (Throwable e) {            
            ErrorReporter.report(e, getClass(), "load settings from: " + settingsStore.getFileName());
        }
    }

    public void setSettings(TableProperties props) {
        // Copied into the shared instance, then every page repaints to show the new values.
        quoteSettings.copyFrom(props);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.pageAt(i).repaintTable();
        }
    }

    public void saveSettings() {
        if (closed) {
            return;
        }
        // The commit runs under tabLock so tabs cannot change while the store reads them;
        // afterwards auto-apply is switched on for the order-entry settings listener.
        synchronized (tabLock) {           
            settingsStore.commit();           
        }
        refresher.setAutoApply(true);
    }

    /**
     * Rebuilds properties and tabs from a saved profile; a closed panel or null profile is
     * ignored. Undo is blocked for the whole load, and every exit path unblocks it once: the early
     * return, the exception handler, and the normal end.
     */
    final void loadTableData(QuoteMonitorSettings profile) {
        if (closed) {
            return;
        }
        if (profile == null) {
            return;
        }
        UndoManager.ensureInstance().block();

        try {
            synchronized (tabLock) {               
                // update default properties
                XmlNode properties = profile.getNode();
                // A profile without a properties node skips migration and property loading but
                // still loads its tabs.
                if(properties!= null){                
                    XmlNode container = properties.getChild("container");
                    if(container!=null){
                        int param_count = container.getChildren().size();
                        for (int i = 0; i < param_count; i++) {
                            XmlNode param=(XmlNode) container.getChildren().elementAt(i);
                            // A single Font_Size property is split into Font_Size_Quote and
                            // Font_Size_Title with the same value, so a saved 14 becomes 14 for
                            // both; the old property is then removed.
                            if (param.getAttribute("name").equals("Font_Size")) {												
                                int fontSize = Integer.parseInt(param.getAttribute("value"));
                                XmlNode fontSizeQuote = new XmlNode("property"); 
                                fontSizeQuote.setAttribute("type", "int");
                                fontSizeQuote.setAttribute("name", "Font_Size_Quote");
                                fontSizeQuote.setAttribute("value", ""+fontSize);
                                XmlNode fontSizeTitle = new XmlNode("property");
                                fontSizeTitle.setAttribute("type", "int");
                                fontSizeTitle.setAttribute("name", "Font_Size_Title");                            
                                fontSizeTitle.setAttribute("value", ""+fontSize);	
                                container.addChild(fontSizeQuote);
                                container.addChild(fontSizeTitle);

                                // Breaking right after the removal stops the loop before shifted
                                // indices are read, so only the first Font_Size property is
                                // converted.
                                container.removeChild(param);
                                break;
                            }	
                        }
                        // The child count is read again because the block above may have added two
                        // nodes and removed one.
                        param_count = container.getChildren().size();
                        for(int i=0;i<param_count;i++){
                            XmlNode param=(XmlNode) container.getChildren().elementAt(i);
                            // Same split for Bold: one saved true becomes Bold_Quote and
                            // Bold_Title, both true.
                            if(param.getAttribute("name").equals("Bold")){
                                boolean bold =Boolean.valueOf(param.getAttribute("value"));
                                XmlNode fontSizeQuote = new XmlNode("property"); 
                                fontSizeQuote.setAttribute("type", "bool");
                                fontSizeQuote.setAttribute("name", "Bold_Quote");
                                fontSizeQuote.setAttribute("value", String.valueOf(bold));
                                XmlNode fontSizeTitle = new XmlNode("property");
                                fontSizeTitle.setAttribute("type", "bool");
                                fontSizeTitle.setAttribute("name", "Bold_Title");                            
                                fontSizeTitle.setAttribute("value", String.valueOf(bold));	
                                container.addChild(fontSizeQuote);
                                container.addChild(fontSizeTitle);

                                container.removeChild(param);
                                break;
                            }
                        }
                        // Font_Size_Odd and Bold_Odd carry over to the quote names, while
                        // Font_Size_Even and Bold_Even are deleted.
                        migrateProperty(container, "Font_Size_Odd", "Font_Size_Quote", "int");
                        migrateProperty(container, "Bold_Odd", "Bold_Quote", "bool");
                        // erase old settings
                        removeProperty(container, "Font_Size_Even");
                        removeProperty(container, "Bold_Even");	
                    }
                    // Applying the migrated properties is queued through SwingUtils.invokeLater
                    // rather than run inline.
                    SwingUtils.invokeLater(new LegQuote(this, properties));                    
                }	
                // This local Vector shadows the tabs field, which is reached as this.tabs in the
                // rest of the method.
                Vector tabs = profile.getTabs();		
                // With no saved tabs, the existing pages are only refreshed and a grid refresh is
                // queued.
                if (tabs == null || tabs.size() == 0) {
                    for (int i = 0; i < this.tabs.getTabCount(); i++) {
                        this.tabs.pageAt(i).refreshRows(25);
                    }
                    SwingUtils.invokeLater(new GridRefreshTask(this));
                } else {
                  
                    for (int i = 0; i < tabs.size(); i++) {
                        // get tab data
                        XmlNode tab = (XmlNode)tabs.elementAt(i);
                        String name = tab.getAttribute("Name");
                        // A tab saved without a Name gets the next free generated name; otherwise
                        // the stored name is unescaped before use.
                        if (name == null) {
                            name = nextTabName();
                        } else {
                            name = DoubleStrings.unescapePseudoAscii(name);
                        }

                        // The first saved tab reuses the page that already exists. The page is
                        // renamed to the saved title and the saved data is loaded into it.
                        if (i == 0) {
                            // already exists      
                            this.tabs.setStatus(0, name);
                            UndoManager.ensureInstance().block();
                            this.tabs.pageAt(0).loadTab(tab, false);
                            UndoManager.ensureInstance().unblock();
                        } else {
                            // A later saved tab whose name matches an existing tab loads into that
                            // page instead of adding a duplicate.
                            int n = this.tabs.indexOfTab(name);                           
                            QuoteMonitorPanel qmp=null;
                            if (n >= 0 && n < this.tabs.getTabCount()) {
                                qmp=this.tabs.pageAt(n);                               
                            } else {                                
                                qmp = addNewTab(name);                               
                            }
                            // A null page means the panel was closed while loading; undo is
                            // unblocked here to balance the block at the start before returning.
                            if (qmp == null) {
                                UndoManager.ensureInstance().unblock();
                                return;
                            }                           
                            qmp.loadTab(tab, false);
                        }
                    }
                    // Queued after all saved tabs are loaded, with the profile passed along.
                    SwingUtils.invokeLater(new DeleteRowTask(this, profile));
                }
            }
        } catch (Exception e) {
            // Errors are reported and execution falls through to the final unblock.
            ErrorReporter.report(e, getClass());
        }

        UndoManager.ensureInstance().unblock();
    }

    /**
     * Replaces the first child named oldName with a new property named newName of the given type,
     * keeping its value as a string; the new node is appended at the end of the container. A null
     * container, or one without a match, is left unchanged.
     */
    private void migrateProperty(XmlNode container, String oldName, String newName, String type) {
    	if (container == null) {
    		return;
    	}

    	int count = container.getChildCount();
    	for (int i = 0; i < count; i++) {
    		XmlNode node = (XmlNode)container.getChildren().elementAt(i);
    		XmlNode newNode = null;
    		String value = null;

    		String name = node.getAttribute("name");
    		if (!name.equals(oldName)) {
    			continue;
    		}

    		value = node.getAttribute("value");
    		newNode = new XmlNode("property");
    		newNode.setAttribute("type", type);
    		newNode.setAttribute("name", newName);
    		newNode.setAttribute("value", value);
    		container.addChild(newNode);
    		container.removeChild(node);
    		break;
    	}
    }
    
    /**
     * Removes only the first child with the given name; a null container is ignored.
     */
    private void removeProperty(XmlNode container, String name) {
        if (container == null) {
            return;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            XmlNode node = (XmlNode)container.getChildren().elementAt(i);
            if (node.getAttribute("name").equals(name)) {
                container.removeChild(node);
                break;
            }
        }        
    }
    
    public void loadDefaultSettings() {        
        try {
            // Failures while loading the default file are reported, not thrown.
            settingsStore.loadDefault();
        } catch (Throwable e) {                    
            ErrorReporter.report(e, getClass(), "load settings from default file");
        }
    }
    
    public XmlNode getSettingsXml() {
        return settingsStore.toElement();
    }

    public void setSettingsXml(XmlNode root) {       
        settingsStore.loadFromElement(root);           
    }
    public void saveSettingsFile() {
        if (this.closed) {
           return;
        }
        settingsStore.save();        
    }

    public void backupSettings() {
        if (this.closed) {
            return;
         }
        // Delegates to the store; does nothing once the panel is closed.
        settingsStore.copyFromSource();
    }

    /**
     * With includeTabs, each page saves itself under its title, in tab order, inside tabLock so
     * the set of tabs cannot change mid-copy; the selected index and tab visibility are stored
     * too. Without it only the properties are saved.
     */
    final QuoteMonitorSettings captureState(boolean includeTabs) {

        if (includeTabs) {
            Vector tabsContainer = null;
            synchronized (tabLock) {
                tabsContainer = new Vector(tabs.getTabCount());
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    tabsContainer.addElement(tabs.pageAt(i).saveTab(tabs.getTitleAt(i)));
                }                
            }
            return new QuoteMonitorSettings(quoteSettings.save(), tabsContainer, tabs.getSelectedIndex(), tabs.areTabsShown());
        } else {
            return new QuoteMonitorSettings(quoteSettings.save());
        }
    }

   
    /* file settings theme set/get */
    public ModuleConfig createSource(String theme) {
        // Builds a theme named by the argument and fills it with the colours of the shared
        // properties.
        QuotesMonitorModuleTheme sourceSettings=new QuotesMonitorModuleTheme(theme);
        quoteSettings.exportColors(sourceSettings);            
		return sourceSettings;		
    }
  

    public void setSource(QuotesMonitorModuleTheme n) {
        // Loads the theme's colours into the shared properties, then repaints every page so they
        // show.
        quoteSettings.importColors(n);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.pageAt(i).repaintTable();
        }
    }

    protected void saveSource(QuotesMonitorModuleTheme n) {       
        settingsStore.applyOption(n);
    }

    /* close/end tab management */
    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Runs only once; later calls return at once because closed is already true.
        if (closed) {
          return;
        }
        closed = true;
        refresher.release();
        leftCalc.release();
        rightCalc.release();
        cache.release();
        sidePanel.release();
        if (tabs != null) {
           // The change listener is removed before statusLine is nulled below, so stateChanged,
           // which uses statusLine without a null check, does not fire afterwards.
           tabs.removeChangeListener(this);
           // Clearing the views is queued through SwingUtils.invokeLater instead of done inline.
           SwingUtils.invokeLater(new ClearViewTask(this));
        }
        resourceHolder.release();
        quoteSettings.clear();        
        // After this, only the closed-guarded methods are meant to run; the others read
        // quoteSettings directly.
        quoteSettings = null;
        statusLine = null;
        listener = null;

        dataFeed.release();        
        // Undoes the registration made in the constructor, so modeChanged stops being called.
        PriceConverter.getState().removeListener(this);
    }
   
    /**
     * Returns the first Table N name not in use, counting from 1: with Table 1 and Table 2 open it
     * returns Table 3; with only Table 2 open, Table 1.
     */
    private String nextTabName() {
        int index = 1;
        String name;
        do {
            name = "Table " + String.valueOf(index++);
        } while (tabs.hasTab(name));

        return name;
    }   
    
    @Override
    public void stateChanged(ChangeEvent e) {
        try {

            // Runs on every tab selection change: clears the status text and, when a page is
            // current, enables Delete row only if that page has more than one row.
            synchronized (statusLock) {
                statusLine.setText("");					
                if (tabs.currentPage() instanceof QuoteMonitorPanel) {
                    QuoteMonitorPanel tab = tabs.currentPage();                    
                    host.getActionModel().setActionEnabled("Delete row", tab.getRowCount() > 1);    
                    for (int i = 0; i < tabs.getTabCount(); i++) {
                        QuoteMonitorPanel qmp = tabs.pageAt(i);
                        if (qmp != null) {
                          // safeReset runs on every page, then the newly current page also gets
                          // resetView and the selection icons are updated.
                          qmp.safeReset();
                        }
                    }
                    tab.resetView();
                    this.updateSelectionMenu();
                }
            }
        } catch (Throwable th) {
            // Any Throwable is reported so a failing page cannot break tab switching.
            ErrorReporter.report(th, getClass(), "content pane state changed");
        }
    }
    
    public void refreshAllRows() {
        CloseAndMaxTabbedPane quotesTabs = this.tabs;
        if (quotesTabs == null) {
            return;
        }
        // Every tab component is cast to QuoteMonitorPanel, so each page must be one; a null tabs
        // field returns early.
        for (int i = 0; i < quotesTabs.getTabCount(); i++) {
            ((QuoteMonitorPanel)quotesTabs.getComponentAt(i)).getQuoteModel().refreshView();
        }
    }
    
    public void exportToDde() {
        int n = tabs.getSelectedIndex();
        // A negative index means no tab is selected, and nothing is exported.
        if (n < 0) {
           return;
        }
        QuoteMonitorPanel qmp = tabs.currentPage();

        // Starts a RowLabelTask with the selected index and page; the work runs through that task
        // rather than in this method.
        new RowLabelTask(this, "makeDDELinkToExcel", n, qmp).start();
    }   

    public void discardEdits() {  
        tabs.currentPage().stopActiveEdit();
        updateSelectionMenu();
    }   

    void cancelIfEditing() {        
        // Edits are discarded only when the current page has a multi-selection.
        if (tabs.currentPage().hasMultiSelection()) {
          this.discardEdits();
        }
    }

    public void toggleTabs() {
        // Flips tab visibility, then updates the Show/hide tabs icons to match.
        tabs.setTabsShown(!tabs.areTabsShown());  

        updateTabsMenu();
    }
    
    public void exportToExcel(String fileName) {
        JFileChooser chooser;

        // prepare file chooser
        chooser = createFileChooser(fileName);

        // Cancelling or closing the dialog ends the export without writing anything.
        if  (chooser.showSaveDialog(JOptionPane.getFrameForComponent(this)) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // get selected file
        File file = chooser.getSelectedFile();
        // The chosen folder is remembered so the next export starts there.
        FileUtils2.saveLastFolderPath(file.getParent(), "QM-XLSExport");

        // ensure selected file matches format
        fileName = ensureExtension(file.getAbsolutePath());
        
        // create workbook
        Workbook workbook = createWorkbook(fileName.endsWith(".xls"));
        // Sheets are filled in memory before any file is opened.
        writeSheets(workbook);
        // write file; a failed write shows its error instead of the completion notice
        if (!writeWorkbook(fileName, workbook)) {
            return;
        }

        // report completion
        reportExportComplete(fileName);
    }
    
    /**
     * The suffix is appended to the remembered folder string as is; with no remembered folder, the
     * application working folder is used.
     */
    private JFileChooser createFileChooser(String suffix){
        JFileChooser chooser = new JFileChooser();

        String location = FileUtils2.getLastFolderPath("QM-XLSExport");
        if (location!= null) {
          chooser.setSelectedFile(new File(location + suffix));
        } else {
          chooser.setSelectedFile(new File(CVSApplication.getWorkingFolder() + suffix));
        }

        addExcelFilters(chooser);
        // Matches the xlsx filter that addExcelFilters selects; onFileFilterChanged updates it
        // when the user picks another filter.
        exportExtension = "xlsx"; //DEFAULT 
        chooser.addPropertyChangeListener(this::onFileFilterChanged);
        return chooser;
    }
    
    private void addExcelFilters(JFileChooser chooser){
          FileNameExtensionFilter xls = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
          FileNameExtensionFilter xlsx = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");      
          
          // xlsx is listed first and set as the active filter, so new exports default to .xlsx.
          chooser.addChoosableFileFilter(xlsx);
          chooser.addChoosableFileFilter(xls);
          chooser.setFileFilter(xlsx);
    }

    /**
     * JFileChooser fires fileFilterChanged when the user switches filters; filters that are not
     * FileNameExtensionFilter, such as the accept-all filter, are ignored and the previous
     * extension stays. The first extension of the filter is taken.
     */
    private void onFileFilterChanged(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("fileFilterChanged")) {
            if (event.getNewValue() instanceof FileNameExtensionFilter) {
                FileNameExtensionFilter filter = (FileNameExtensionFilter) event.getNewValue();
                exportExtension = Arrays.asList(filter.getExtensions()).get(0);
            }
        }
    }
    
    private String ensureExtension(String path) {
        // A path already ending in .xlsx or .xls is kept; report with xls chosen becomes
        // report.xls.
        boolean hasExtension = path.endsWith(".xlsx") || path.endsWith(".xls");
        if (!hasExtension) {
          path += "." + exportExtension;
        }
        return path;
    }
       
    /**
     * HSSFWorkbook writes the old binary .xls format and XSSFWorkbook the .xlsx format.
     */
    private Workbook createWorkbook(boolean isOldFormat){      
        if(isOldFormat){
            return new HSSFWorkbook();
        }
        return new XSSFWorkbook();
    }        
    
    private void writeSheets(Workbook workbook) {
        Sheet sheet;
        // One sheet per tab, in tab order, named from the tab title; each page writes its own rows
        // into its sheet.
        for (int i = 0, count = tabs.getTabCount(); i < count; i++) {
            sheet = workbook.createSheet(toSheetName(tabs.getTitleAt(i)));
            tabs.pageAt(i).exportToSheet(sheet);
        }
    }
    
    /**
     * Turns a tab title into a name Excel accepts: null or empty becomes Sheet1, the characters :
     * \ / ? * [ ] become underscores, and the result is cut to 31 characters. For example Q1/Q2
     * becomes Q1_Q2.
     */
    public String toSheetName(String name) {
        if (name == null || name.isEmpty()) {
            return "Sheet1";
        }
        StringBuilder buffer = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (isInvalidSheetChar(ch)) {
                buffer.append('_');
            } else {
                buffer.append(ch);
            }
        }
        String clean = buffer.toString();
        // A leading run of apostrophes and a trailing run each become one underscore, so ''Rates'
        // becomes _Rates_, since Excel does not allow a sheet name to start or end with an
        // apostrophe.
        clean = clean.replaceAll("^'+|'+$", "_");
        // The length cap is applied after replacement, which never changes the length of the
        // run-free part, so a 40-character title keeps its first 31 characters.
        if (clean.length() > 31) {
            clean = clean.substring(0, 31);
        }
        return clean;
    }
      
    private boolean isInvalidSheetChar(char ch){
        return ch == ':'  || ch ==  '\\' 
                || ch == '/'  || ch == '?' 
                || ch == '*' || ch == '[' || ch == ']';
    }

    /**
     * The stream is closed by try-with-resources and the workbook in finally, on success or
     * failure. A write error is reported and shown, not thrown, and false is returned.
     */
    private boolean writeWorkbook(String fileName, Workbook workbook) {      
        try (FileOutputStream output = new FileOutputStream(fileName)){            
            workbook.write(output);
            return true;
        } catch (IOException e) {
            logExportError("Exception at write",e);
            reportExportError(e);
            return false;
        } finally{
            closeWorkbook(workbook);
        }      
    }
   
    private void reportExportComplete(String fileName) {
        // The completion notice is shown through a queued Entitlements task given the file name.
        SwingUtils.invokeLater(new Entitlements(this, fileName));
    }

    private void reportExportError(IOException e) {
        // The error window is built and shown later through invokeLater, then destroyed once
        // showPopupTitled returns.
        SwingUtils.invokeLater(() -> {
            MessageWindow window = new MessageWindow("Export failed: " + e.getLocalizedMessage(), MessageWindow.errorLevel);
            window.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Export"), true);
            window.destroy();
        });
    }
    
    private void logExportError(String context,Exception e) {       
        // Every export error is reported under the same Export to Excel prefix plus the step that
        // failed.
        ErrorReporter.report(e, this.getClass(), "Export to Excel - "+context);
    }
      
    private void closeWorkbook(Workbook workbook){
        // A failure to close is only logged, not shown, and does not change the result
        // writeWorkbook returns.
        try {        
            workbook.close();
        } catch (IOException e) {
            logExportError("Exception at closing the workbook", e);
        }
    }
   
    

    public void setRange(Contract series, Contract value) {  
        // Each page is asked to put the second contract in place of the first.
        for (int i = 0; i < tabs.getTabCount(); i++) {
              QuoteMonitorPanel quotePanel = tabs.pageAt(i);
              quotePanel.replaceContract(series, value);
        }
    }

    public ObjectListView getAllSecurities() { 
        // Contracts from every page are pooled in a HashSet, so one listed on several tabs appears
        // once; the list order follows the set, not the tab order.
        HashSet set = new HashSet();
        for (int i = 0; i < tabs.getTabCount(); i++) {
             QuoteMonitorPanel quotePanel = tabs.pageAt(i);
             set.addAll(quotePanel.getContracts());
        }
        ObjectList list = new ObjectList();
        for (Iterator i = set.iterator(); i.hasNext();) {
            list.add((Contract) i.next());
        }
        return list.getView();
    }

    /**
     * Collects the data snapshot contracts of all tab sheets.
     */
    public ObjectListView getSharedSecurities() {        
        ObjectList shared = new ObjectList((byte) 0);
       
        ObjectList securities;                           
        // Appends each page's snapshot contracts in tab order, with no set in between as
        // getAllSecurities uses.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            QuoteMonitorPanel qmp = tabs.pageAt(i);
            securities = qmp.getDataSnapshot();           
            for (Iterator iterator = securities.iterator(); iterator.hasNext();) {
                Contract test = (Contract) iterator.next();
                shared.add(test);
            }            
        }
        return shared.getView();
    }

    public void setAutoRefresh(boolean on) {  
        if (tabs.getTabCount() == 0) {
            return;
        }
        // Passes the flag to the current page's setEditable; no tabs means no effect.
        tabs.currentPage().setEditable(on);
    }
    
    public boolean hasPendingEdits() {         
        // With no tabs this reports false; otherwise it returns whether the current page's table
        // has focus.
        if (tabs.getTabCount() == 0) {
            return false;
        }
        return tabs.currentPage().isTableFocused();
    }

    public void setEditable(boolean on) {  
        if (tabs.getTabCount() == 0) {
            return;
        }
        // Passes the flag to the current page's grid visibility; no tabs means no effect.
        tabs.currentPage().setGridVisible(on);
    }
    
    protected void updateTabActions() {
        // Does nothing after close; otherwise Remove Tab needs more than one tab and Delete row
        // needs more than one row on the current page.
        if (isClosed()) {
            return;
        }
        host.getActionModel().setActionEnabled("Remove Tab", tabs.getTabCount() > 1);
        QuoteMonitorPanel qmp = tabs.currentPage();
        host.getActionModel().setActionEnabled("Delete row", qmp.getRowCount() > 1);
    }
    
    /**
     * Built on the first getSelectionItems call and kept from then on.
     */
    private ObjectListView cachedSelection = null;
   
    public ObjectListView getSelectionItems() {
        // The list is made once, from the page current at that first call, holding its table's
        // editor component and then the table; later calls return the same view even after tab
        // switches.
        if (cachedSelection == null) {
            ObjectList options = new ObjectList((byte) 1);
            QuoteTable chain = tabs.currentPage().getTable();
            options.add(chain.getEditorComponent());
            options.add(chain);            
            cachedSelection = options.getView();
        }
        return cachedSelection;
    }    

    public void applyFilter(TextLayer modes) {
        // Hands the display mode to the tab container.
        tabs.setDisplayMode(modes);        
    }
   

    public void notifyPrices( TimeBasis mode) {
        try {
          // Pushes the time basis to the model of every page; any exception is printed to the
          // standard error stream rather than sent to ErrorReporter.
          ObjectList pages=getAllRows(); 
          for(int i = 0; i<pages.size();i++){
            QuoteTableModel qtm=(QuoteTableModel)pages.get(i);
            qtm.setPriceSource(mode);          
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   
    public void changeFontRange(int quoteSize, int titleSize, Font baseFont) {
        // snap previous/current settings
        FontSettings quoteInfoBefore = quoteSettings.getQuoteSizes();
        // Nothing changes unless the new settings differ from the current ones; the title offset
        // is passed as a difference, so quote 12 and title 14 give 2.
        if (!FontUtils.isFontModifiedBy(quoteInfoBefore, tableFont, baseFont, titleSize - quoteSize)) {
            return;
        }
        
        // replace font sizes by new values
        try {           
            // Sizes are stored and every page refreshed under tabLock, as the other font-size
            // changes are.
            synchronized (tabLock) {
                quoteSettings.setQuoteAndTitleFontSizes(quoteSize, titleSize);                
                tabs.refreshPages();
            }            
            // notify listeners about change
            tableFont = FontUtils.createFont(
                FontFamily.fromName(quoteInfoBefore.getFamily()), 
                quoteInfoBefore.isBold(), 
                quoteInfoBefore.getSize());
            // The table font was rebuilt from the family, bold flag and size of the quote font
            // settings read at the start; its plain variant goes to the tab labels, and any error
            // is reported rather than thrown.
            Font groupFont = FontFactory.deriveFontByStyle(tableFont, FontStyle.STYLE_PLAIN);
            applyFont(tableFont);
            tabs.setTabFont(groupFont);
            
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update font");
        }
    }   

    final void applyFont(Font font) {    
        // Off the event thread, the same call is re-posted through a DrawerListener and this one
        // returns, so components are only touched on the event thread.
        if (!SwingUtils.isOnEventThread()) {            
            SwingUtils.invokeLater(new DrawerListener(this, font));
            return;
        }
        
        // Tabs and their labels get the plain variant of the given font; menus always use the
        // default plain font.
        Font grid = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
        Font base = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);        
        tabs.setFont(grid);
        tabs.setTabFont(grid);
        
        // The status bar uses the given font only when the properties ask for the frame font;
        // otherwise the default plain font.
        boolean applyFrameSettings = quoteSettings.isUseFrameFontForStatusBar();
        bottomBar.applyFont(applyFrameSettings ? font : base);
        tabs.setMenuFont(base);
        // notify side panel about font change
        sidePanel.setFont(font);        
    }

    @Override
    public Font getFont() {  
        // tableFont is null while the JPanel constructor runs, because field initializers run
        // after super(); any getFont call made then gets the inherited font.
        if (tableFont != null) {
            return tableFont;
        } else {
            return super.getFont();
        }
    }

    public void resetCurrentRows() {        
        // Copies the current page's selection to the clipboard.
        tabs.currentPage().copySelectionToClipboard();        
    }

    public UdsBuilder getSidePanel(){
        return sidePanel;
    }

    @Override
    public void modeChanged(boolean active) {
       // Called on price mode changes while registered; only the current page's model is
       // refreshed, and errors are reported instead of thrown.
       if(tabs!=null){
            try {
                QuoteMonitorPanel qmp = tabs.currentPage();
                if (qmp != null) {
                    QuoteTableModel qtm = qmp.getQuoteModel();
                    qtm.refreshView();
                }
            } catch (Throwable th) {
                ErrorReporter.report(th, this.getClass(), "QM - Update prices representation");
            }
       }
    }

    public FrameLifecycleListener getPriceListener() {
        return this.priceListener;
    }

    ToggleState getCache() {
        return this.cache;
    }
     
   

    // The group source the monitor frame attaches for its linked-group changes. Nothing in this build sets it.
    private CVS.M.linked.GroupChangeSource monitor;

    public CVS.M.linked.GroupChangeSource getMonitor() {
        return this.monitor;
    }

}
