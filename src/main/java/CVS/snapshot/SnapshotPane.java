/*
 * Hosts a grid of per-contract quote tables and keeps them in step with one shared
 * SnapshotSettings object. The grid and the settings are created in beforeLayout, so every other
 * method assumes they exist and must run after it and before destroy clears them. Workspace
 * callbacks route persistence, theme and publish events through the settings and then fan out to
 * each row panel. Toolbar commands arrive through performAction, and popup menu commands come back
 * through ChartMenuListener into handleMenuCommand. Font and preference changes register undo and
 * redo pairs with the undo manager.
 */
package CVS.snapshot;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contractdetails.dialog.ContractDetailsDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

/**
 * Frame to display a table of quotes.
 */
public class SnapshotPane extends AbstractContentPane {

    /**
     * The row container; getRows() yields SnapshotPanel2 panels, and its row list is checked for
     * null only in beforeLayout while every other loop assumes it exists.
     */
    SnapshotPanel grid;

    /**
     * Changes are copied into this object with copyFrom instead of replacing it, and buildMenus
     * hands this same object to each row's table model.
     */
    SnapshotSettings settings5;

    /** The popup menu with chart and contract actions, built on first use. */
    private JPopupMenu popupMenu2;

    /** If true, the quotes are applied to the grid when the content is set up. */
    private boolean autoSave = true;


    public SnapshotPane(ResourceDescriptor descriptor, SettingsStore settings) {
        super(descriptor, settings);
    }



    @Override
    public void destroy() {
        // Returns without tearing anything down when canClose() reports true; otherwise the grid
        // is destroyed and the settings are applied before the superclass cleanup.
        if (canClose()) return;

        // Errors during teardown are reported but do not stop super.destroy() from running.
        try {
            if (grid != null) {
                grid.destroy();
                grid = null;
            }
            if (settings5 != null) {
                settings5.apply();
                settings5 = null;
            }
        } catch (Throwable e1) {
            ErrorReporter.report(e1, getClass());
        }

        super.destroy();
    }

    @Override
    protected void beforeLayout() {
		super.beforeLayout();
		
		// The settings are keyed by the workspace settings file name, and the grid is built from
		// them before the default size is worked out.
		settings5 = new SnapshotSettings(getSettings().getFileName());
        grid = new SnapshotPanel(this, settings5);

        int h = 400;

        // A null row list falls back to the full 400 by 700 default.
        if(grid.getRows() == null){
        	setDefaultHeight(h);
            setDefaultWidth(700);
            
            return;
        }

        // Height grows by 90 pixels per row up to 400: 3 rows give 270, 5 rows give 450 and are
        // capped at 400, and 0 rows give 0.
        h = (grid.getRows().size()*90) < 400 ? grid.getRows().size()*90 : 400;
        setDefaultHeight(h);
        setDefaultWidth(700);
	}

    /**
     * Builds the popup menu on the first call, then returns the same instance.
     */
    public JPopupMenu getPopupMenu2() {
        initToolBar();
        return popupMenu2;
    }

    @Override
    protected JComponent createContentPanel() {
        return grid;
    }

    /**
     * Returns the grid.
     * 
     * @return the grid.
     */
    public SnapshotPanel findToolBar() {
        return grid;
    }


    @Override
	public byte getTraversalMode() {
		return 0;
	}

    @Override
    public byte getFocusMode() {
        return 1;
    }

    @Override
    protected void showPopup(Component component, int i, int i1) {
        super.showPopup(component, i, i1);
    }


    @Override
    protected void performAction(String actionCommand) {

        // Maps toolbar command strings to handlers; any command not listed goes to the superclass.
        switch (actionCommand) {

            case "Preferences":

                refresh();
                break;

            case "Increase Font":

                onShow2();
                break;

            case "Decrease Font":

                onHide2();
                break;

            case "Refresh":

            	updateActionIcon("Real-time");
                break;

            case "Refresh delayed":

            	updateActionIcon("Delayed");
                break;

            case "Copy to clipboard":

                onRefresh2();
                break;

            case "Publish":

                dispatchFrameEvent();
                break;

            default:
                super.performAction(actionCommand);
        }
    }



