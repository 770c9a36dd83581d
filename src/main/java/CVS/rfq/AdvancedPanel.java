/*
 * Hosts the RFQ module inside a workspace frame and keeps its settings model (RfqModule) and its
 * view (RfqView2) in step. beforeLayout builds both, and the constructor then hooks this pane to
 * the view's row selection, so selecting a row publishes that row's contract. Settings travel as
 * XML in the ServerAPI cache, keyed by the frame file name. loadContent and saveContent fill
 * settingsXml, setupContent splits off the quote data and applies the rest, and createPublishData
 * builds that XML back from the live state. Theme colors are copied in both directions between the
 * column model and an RfqTheme. handleCommand runs the frame's menu actions, recording undo steps
 * for font size and preference changes.
 */
package CVS.rfq;

import CVS.quotes.Rfq;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.model.TableSettings;
import CVS.cache.TextLayer;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.workspace.ColorRole;
import CVS.workspace.UndoManager;
import CVS.workspace.SettingsStore;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.LinkRole;
import CVS.M.undo.StringKeyUndoAction;
import CVS.contract.TimeBasis;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The view's filter listens to the settings model, and this pane listens to the view's row
 * selection; dispose undoes both registrations.
 */
public class AdvancedPanel
    extends CVS.workspace.ObservableBase
    implements SettingsListener, RowSelectionListener
{

    /**
     *   The module settings model
     */
    private RfqModule settings26;

    /**
     *   The module settings as XML
     */
    private CVS.xml.XmlNode settingsXml;
    
    /**
     *   Root component that shows the content of this frame 
     */
    private RfqView2 panel;

    
    /**
     * panel is created in beforeLayout, so these lines depend on that having run during the
     * superclass constructor; a null panel here would throw.
     */
    public AdvancedPanel(CVS.workspace.ResourceDescriptor frameInfo, SettingsStore ctx) {
        super(frameInfo, ctx);
        panel.attach();
        // Registers for row selection changes, which reach onSelected.
        panel.getTableStyle().addListener(this);
    }

    
    /**
     *   Creates the settings model and the view of this module.
     */
    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        // The settings object is created before the view because RfqView2 takes it as a
        // constructor argument.
        settings26 = new RfqModule();
        panel = new RfqView2(this, settings26);
        // The filter is unhooked in dispose before the settings are released.
        settings26.addListener(panel.getFilter());
    }
    

    @Override
    public void dispose()
    {
        if(canClose())
            return;
        
        // Any failure while tearing down is reported and swallowed, so super.dispose still runs.
        try {
            if(settings26 != null) {
                // The filter listener is removed while both objects still exist; if panel is
                // already null, only the release runs.
                if(panel != null)
                    settings26.removeListener(panel.getFilter());
                settings26.release();
                settings26 = null;
            }
            
            if(panel != null) {
                // Undoes the registration made in the constructor.
                panel.getTableStyle().removeListener(this);
                panel.detach();
                panel.dispose();
                panel = null;
            }
        }
        catch (Throwable e) {
            CVS.util.ErrorReporter.report(e, getClass());
        }
        
        super.dispose();
    }
    

    @Override
    protected JComponent createContentPanel() {
        return panel;
    }

    
    @Override
    protected void refreshContent() {
        // Reads the field once, so the null check and the send use the same reference.
        CVS.xml.XmlNode settingsXml = this.settingsXml;
        if(settingsXml != null) {
            String frameName = getSettings().getFileName();
            //  store the cached settings under the frame file name
            CVS.quotes.ServerAPI.getInstance().sendCachedRequest(frameName, settingsXml);
        }
    }
    
    
    /**
     *   Stores the current settings in the cache.
     */
    @Override
    protected void updateContent() {
        // Unlike refreshContent, which resends the last loaded XML, this serializes the current
        // view and settings state through createPublishData.
        String frameName = getSettings().getFileName();
        CVS.quotes.ServerAPI.getInstance().sendCachedRequest(frameName, createPublishData());
    }


    /**
     *   Loads the settings of this frame from the cache.
     */
    @Override
    protected void saveContent()
    {
        String frameName = getSettings().getFileName();
        // May leave settingsXml null when nothing is cached under this name; setupContent then
        // does nothing.
        settingsXml = CVS.quotes.ServerAPI.getInstance().getCachedSetting(frameName);
    }

    
    /**
     *   Copies the given settings into the module settings and applies them to the view.
     * 
     * @param settings
     */
    protected void applySettings(RfqModule settings)
    {
        // The values are copied into the owned settings26 rather than kept by reference, so a
        // caller can release its object afterwards, as onActiveEvent does with its clone.
        settings26.copyFrom(settings);
        panel.applySettings(settings26);
    }
    

    /**
     *   Loads the default settings from the cache.
     */
    @Override
    protected void loadContent() 
    {
        // The same fixed file name is read by initSize and holds the module-wide defaults.
        String frameName = "RFQ_default.xml";
        settingsXml = CVS.quotes.ServerAPI.getInstance().getCachedSetting(frameName);
    }
    
    @Override
    protected void setupContent()
    {
        CVS.xml.XmlNode settingsXml = this.settingsXml;
        // Without loaded XML the current settings stay as they are.
        if(settingsXml == null)
            return;
        
        /*
         * The quote data is stored as the child node with id=descr.
         */
        CVS.xml.XmlNode quoteDataNode = null;
        CVS.xml.XmlNode settingsNode = settingsXml;
        Vector children = settingsNode.getChildren();
        // Takes the first direct child whose id attribute is "descr". A null child list is treated
        // as empty.
        for(int i=0; children != null && i < children.size(); ++i) {
            CVS.xml.XmlNode child = (CVS.xml.XmlNode)children.elementAt(i);
            String id = child.getAttribute("id");
            if(id != null && id.equals("descr")) {
                quoteDataNode = child;
                break;
            }
        }
        
        
        if(quoteDataNode != null) {
            // The quote data goes to the view, then is removed from the cached XML itself, so only
            // settings nodes reach loadSettings. A second setupContent on the same XML therefore
            // finds no quote data.
            panel.setQuoteData(quoteDataNode);
            //  remove the quote data from settings XML
            settingsNode.removeChild(quoteDataNode);
        }
        
        //  load the settings from XML 
        settings26.loadSettings(settingsNode);

        // The view is updated only after the whole XML has been loaded into the model.
        panel.applySettings(settings26);
    }
    
    /**
     *   Applies the settings to all RFQ frames.
     */
    @Override
    public void applyToAll(RfqModule settings)
    {
        // Walks every frame in the workspace, including this one, and applies the settings to each
        // frame whose type string is "Show RFQ".
        CVS.collections.ObjectListView frames = 
            CVS.contentpanes.CVSModulesFactory.getInstance().getWorkspaceInfo();
        for(int i=0; i < frames.size(); ++i) {
            CVS.workspace.AbstractContentPane frame = 
                (CVS.workspace.AbstractContentPane)frames.get(i);
            if(frame.getFrameType().equals("Show RFQ")) {
                // A failure in one frame is reported and the loop goes on with the rest.
                try {
                    ((AdvancedPanel)frame).applySettings(settings);
                }
                catch (Throwable e) {
                    CVS.util.ErrorReporter.report(e, getClass(), "apply settings to all RFQ contents");
                }
            }
        }
    }
    
    /**
     *   Saves the given settings as the default settings.
     */
    @Override
    public void saveAsDefault(RfqModule settings)
    {
        RfqModule.saveDefaultSettings(settings);
    }

    
    @Override
    protected void onActiveEvent(ModuleConfig backup) {
        
        // Works on a clone so the theme colors pass through applySettings, which copies them into
        // settings26 and refreshes the view. The clone is released right after, since nothing
        // keeps it.
        RfqModule settings = (RfqModule)settings26.clone();
        copyThemeToSettings(backup, settings);
        
        applySettings(settings);
        
        settings.release();
    }
    
    
    @Override
    protected void onInactiveEvent(ModuleConfig newConfig) {
        
        //  load the cached settings and merge the theme data into them
        RfqModule settings = new RfqModule();
        // The live settings are left alone: the cached XML, or fresh defaults if none is cached,
        // gets the new theme colors and is stored back as settingsXml for the next setupContent.
        if(settingsXml != null)
            settings.loadSettings(settingsXml);
        copyThemeToSettings(newConfig, settings);
        
        settingsXml = settings.saveSettings();
        settings.release();
    }

    
    
    
    private void copyThemeToSettings(ModuleConfig backup, RfqModule settings)
    {
        // The cast requires an RfqTheme. The string keys below must match, character for
        // character, the keys read by copySettingsToTheme and written by RfqTheme.save and saveTo.
        RfqTheme theme = (RfqTheme)backup;
        
        
        TableSettings tableSettings = settings.getColumnModel();
        
        tableSettings.setSetting("even background", 
                theme.getSetting(RfqTheme.EVEN_BACKGROUND).getValue());
        tableSettings.setSetting("evan foreground", 
                theme.getSetting(RfqTheme.EVEN_FOREGROUND).getValue());
        tableSettings.setSetting("odd background", 
                theme.getSetting(RfqTheme.ODD_BACKGROUND).getValue());
        tableSettings.setSetting("odd foreground", 
                theme.getSetting(RfqTheme.ODD_FOREGROUND).getValue());
        
        // The grid color lives in the table settings, not in the column model.
        settings.getTableSettings().getTableGridColorValue().setValue(
                theme.getSetting(RfqTheme.TABLE_GRID).getValue());
    }
    
    
    
 

    /**
     *   Creates a theme with the given name, filled from the current settings.
     */
    @Override
    public ModuleConfig createContentFor(String copyFrom)
    {
        // The name comes from copyFrom, and the colors come from the current settings, not from
        // another theme.
        RfqTheme theme = new RfqTheme(copyFrom);
        
        copySettingsToTheme(theme);
        
        return theme;
    }
    
    
    /**
     * 
     * @param theme
     */
    private void copySettingsToTheme(RfqTheme theme)
    {
        // The reverse of copyThemeToSettings: the same five values and the same keys, read from
        // settings26.
        TableSettings tableSettings = settings26.getColumnModel();
        
        theme.getSetting(RfqTheme.ODD_BACKGROUND).setValue(
                tableSettings.getSetting("odd background"));

        theme.getSetting(RfqTheme.ODD_FOREGROUND).setValue(
                tableSettings.getSetting("odd foreground"));
        
        theme.getSetting(RfqTheme.EVEN_BACKGROUND).setValue(
                tableSettings.getSetting("even background"));

        theme.getSetting(RfqTheme.EVEN_FOREGROUND).setValue(
                tableSettings.getSetting("evan foreground"));
        
        theme.getSetting(RfqTheme.TABLE_GRID).setValue(
                settings26.getTableSettings().getTableGridColorValue().getValue());
    }
    
    
    /**
     * 
     * @param trades 
     */
    @Override
    public void onSelected(Rfq trades) {
        // Publishes the contract of the newly selected row; getContract gives null when nothing is
        // selected.
        notifyContractChangedNoMessage(getContract());
    }

    @Override
    protected void handleCommand(String action)
    {
        // The action strings are matched exactly, and any other string goes to the superclass.
        if (action.equals("Copy to clipboard")) {
            CVS.util.ClipboardHelper.setString(panel.getTableText());
        }
        else if(action.equals("Increase font size")) {
            // The states before and after the change are built around the font change and
            // registered as one undo step; the decrease branch uses the opposite flags.
            FrameVisibilityTask beforeChange = new FrameVisibilityTask(getFrameName(), false);
            
            onPrepare();
            
            FrameVisibilityTask afterChange = new FrameVisibilityTask(getFrameName(), true);
            
            UndoManager.getInstance().addUndoable(beforeChange, afterChange);
        }
        else if(action.equals("Decrease font size")) {
            FrameVisibilityTask beforeChange = new FrameVisibilityTask(getFrameName(), true);
            
            onUpdate();
            
            FrameVisibilityTask afterChange = new FrameVisibilityTask(getFrameName(), false);
            
            UndoManager.getInstance().addUndoable(beforeChange, afterChange);
        }
        else if (action.equals("Preferences")) {
            // The view's current state is written into settings26 first, so the dialog opens with
            // what the frame shows now.
            panel.saveSettings(settings26);
            
            //  show the dialog
            RfqPropertiesPanel dlg = new RfqPropertiesPanel(
                    settings26,
                    this, 
                    panel.getColumnModel(),
                    panel.getCellRenderer().isEnabled());
            
            // The frame title fills the "frame" parameter of the localized "Properties" title.
            HashMap<String, String> framePar = new HashMap<String, String>(1);
            framePar.put("frame", getFrameReference().getTitle());
            String frameTitle = Messages.getMessage("Properties", "id_frame_properties", framePar);
            dlg.setTitle(frameTitle);
            dlg.showRelative(this, true);
            // Only an applied dialog changes the settings. The undo actions are built just before
            // and just after applySettings so they bracket that change.
            if(dlg.isApplied()) {
                StringKeyUndoAction beforeChange = new StringKeyUndoAction(getFrameName());
                applySettings(dlg.getSettings());
                StringKeyUndoAction afterChange = new StringKeyUndoAction(getFrameName());
                UndoManager.getInstance().addUndoable(beforeChange, afterChange);
            }
            // The dialog is disposed whether or not it was applied.
            dlg.dispose();
        }
        else if (action.equals("Print")) {
            panel.exportTable(); 
        }
        else if (action.equals("Publish")) {
            dispatchFrameEvent();
        } 
        else {
            super.handleCommand(action);
        }
    }


    @Override
    public void onContractEvent(TimeBasis data) {
        try {
            // A failure while passing the new time basis to the view is reported, not propagated.
            panel.setExchange(data);
        } catch (Exception ex) {
            CVS.util.ErrorReporter.report(ex, getClass());
        }
    }
    

    @Override
    public CVS.xml.XmlNode createPublishData() {
        // Stays null if saving fails before the XML is built, so callers can receive null.
        CVS.xml.XmlNode channelNode = null;
        try {
            // this will persist the settings to XML
            panel.saveSettings(settings26);

            // The view is saved into settings26 first; otherwise the XML would miss changes made
            // only in the view.
            channelNode = settings26.saveSettings();
            
            CVS.xml.XmlNode qXmlNode = panel.getQuoteData();
            if(qXmlNode != null) {
                // Tags the quote data with the same id that setupContent searches for, so the data
                // is split off again when the XML is loaded.
                qXmlNode.setAttribute("id", "descr");
                channelNode.addChild(qXmlNode);
            }
        }
        catch (Throwable e) {
            CVS.util.ErrorReporter.report(e, getClass(), "Save settings to XML");
        }
        
        return channelNode;
    }


    @Override
    public void onActiveEvent(CVS.xml.XmlNode settingsXml)
    {
        // Only stores the XML; it is applied later by setupContent.
        this.settingsXml = settingsXml;
    }

    
    @Override
    public void applyMenuFont(int fromSize, int toSize, Font menuFont) {
        super.applyMenuFont(fromSize, toSize, menuFont);
        
        // For example, a menu change from 12 to 14 gives delta 2, which the helpers use to judge
        // and scale the table font.
        int delta = toSize - fromSize;
        FontSettings tsProv = settings26.getTableSettingsView();
        // The method stops here when the helper reports that the table font is not affected by
        // this menu font change.
        if(!FontUtils.isFontModifiedBy(tsProv, panel.getFont(), menuFont, delta)) {
            return;
        }
        
        //  extract the right font - according to global/settings
        Font deprecatedMenuFont = FontUtils.scaleFont(tsProv, menuFont, fromSize, toSize);
        int newSize = deprecatedMenuFont.getSize();
        // The new size is written into the column model only when these font settings override the
        // size, so that it is saved with the frame.
        if(tsProv.isOverrideSize()) {
            settings26.getColumnModel().setFontSize(newSize);
        }
        panel.applyFont(newSize, deprecatedMenuFont);
        //  update the menu bar fonts to match the selected size
        updateMenuFonts(menuFont.getSize());
    }
    
    
    private void updateMenuFonts(int menuFontSize)
    {
        // There is nothing to update while no popup menu exists.
        JPopupMenu menu = getPopupMenu();
        if(menu == null)
            return;
        Font mFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        for(int i=0; i < menu.getComponentCount(); ++i) {
            Component comp = menu.getComponent(i);
            // Only direct children of the popup are resized; items inside submenus keep their
            // font.
            if(comp instanceof JMenu || comp instanceof JMenuItem) {
                comp.setFont(mFont.deriveFont(((float)menuFontSize)));
            }
        }
    }

    
    /**
     *   Defines the role of this instance in the contract link - Master.
     */
    @Override
    public LinkRole getStatus() {
        return LinkRole.MASTER;
    }
    
    @Override
    public CVS.contract.Contract getContract()
    {
        // Each step can be null: there may be no selection model or no selected row, and either
        // case gives a null contract.
        RowSelection rowModel = panel.getTableStyle();
        Rfq q = (rowModel == null ? null : rowModel.getSelected());
        return (q == null ? null : q.getContract());
    }
    
    
    @Override
    protected CVS.xml.XmlNode createSubject()
    {
        // Only the table settings part is serialized, not the whole module settings.
        return settings26.getTableSettings().saveSettings();
    }

    
    @Override
    protected void onInactiveEvent(CVS.xml.XmlNode xml)
    {
        // The table settings are loaded right away, then the XML is kept as settingsXml and
        // setupContent reloads the full module settings from it.
        settings26.getTableSettings().loadSettings(xml);
        settingsXml = xml;
        // we need to re-create the contents layer
        setupContent();
    }
    
    @Override
    protected void onPrepare() {
        
        FontSettings settings = settings26.getTableSettingsView();
        // The font size is changed in place on the settings view, and the view is refreshed only
        // when the helper reports an actual change.
        if (!FontUtils.increaseFontSize(settings)) {
            return;
        }

        panel.applyFont(settings.getSize(), panel.getFont());
    }

    
    @Override
    protected void onUpdate() {
        
        FontSettings settings = settings26.getTableSettingsView();
        // Mirrors onPrepare with a decrease; when nothing changes, the view is not touched.
        if (!FontUtils.decreaseFontSize(settings)) {
            return;
        }
        panel.applyFont(settings.getSize(), panel.getFont());
    }
    
    @Override
    public void initSize(int delta) {
    	
        // This changes the stored default settings, not this frame. It does nothing when no
        // defaults are cached, and any failure is reported.
        try {
            //  save the new default font size based on the default settings
            String frameName = "RFQ_default.xml";
            CVS.xml.XmlNode dashSettings = CVS.quotes.ServerAPI.getInstance().getCachedSetting(frameName);
            if(dashSettings == null)
                return;

            RfqModule rfqModule = new RfqModule();
            rfqModule.loadSettings(dashSettings);
            
            TableSettings fontSizeStore = rfqModule.getColumnModel();
            int currFontSize = fontSizeStore.getFontSize();
            currFontSize += delta;
            // The result is clamped to 9..36: for example, 34 + 4 = 38 becomes 36, and 10 - 3 = 7
            // becomes 9.
            currFontSize = Math.min(currFontSize, 36);
            currFontSize = Math.max(currFontSize, 9);
            fontSizeStore.setFontSize(currFontSize);
            
            rfqModule.setColumnModel(fontSizeStore);
            // The whole defaults object is saved back, with only its font size changed.
            RfqModule.saveDefaultSettings(rfqModule);
            
        } catch (Throwable ex) {
            CVS.util.ErrorReporter.report(ex, getClass(), "RFQ content pane - save new default font size");
        }

    }
    
    @Override
    public void refresh() {
    	panel.reloadData();
    }
    
    @Override
    public void setGround(ColorRole ground) {
    	super.setGround(ground);
    	// FORE maps to TextLayer.FORE, and every other role maps to TextLayer.BACK.
    	if (ground == ColorRole.FORE) {
    		panel.setFilterState(TextLayer.FORE);
    	} else {
    		panel.setFilterState(TextLayer.BACK);
    	}
    }
}
