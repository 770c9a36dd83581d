/*
 * Workspace content pane that shows a trade table below a contract entry field, with filtering,
 * column and font settings, theme handling and clipboard copy. beforeLayout builds the settings,
 * model, table, header and listeners that createContentPanel later lays out, so it must run first.
 * Stored state goes through the settingsStore field: loadFile creates it, getState reads from it
 * and onHide2 drops it, and several restore and theme methods return early while it is null.
 * Typing in the entry field reaches the model through FilterListener, whose refresh path loads the
 * current matches with a LoadDataTask.
 */
package CVS.blotter;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.model.NamedValue;
import CVS.ComponentsV2.model.TableSettings;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import app.filter.dialog.FilterTableHeader;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry6.OrderEntryPanel;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.contract.TimeBasis;
import CVS.xml.XmlNode;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class TabularTradeBlotterPanel extends AbstractContentPane implements FilterHeaderVersionListener
{
	private FilterTableHeader tableHeader;
	private ClipboardActionListener clipboardListener;
	private FilterListener filterListener;
	/**
	 * Null until loadFile runs, and set back to null by onHide2; getState returns null while it is
	 * unset.
	 */
	private SettingsStore settingsStore;
	private TradeTable table;
	
    /**
     * Package-private so that FilterListener and LoadDataTask can reach the model directly.
     */
    TradeBlotterModel tableModel;
    /**
     * Live display settings that the model and table share. After each change the sort menu is
     * rebuilt so that it matches them.
     */
    private BlotterSettings2 settings6;
	private JPanel mainPanel;
    /**
     * Package-private because FilterListener reads the typed contract name from it.
     */
    OrderEntryPanel filterField ;
	private ColumnSettings columnConfig;
	/**
	 * Popup menu that delivers events to clipboardListener, which is attached in beforeLayout and
	 * detached in destroy.
	 */
	private TablePopupMenu eventRouter;
	private TitledBorder3 titleBorder;

    public TabularTradeBlotterPanel(ResourceDescriptor element, CVS.workspace.SettingsStore host) {
        super(element,host);
	}

	@Override
	protected void beforeLayout()
	{
  		// settings6 must exist before the model and table, because both constructors receive it.
  		settings6 = new BlotterSettings2();
		columnConfig = new ColumnSettings();
		tableModel =new TradeBlotterModel(settings6);
		table = new TradeTable(tableModel,settings6);
		
		// Registers a false override in the sort model for each of these eight column names before
		// the sort menu is built below.
		table.getSortModel().putOverride("Description", Boolean.valueOf(false));
        table.getSortModel().putOverride("Icon", Boolean.valueOf(false));
        table.getSortModel().putOverride("Net Change", Boolean.valueOf(false));
        table.getSortModel().putOverride("Net Change Perc", Boolean.valueOf(false));
        table.getSortModel().putOverride("Size", Boolean.valueOf(false));
        table.getSortModel().putOverride("Symbol", Boolean.valueOf(false));
        table.getSortModel().putOverride("Timestamp", Boolean.valueOf(false));
        table.getSortModel().putOverride("Last Trade", Boolean.valueOf(false));
		
		// Installs the filtering header; the table and model must already exist because buildMenus
		// uses both.
		buildMenus();
		table.buildSortMenu();
		
		filterListener = new FilterListener(this);
        filterField = new OrderEntryPanel(null, this);
        filterField.addDataListener(filterListener);

		eventRouter = new TablePopupMenu(table);
		clipboardListener = new ClipboardActionListener(this);
		eventRouter.addListener(clipboardListener);
	}

    @Override
	public void destroy()
	{
		// When canClose reports true, the method returns at once and skips both the releases and
		// super.destroy.
		if (canClose())
		{
			return;
		}
		// All releases share one try block, so the first step that throws skips the rest. The
		// error is reported and super.destroy still runs.
		try
		{
      		tableModel.release();
			filterField.removeDataListener(filterListener);
			filterField.destroy();
			columnConfig.release();
			eventRouter.removeListener(clipboardListener);
			eventRouter.release();
			clipboardListener = null;
            tableHeader.clear();
        	// Unregistering stops filterTableHeaderVersionChanged from being called on this pane
        	// again.
        	FilterHeaderSettings.getInstance().removeFilterListener(this);

		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass());
		}
		super.destroy();
	}	

    @Override
	protected JComponent createContentPanel()
	{
		// Layout: the contract entry panel sits NORTH and the scrolled table fills CENTER.
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
        StyledScrollPane scrollPane = new StyledScrollPane(table);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        
		ComponentPanel panel = new ComponentPanel();
		
		panel.setLayout(new BorderLayout());
		panel.add(filterField,BorderLayout.CENTER);
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The entry field starts at the default plain font size; setFontSize later resizes it
		// together with the border title.
		filterField.setFontSize(font.getSize());
	
		titleBorder = new TitledBorder3(Messages.getMessage("General", "Contract"));
		titleBorder.setTitleFont(font);
		panel.setBorder(titleBorder);
		
		mainPanel.add(panel,BorderLayout.NORTH);
        mainPanel.add(scrollPane,BorderLayout.CENTER);

		return mainPanel;
	}

    @Override
	protected void setupContent()
	{
		// Without a settings store getState gives null, and nothing is restored.
		BlotterSettings ws6 = getState();
		if(ws6 == null) {
			return;
		}

		// Display settings load first, because applyColumns below reads their "Font Size"
		// property.
		settings6.load(ws6.getContentNode());
		filterField.restoreDescriptor(ws6.getDescriptorNode());

		loadColumns(columnConfig.getColumns(), ws6.getSettingsNode());
		applyColumns(columnConfig);

        XmlNode extraNode = ws6.getExtraNode();
        // The extra node is optional. Without it the saved filter, refresh, sort-menu rebuild and
        // store release are all skipped.
        if (extraNode == null)
        	return;
        
		tableModel.getSelectedContract().getFilterSettings().load(extraNode);
		tableModel.getSelectedContract().getFilterModel().apply();

		// The filter name sits at extra/filter/name; when any level is missing, no contract filter
		// is set.
		XmlNode filterNode = extraNode.getChild("filter");
		if (null != filterNode)
		{
			XmlNode nameNode = filterNode.getChild("name");
			if (null != nameNode)
			{
				String filterName = nameNode.getValue();
				if (filterName != null)
				{
					tableModel.getSelectedContract().setContractFilter(filterName);
				}
			}
		}

		refresh();
		table.buildSortMenu();
		// Drops the store once restore is done, so getState returns null until loadFile runs
		// again.
		onHide2();
 	}

    @Override
	protected void loadContent()
	{
		try
		{
			// Errors are reported, not thrown, so a missing or unreadable default file leaves the
			// pane without a store.
			this.loadFile("Tabular_tarde_blotter_default.xml");
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e,getClass(),"load settings from default file");
		}
	}

    @Override
	protected void saveContent()
	{
		try
		{
			// Creates a new store for the pane's own settings file; failures are reported together
			// with that file name.
			this.loadFile(getSettings().getFileName());
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e,getClass(),"load settings from: " + getSettings().getFileName());
		}
	}

	public void applySettings(BlotterSettings2 settings6)
	{
		// Copies only the property container into the live settings, then rebuilds the sort menu
		// so that it matches.
		this.settings6.getSettings().copyFrom(settings6.getSettings());
		table.buildSortMenu();
	}

    @Override
	protected void updateContent()   //saves the settings
	{
		// Bundles the display settings, the entry field descriptor and the column settings, then
		// writes them to the pane's settings file.
		BlotterSettings blotter6 = new BlotterSettings(settings6.toElement(),filterField.getDescriptor(),columnConfig.saveSettings());
		BlotterSettings.saveToFile(blotter6,getSettings().getFileName());
	}

    @Override
	protected void refreshContent()
	{
		// Writes the stored state back to the pane's file; nothing is written when there is no
		// store.
		BlotterSettings p = getState();
		if(p!=null)
			BlotterSettings.saveToFile(p,getSettings().getFileName());
	}

	public void applyColumns(ColumnSettings cSettings)
	{
		// updateColumns passes columnConfig itself here, so this copy can be a self-copy.
		this.columnConfig.copyFrom(cSettings);
		table.setColumns(this.columnConfig.getColumns());
		// The "Font Size" property must hold an Integer, or the cast throws ClassCastException.
		setFontSize(((Integer)settings6.getSettings().getProperty("Font Size").getValue()).intValue());
		table.buildSortMenu();
	}
	
    @Override
	protected void performAction(String actCommand)
	{
		
        BlotterPropertiesDialog propDlg;

        // The Preferences change becomes one undo step: the before snapshot is taken before the
        // settings are copied, and the after snapshot once the font is applied.
        if (actCommand.equals("Preferences")) {
            propDlg = new BlotterPropertiesDialog(settings6, columnConfig);
            HashMap<String, Object> vars = new HashMap<String, Object>(1);
            vars.put("frame", this.getFrameReference().getTitle());
            propDlg.setTitle(Messages.getMessage("Properties", "id_frame_properties", vars));
            propDlg.showDialog(this, true);
            if (propDlg.isApplied()) {
                StringKeyUndoAction before = new StringKeyUndoAction(getFrameName());
                settings6.copyFrom(propDlg.copySettings());
                updateColumns(propDlg.getOriginalSettings());
                table.buildSortMenu();
                table.repaint();
                mainPanel.updateUI();
       			setFontSize(((Integer)settings6.getSettings().getProperty("Font Size").getValue()).intValue());
                StringKeyUndoAction after = new StringKeyUndoAction(getFrameName());
                UndoManager.ensureInstance().addUndoable(before,after);
                propDlg.destroy();
            }
            propDlg.destroy();
        } else if (actCommand.equals("Increase Selection")) {
        	FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(),false);
        	onPrepare();
        	FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(),true);
        	UndoManager.ensureInstance().addUndoable(before,after);
        } else if (actCommand.equals("Decrease Font")) {
        	FrameVisibilityTask before = new FrameVisibilityTask(getFrameName(),true);
        	onUpdate();
        	FrameVisibilityTask after = new FrameVisibilityTask(getFrameName(),false);
        	UndoManager.ensureInstance().addUndoable(before,after);
        } else if (actCommand.equals("Copy to clipboard"))
		{
        	// Same copy path as the popup-menu action that ClipboardActionListener handles.
        	onShow2();
		}
		else if(actCommand.equals("Print"))
		{

		}
		else if(actCommand.equals("Publish"))
		{
			dispatchFrameEvent();
		}

		
		// Runs for every command, including the ones handled above.
		super.performAction(actCommand);
	}

	protected void refresh()
	{
		// Takes the contracts the entry field matches right now and loads them into the table
		// model through a LoadDataTask.
		ObjectListView contracts = filterField.getMatches();
		
		LoadDataTask loadData = new LoadDataTask(this,contracts);

		loadData.start();
	}

    @Override
    protected void onActiveEvent(ModuleConfig p) {
		// Theme events are ignored while no settings store exists.
		if(getState()==null)
		{
			return;
		}

		// The cast throws ClassCastException for any ModuleConfig that is not a TradeBlotterTheme.
		TradeBlotterTheme colors = (TradeBlotterTheme)p;
		tableModel.getParentManager().applyFrom(colors);
		this.table.buildSortMenu();
    }

    @Override
    protected void onInactiveEvent(ModuleConfig p) {
		TradeBlotterTheme m6 = (TradeBlotterTheme)p;

		// The theme is applied to the stored settings, not the live ones. A temporary
		// BlotterSettings2 is loaded from the stored content node, given the theme, written back
		// into that node and saved.
		BlotterSettings s = getState();
		if(s == null)
		{
			return;
		}
		BlotterSettings2 set = new BlotterSettings2();

		if(s.getContentNode()!=null)
		{
			set.load(s.getContentNode());
		}

		set.applyFrom(m6);
		s.setContentNode(set.toElement());
		storeSettings(s);
		set.clear();
    }

	@Override
	public ModuleConfig createContentFor(String name)
	{
		// The new theme starts from a copy of the live display settings.
		TradeBlotterTheme m2 = new TradeBlotterTheme(name);
		this.settings6.copyTo(m2);
		return m2;
	}

	private void loadFile(String file)
	{
		// Drops any existing store first, so only one store is live.
		onHide2();

		settingsStore = new SettingsStore(file);
	}

	private BlotterSettings getState()
	{
		if(settingsStore == null)
			return null;

		// Each call loads again from the store's file path.
		return settingsStore.load();
	}

	private void storeSettings(BlotterSettings value)
	{
		if(settingsStore!=null)
			settingsStore.save(value);
	}

	private void onHide2()
	{
		if(settingsStore!=null)
			settingsStore.clear();

		settingsStore = null;
	}

    @Override
    public void onVisibilityChanged(final boolean visible) {
        // isDirty returns this same flag, so it follows the last reported visibility.
        table.setUpdating(visible);
    }

    @Override
    public boolean isDirty() {
        return table.isUpdating();
    }

    protected void updateColumns(ColumnSettings cSettings) {
		// Stores the given columns, then applyColumns applies them, resets the font size and
		// rebuilds the sort menu.
		this.columnConfig.copyFrom(cSettings);
		applyColumns(this.columnConfig);
	}

	public void updateActionIcon(String descriptor)
	{
		filterField.restoreFromXml(descriptor);
	}
	
	@Override
	public void onContractEvent(TimeBasis time)
	{
		// The table is null until beforeLayout runs, so early contract events are ignored.
		if(this.table!=null)
			this.table.updateRows(time);
	}

	@Override
	public void applyMenuFont(int min, int max, Font font)
	{
		super.applyMenuFont(min, max, font);
		Property foo = settings6.getSettings().getProperty("Font Size");
		int current = ((Integer)foo.getValue()).intValue();
	
		// The new size is the current size plus (max - min), then clamped: with current 12, min 2
		// and max 5, size is 15 before clampFontSize.
		int size = current + (max - min);
		int delta = FontFactory.clampFontSize(size);
		foo.setValue(Integer.valueOf(delta));
		setFontSize(delta);
		table.buildSortMenu();
		// Resets the popup menu items to the default plain font.
		onRefresh2();	
		eventRouter.updateFonts();
	}
	
	private void setFontSize(int size)
	{
		// Resizes only the entry field and the border title; the table itself is not touched here.
		filterField.setFontSize(size);
		TitledBorder3 border = titleBorder;
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Font font =  FontFactory.deriveFontBySize(f,size);
		border.setTitleFont(font);	
	}
	
	private void loadColumns(TableSettings settings,XmlNode ws6)
	{
		// With no settings node the column settings stay as they are.
		if(ws6==null)
			return;
		
		Vector<NamedValue> list = new Vector<NamedValue>();
		// Expects a "table_settings" child with a "columns" child under the settings node.
		XmlNode table6 = ws6.getChild("table_settings").getChild("columns");
		if(table6!=null)
		{
			Vector<?> children = table6.getChildren();
			// The child's index becomes its column order: a child with id "Symbol" and width "80"
			// at index 0 gives NamedValue("Symbol", 80, 0).
			for(int i=0;i<children.size();i++)
			{
				XmlNode n = (XmlNode)children.elementAt(i);
				if(n!=null)
				{
					String id = n.getAttribute("id");
					String width = n.getAttribute("width");
						
					// A missing or non-numeric width attribute makes Integer.parseInt throw
					// NumberFormatException.
					NamedValue val = new NamedValue(id,Integer.parseInt(width),i);
					list.addElement(val);
				}
			}
			// Column infos are replaced only when a columns node exists.
			settings.setColumnInfos(list);
		}
	}

    public boolean hasFilter() {
		final String contractField = filterField.getContractField()
                .getText();

        // True only when text was entered and nothing matched: "ABC" with zero matches gives true,
        // and empty text gives false whatever the matches.
        return !contractField.equals("") && filterField.getMatches().size() == 0;
	}

    public void onShow2() {
        // The copier gets the model, the selected row and column indices and a view of the
        // selected rows. The copier is released first, then the row list.
        ObjectList rows = tableModel.getRowsFor(table.getSelectedRows());
		ClipboardCopier copier = new ClipboardCopier(tableModel, table.getSelectedRows(), table.getSelectedColumns(), rows.getView());
		
		copier.copyToClipboard();
		copier.release();
		rows.release();
	}

	@Override
	public XmlNode createPublishData()
	{
		// Same bundle as updateContent, but returned as XML rather than written to a file.
		BlotterSettings settings = new BlotterSettings(settings6.toElement(),filterField.getDescriptor(),columnConfig.saveSettings());
		return BlotterSettings.toXml(settings);
	}
	
	@Override
	public void onActiveEvent(XmlNode node)
	{
		try
		{
			// Creates a store for the pane's file when none exists, so that the incoming settings
			// can be stored. A null parse result is ignored.
			if(settingsStore == null)
			{
				loadFile(getSettings().getFileName());
			}
			
			BlotterSettings settings = BlotterSettings.fromXml(node);
			if(settings!=null)
			{
				storeSettings(settings);	
			}
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e,getClass(),"Load settings from XML");
		}
	}

	@Override
	protected XmlNode createSubject()
	{
		// Undo state is the model's parent-manager settings. onInactiveEvent loads into it, then copies
		// into settings6.
		BlotterSettings2 settings = tableModel.getParentManager();
		return settings.toElement();
	}

	@Override
	protected void onInactiveEvent(XmlNode root)
	{
		  // Loads the undo state into the model's parent-manager settings, copies it into the live
		  // settings, then rebuilds and repaints.
		  BlotterSettings2 settings = tableModel.getParentManager();
		  settings.load(root);
		  settings6.copyFrom(settings);
		  table.buildSortMenu();
		  table.repaint();
		  mainPanel.updateUI();
	}
	
    @Override
    protected void onPrepare()
    {
		Property font = settings6.getSettings().getProperty("Font Size");
		int m = ((Integer)font.getValue()).intValue();
		// Capped at 36. From a stored 12, the method stores 13, gives the entry field 14 and the
		// border title 15; at 36 the stored value stays the same.
		if(m<36)
		{
			m++;
			font.setValue(Integer.valueOf(m));
		}
		
		table.buildSortMenu();
        table.repaint();
        mainPanel.updateUI();
		filterField.setFontSize(++m);
		TitledBorder3 border = titleBorder;
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		m++;
		Font font6 =  FontFactory.deriveFontBySize(f,m);
		border.setTitleFont(font6);
    				
    }
    
    @Override
    protected void onUpdate()
    {
		Property font = settings6.getSettings().getProperty("Font Size");
		int m = ((Integer)font.getValue()).intValue();
		// Floor of 9. From a stored 12, the method stores 11, gives the entry field 10 and the
		// border title 9; at 9 the field gets 8 and the title 7.
		if(m>9)
		{
			m--;
			font.setValue(Integer.valueOf(m));
		}
		
		table.buildSortMenu();
        table.repaint();
        mainPanel.updateUI();		
		filterField.setFontSize(--m);
		TitledBorder3 border = titleBorder;
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		m--;
		Font font6 =  FontFactory.deriveFontBySize(f,m);
		border.setTitleFont(font6);
    }

    private void onRefresh2()
    {
    	// Returns when there is no popup menu or no default font. Only JMenuItem children get the
    	// font.
    	JPopupMenu menu = getPopupMenu();
    	Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    	if(menu == null)
    		return;
    	
    	if(font == null)
    		return;
    	
    	for(int i=0;i<menu.getComponentCount();i++)
    	{
    		Component comp = menu.getComponent(i);
    		if(comp instanceof JMenuItem)
    			comp.setFont(font);
    	}
    }

	@Override
	public void initSize(int command)
	{
		try
		{
			// Edits the cached default-file settings, not this pane. The local settings6 hides the
			// field, so the live settings are left untouched.
			XmlNode response = ServiceLocator.getInstance().getCachedResponse("Tabular_tarde_blotter_default.xml");
			if(response == null)
				return;
			
			BlotterSettings settings = BlotterSettings.fromXml(response);
			BlotterSettings2 settings6 = new BlotterSettings2();
			settings6.load(settings.getContentNode());
			
			PropertyContainer container = settings6.getSettings();
			Property fontProp = container.getProperty("Font Size");
			int font = ((Integer)fontProp.getValue()).intValue();
			// Clamped to 9..36: a font of 12 with command 30 gives 36, and with command -5 gives
			// 9.
			int m = Math.max(Math.min(font + command,36),9);
			fontProp.setValue(Integer.valueOf(m));
			container.setProperty("Font Size",fontProp);
			settings6.setSettings(container);
			settings.setContentNode(settings6.toElement());
			BlotterSettings.save(settings);		
			
		}
		catch (Throwable error)
		{
			ErrorReporter.report(error,getClass(),"Tabular Trade Blotter content pane - save new default font size");
		}
	}

    /**
     * Installs the filtering table header and re-attaches the table to its scroll pane.
     */
    private void buildMenus()
	{
    	// On a rebuild the previous header is cleared before the new one is installed.
    	if(this.tableHeader!=null) {
            this.tableHeader.clear();
    	}
    	
    	this.tableHeader = FilterHeaderSettings.getInstance().installTableHeader(table, tableModel.getSettings(), this);
        table.setTableHeader(tableHeader);
        tableHeader.setFont(table.getFont());
        
        
        // During the first call from beforeLayout the table has no scroll pane yet, so the
        // reattach step is skipped.
        Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
        if(container!=null) {
			container.remove(table);
			((JScrollPane)container).setViewportView(table);
			container.revalidate();
		}
    	
	}
     
    @Override
    public void filterTableHeaderVersionChanged() {
        // When called off the event thread, the method re-posts itself with invokeLater, so
        // buildMenus always runs on the event thread.
        if (SwingUtils.isOnEventThread()) {
        	buildMenus();
        } else {
        	SwingUtils.invokeLater(TabularTradeBlotterPanel.this::filterTableHeaderVersionChanged);
        }
    }
   
}