    private void refresh() {

        // The preview model is used here only to supply a price source to the preferences panel.
        final PreviewTableModel b1 = new PreviewTableModel();

        final QuotesPreferencesPanel w1 = new QuotesPreferencesPanel(settings5, b1.getPriceSource(), this);

        // The frame title is passed under the key frame so that the localized dialog title can
        // include it.
        final HashMap map = new HashMap(1);

        map.put("frame", getTitle2());
        w1.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
        w1.showAtComponent(CVSApplication.getInstance().getLoginFrame(), true);

        // Nothing changes unless the dialog was applied; the panel is destroyed either way.
        if (w1.isApplied()) {

            // One undo action is made before the settings are copied and the menus rebuilt, the
            // other after, and the two go to the undo manager as an undo and redo pair.
            final StringKeyUndoAction a1 = new StringKeyUndoAction(getFrameName());

            settings5.copyFrom(w1.collectSettings());
            buildMenus();

            final StringKeyUndoAction a2 = new StringKeyUndoAction(getFrameName());

            UndoManager.ensureInstance().addUndoable(a1, a2);
        }
        w1.destroy();
    }

    
    /**
     * Enlarges the font by one step through onPrepare, registering visibility tasks with flags
     * false and true as the undo and redo pair.
     */
    private void onShow2() {

        // allow undo
        FrameVisibilityTask visibilityTask = new FrameVisibilityTask(getFrameName(), false);

        onPrepare();

        // allow redo
        FrameVisibilityTask task = new FrameVisibilityTask(getFrameName(), true);

        UndoManager.ensureInstance().addUndoable(visibilityTask, task);
    }

    /**
     * Shrinks the font by one step through onUpdate, with the flags of the undo and redo tasks the
     * reverse of onShow2.
     */
    private void onHide2() {

        // allow undo
        FrameVisibilityTask visibilityTask = new FrameVisibilityTask(getFrameName(), true);

        onUpdate();

        // allow redo
        FrameVisibilityTask task = new FrameVisibilityTask(getFrameName(), false);

        UndoManager.ensureInstance().addUndoable(visibilityTask, task);
    }



    /**
     * Starts a BidChaseContingency over all rows with the status chosen by the two Refresh
     * commands, Real-time or Delayed.
     */
    private void updateActionIcon(String status) {

        final ObjectList rows = grid.getRows();

        BidChaseContingency b1 = new BidChaseContingency(this, rows, status);
        b1.start();
    }


    /**
     * Copies each row whose contract field has text to the clipboard, one formatted block per row
     * plus a newline; rows with an empty contract field are skipped.
     */
    private void onRefresh2() {

        final ObjectList rows = grid.getRows();
        final StringBuilder buffer = new StringBuilder();

        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) rows) {

            SnapshotTableModel model = (SnapshotTableModel) panel.getTable().getModel();
            
            if (!panel.getContractField().getText().equals("")) {
            	buffer.append(formatTable(model,panel.getContractField().getText())).append("\n");
            }
        }

        ClipboardHelper.setString(buffer.toString());
    }
    
    /**
     * Builds a tab-separated block from the first two rows of the model: a header line of column
     * names, then row 0 prefixed by text, then row 1 prefixed by an empty cell. The model needs at
     * least two rows and a non-null value in cell 0,0.
     */
    public String formatTable(TableModel model,String text) {
    	
        int numRows = 2;
        int numCols = model.getColumnCount();
        
        StringBuilder buffer = new StringBuilder();
        
        // The leading tab leaves the first header cell blank above the label column; if cell 0,0
        // is empty, only this tab is returned.
        buffer.append("\t");

        if (!model.getValueAt(0,0).toString().equals("")) {
        	
	        for (int i = 0; i < numCols; i++) {
	        	
	        	buffer.append(model.getColumnName(i)).append("\t");  
	        }
	        buffer.append("\n");
	        
	        // With columns Bid and Ask and text ABC, the lines come out as tab Bid tab Ask tab,
	        // then ABC tab b0 tab a0 tab, then tab b1 tab a1 tab.
	        for (int i = 0; i < numRows; i++) {
	        	
	        	if (i == 1) {
	        		buffer.append("\t");
		        }
	        	
	        	if (i == 0) {
	        		buffer.append(text).append("\t");
		        }
	        	
		        for (int j = 0; j < numCols; j++) {
		        	
		        	buffer.append(model.getValueAt(i, j)).append("\t");  
		        }
		        buffer.append("\n"); 
	        } 
        }
        return buffer.toString();
    }

    /**
     * Pushes the shared settings into every row's table model, rebuilds its sort menu and
     * reapplies its font, so each row repaints after a settings or font change.
     */
    private void buildMenus() {
      	for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
            final PriceRendererTable table = panel.getTable();

            final SnapshotTableModel b2 = (SnapshotTableModel) table.getModel();

            b2.setSnapshot(settings5);

            table.buildSortMenu();

            panel.updateFont(table.getFont());
            panel.updateUI();
            
        }
    }

    
    /**
     * Finds the row whose contract is this exact object, compared by identity rather than equals;
     * returns null if no row matches.
     */
    private SnapshotPanel2 findTable(Contract g) {
        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
            if (panel.getContractField().getContract() == g) return panel;
        }
        return null;
    }



    @Override
    public void loadContent() {
        // The settings are reset to defaults before the rows, so each row resets its columns after
        // the defaults are in place.
        settings5.loadDefaults();

        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
            panel.resetColumns();
        }
    }


    @Override
    protected void saveContent() {
        // Reloads the settings from the file the settings name, then reloads each row's default
        // columns.
        settings5.loadSettingsFile(settings5.getName());

        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
            panel.reloadDefaultColumns();
        }
    }

    @Override
    protected void setupContent() {

        // Quotes are applied only while autoSave is set (see setAutoSave); the column refresh is
        // queued as a RefreshSettingsTask rather than run inline, and each row then reloads its
        // quote.
        if (autoSave) {

            grid.applyQuotes(settings5);

            autoSave = true;
        }
        ThreadSupport.invokeLater(new RefreshSettingsTask(this));

        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
        	
            panel.reloadQuote();
        }
    }


    @Override
    protected void updateContent() {

        // Row names are copied into the settings before the file is saved, so the saved file
        // carries the current rows; the columns are reset afterwards.
        grid.copyRowNames(settings5);
        settings5.saveSettingsFile(settings5.getName());

        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
            panel.resetColumns();
        }
    }

    @Override
    protected void refreshContent() {
        settings5.saveSettingsFile(settings5.getName());
    }


    /**
     * Handles popup menu commands for the row at SnapshotPanel's static selected index; when that
     * row holds no contract, the command is ignored.
     */
    final void handleMenuCommand(String menuCommand) {
		final int i = SnapshotPanel.getSelectedIndex();
		final Contract g = grid.getRow(i).getContractField().getContract();
		if (g == null) {
			return;
		}
		final ModuleTrigger k = ModuleTrigger.getInstance();
		// Contract details opens a dialog and destroys it once showPopupTitled returns; any other
		// command goes to the module trigger only if it is triggerable, otherwise it is dropped.
		if (menuCommand.equals("Contract details")) {
			final ContractDetailsDialog dialog = new ContractDetailsDialog(g);
			dialog.showPopupTitled(this, g.getName(), true);
			dialog.destroy();
		} else if (k.isTriggerable(menuCommand)) {
			k.triggerWithData(menuCommand, g);
		}
	}


    /**
     * Applies a theme to every row; the config must be a SnapshotTheme or the cast fails.
     */
    @Override
    protected void onActiveEvent(ModuleConfig e1) {

        for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
            panel.applyTableConfig((SnapshotTheme) e1);
        }
    }

    /**
     * Loads the theme's colors into the settings only; the rows are not touched here.
     */
    @Override
    protected void onInactiveEvent(ModuleConfig e1) {
        settings5.loadColorScheme((SnapshotTheme) e1);
    }


    /**
     * Creates a theme with the given name that holds the current color scheme from the settings.
     */
    @Override
    public ModuleConfig createContentFor(String name) {
        final SnapshotTheme n = new SnapshotTheme(name);
        settings5.saveColorScheme(n);
        return n;
    }

    /**
     * Copies m into the shared settings, then refreshes the grid's columns from m itself.
     */
    public void setSettings(SnapshotSettings m) {
        settings5.copyFrom(m);

        grid.refreshColumns(m);
    }


    /**
     * Passes the new price format to each row's model; each row has its own try, so a failing row
     * is reported and the remaining rows still update.
     */
    @Override
    public void onContractEvent(TimeBasis p) {
        try {
            for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {
                try {
                    SnapshotTableModel tableModel = (SnapshotTableModel) panel.getTable().getModel();
                    tableModel.setPriceFormat(p);
                } catch (Exception e1) {
                    ErrorReporter.report(e1, getClass());
                }
            }
        } catch (Exception e1) {

            ErrorReporter.report(e1, getClass());
        }
    }



    @Override
    public XmlNode createPublishData() {
        // Builds the publish XML: row names are first copied into the settings, then the settings
        // node gets one child per row. Returns null if building the settings node fails, or a node
        // holding only the rows added before a failure.
        XmlNode e1 = null;

        try {
            grid.copyRowNames(settings5);
            e1 = settings5.buildSettingsNode(true);

            for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {

                e1.addChild(panel.getSettings());
            }
        } catch (Throwable e2) {
            ErrorReporter.report(e2, getClass(), "Save settings to XML");
        }

        return e1;
    }

    /**
     * Loads the pane settings and then every row from the same node; the first error stops the
     * loop and is reported.
     */
    @Override
    protected void onActiveEvent(XmlNode e1) {

        try {
            settings5.loadSettings(e1);

            for (SnapshotPanel2 panel : (Iterable<SnapshotPanel2>) grid.getRows()) {

                panel.loadSettings(e1);
            }
        } catch (Throwable e2) {

            ErrorReporter.report(e2, getClass(), "Load settings from XML");
        }
    }


    /**
     * Reads the table properties, then rebuilds the menus so the row models pick them up.
     */
    @Override
    protected void onInactiveEvent(XmlNode e1) {
        settings5.readTableProperties(e1, true);
        buildMenus();
    }

    /**
     * Shifts the pane font by to minus from: with a settings font of 12, from 10 and to 12, delta
     * is 2 and the new size is 14 after clamping. The passed font is resized and made plain,
     * stored, then changeFontSize applies the delta against the settings font resized to from, and
     * the grid gets the new size.
     */
    @Override
    public void applyMenuFont(int from, int to, Font font) {
	
        super.applyMenuFont(from, to, font);

        Font f = settings5.getFont();
        
        int delta = to - from;

        int newSize = FontFactory.clampFontSize(f.getSize() + delta);
        
        font = FontFactory.deriveFontBySizeAndStyle(font, newSize, FontStyle.STYLE_PLAIN);
             
        settings5.setFont(font);
        settings5.changeFontSize(delta, FontFactory.deriveFontBySize(settings5.getFont(), from));
        
        grid.setFontSize(newSize);
    }



    public void setAutoSave(boolean b) {
        autoSave = b;
    }


    
    /**
     * Every item below sends its action command through one ChartMenuListener to
     * handleMenuCommand, so each command string must be either Contract details or one the module
     * trigger accepts.
     */
    private void initToolBar() {

        if (popupMenu2 != null) return;

        final ChartMenuListener t1 = new ChartMenuListener(this);

        popupMenu2 = new JPopupMenu();

        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final ModuleTrigger k = ModuleTrigger.getInstance();

        // The intraday submenu is always built but is added to the popup only inside the
        // hasLimit(0) block.
        JMenu menu = new JMenu("Intraday Chart");

        menu.setText(Messages.getMessage("Charts", "Intraday Chart"));

        menu.setFont(font);

        JMenuItem menuItem = k.createMenuItem("1 Minute");
        menuItem.setActionCommand("1 Minute");
        menuItem.addActionListener(t1);

        JMenuItem menuItem1 = k.createMenuItem("5 Minute");
        menuItem1.setActionCommand("5 Minute");
        menuItem1.addActionListener(t1);

        JMenuItem menuItem2 = k.createMenuItem("15 Minute");
        menuItem2.setActionCommand("15 Minute");
        menuItem2.addActionListener(t1);

        JMenuItem menuItem3 = k.createMenuItem("30 Minute");
        menuItem3.setActionCommand("30 Minute");
        menuItem3.addActionListener(t1);

        JMenuItem menuItem4 = k.createMenuItem("60 Minute");
        menuItem4.setActionCommand("60 Minute");
        menuItem4.addActionListener(t1);

        
        menu.add(menuItem);
        menu.add(menuItem1);
        menu.add(menuItem2);
        menu.add(menuItem3);
        menu.add(menuItem4);

        
        Provisioning af1 = Provisioning.getInstance();

        // The daily to tick charts, the optional volume and price change charts and the intraday
        // submenu appear only under this limit, followed by a separator.
        if (af1.hasLimit(0)) {

            JMenuItem mi4 = k.createMenuItem("Daily Chart");
            mi4.setActionCommand("Daily Chart");
            mi4.addActionListener(t1);

            popupMenu2.add(mi4);

            JMenuItem mi5 = k.createMenuItem("Weekly Chart");
            mi5.setActionCommand("Weekly Chart");
            mi5.addActionListener(t1);

            popupMenu2.add(mi5);

            JMenuItem mi6 = k.createMenuItem("Monthly Chart");
            mi6.setActionCommand("Monthly Chart");
            mi6.addActionListener(t1);

            popupMenu2.add(mi6);

            JMenuItem mi6q = k.createMenuItem("Quarterly Chart");
            mi6q.setActionCommand("Quarterly Chart");
            mi6q.addActionListener(t1);

            popupMenu2.add(mi6q);

            JMenuItem mitick = k.createMenuItem("Tick Chart");
            mitick.setActionCommand("Tick Chart");
            mitick.addActionListener(t1);

            popupMenu2.add(mitick);

            if (af1.hasFeature(6917529027641212928L)) {

                JMenuItem mivolume = k.createMenuItem("Volume Chart");
                mivolume.setActionCommand("Volume Chart");
                mivolume.addActionListener(t1);

                popupMenu2.add(mivolume);
            }

            if (af1.hasFeature(6917529027641344000L)) {

                JMenuItem mipricechange = k.createMenuItem("Price Change Chart");
                mipricechange.setActionCommand("Price Change Chart");
                mipricechange.addActionListener(t1);

                popupMenu2.add(mipricechange);
            }

            popupMenu2.add(menu);

            popupMenu2.addSeparator();
        }

        // Options Chain takes precedence; the plain Options item is offered only when that limit
        // is absent and the feature is present.
        if (af1.hasLimit(8)) {

            JMenuItem mi8 = k.createMenuItem("Options Chain");
            mi8.setActionCommand("Options Chain");
            mi8.addActionListener(t1);

            popupMenu2.add(mi8);
        } else if (af1.hasFeature(1152921504606847232L)) {

            JMenuItem mi7 = k.createMenuItem("Options");
            mi7.setActionCommand("Options");
            mi7.addActionListener(t1);

            popupMenu2.add(mi7);
        }

        if (af1.hasLimit(5)) {

            JMenuItem mi2 = k.createMenuItem("Depth Of Market");
            mi2.setActionCommand("Depth Of Market");
            mi2.addActionListener(t1);

            popupMenu2.add(mi2);
        }
        
        if (af1.hasLimit(6)) {

            JMenuItem mi6 = k.createMenuItem("Price Ladder");
            mi6.setActionCommand("Price Ladder");
            mi6.addActionListener(t1);

            popupMenu2.add(mi6);
        }

        if (af1.hasLimit(20)) {
            JMenuItem item = k.createMenuItem("Time & Sales");
            item.setActionCommand("Time & Sales");
            item.addActionListener(t1);

            popupMenu2.add(item);
        }

        // Contract details is always added, with a localized label and the default plain font,
        // unlike the items created by the module trigger.
        final JMenuItem mi1 = new JMenuItem(Messages.getMessage("MenuItems", "Contract details"));
        mi1.setActionCommand("Contract details");
        mi1.addActionListener(t1);
        popupMenu2.add(mi1).setFont(font);

        // Lets the superclass append its own items after these.
        contributePopupMenu(popupMenu2);
    }

    @Override
    protected XmlNode createSubject() {
        return settings5.buildTableProperties(true);
    }


    /**
     * Grows the settings font by one, then rebuilds the row menus and repaints; onUpdate does the
     * same with minus one.
     */
    @Override
    protected void onPrepare() {
        settings5.changeFontSize(1, settings5.getFont());
        buildMenus();

        updateUI();
    }

    @Override
    protected void onUpdate() {
        settings5.changeFontSize(-1, settings5.getFont());
        buildMenus();

        updateUI();
    }

    /**
     * Adjusts the saved default font by i steps using the cached default snapshot settings,
     * clamped between 9 and 36: 34 plus 4 gives 36, 10 minus 3 gives 9. With no cached response,
     * nothing is saved.
     */
    @Override
    public void initSize(int i) {

        try {
            ServiceLocator c1 = ServiceLocator.getInstance();
            XmlNode e1 = c1.getCachedResponse("Snapshot_default.xml");
            if (e1 == null) return;


            SnapshotSettings m1 = new SnapshotSettings("Snapshot_default.xml");
            m1.loadSettingsNode(e1, false);

            PropertyContainer a1 = m1.getPreferences();

            Property b1 = a1.getProperty("Font");
            b1.setValue(Integer.valueOf(Math.max(Math.min(((Integer) b1.getValue()).intValue() + i, 36), 9)));
            a1.setProperty("Font", b1);

            m1.setPreferences(a1);
            m1.saveDefaults();

        } catch (Throwable e1) {

            ErrorReporter.report(e1, getClass(), "Snapshots content pane - save new default font size");
        }
    }

    /**
     * Collects the non-null contracts of non-null rows; after an error, the contracts gathered so
     * far are still returned.
     */
    @Override
    public ObjectListView getContractList() {

        ObjectList list = new ObjectList();
        SnapshotPanel2 c;
        Contract cv;

        try {

            ObjectList rows = grid.getRows();

            for (int i = 0; i < rows.size(); i++) {

                c = (SnapshotPanel2) rows.get(i);

                if (c == null) continue;

                cv = c.getContractField().getContract();

                if (cv != null) list.add(cv);
            }

        } catch (Throwable e1) {

            ErrorReporter.report(e1, getClass(), "Snapshots content pane - get active contracts");
        }

        return list.getView();
    }

    /**
     * Puts newValue in every row whose contract equals oldValue, so several rows can be changed by
     * one call.
     */
    @Override
    public void onContractReplaced(Contract oldValue, Contract newValue) {

        SnapshotPanel2 c;
        Contract cv;

        try {

            ObjectList rows = grid.getRows();

            for (int i = 0; i < rows.size(); i++) {

                c = (SnapshotPanel2) rows.get(i);

                if (c != null) {

                    cv = c.getContractField().getContract();

                    if (cv != null && oldValue.equals(cv)) c.setContract(newValue);
                }
            }

        } catch (Throwable e1) {

            ErrorReporter.report(e1, getClass(), "Snapshots content pane - replace active contract");
        }
    }
}
