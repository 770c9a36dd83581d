/*
 * Hosts the equities monitor inside the workspace. It holds a Settings model, the ContentPane that
 * renders it, and pendingSettings, which is XML that has been read but not yet applied.
 * beforeLayout must create the model and the pane before createContentPanel or any handler runs.
 * Settings XML comes from the stored defaults or from the ServiceLocator cache under this pane's
 * settings file name, is held as pending until setupContent applies it, and goes back to the cache
 * as either the pending XML or a fresh serialization of the model. Toolbar action names are routed
 * to font changes, the preferences popup and exchange selection.
 */
package CVS.content.pane;

import CVS.contentpanes.CVSModulesFactory;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.equities.monitor.settings.LookSettings;
import CVS.equities.monitor.settings.Settings;
import CVS.equities.monitor.settings.SettingsPanel;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 *  Content pane of the equities monitor
 */
public class MonitorContentPane extends AbstractContentPane {

    // settings read but not yet applied
    private XmlNode pendingSettings;
    /**
     * Created in beforeLayout and nulled in destroy, so every method that dereferences it assumes
     * it runs between those two.
     */
    private ContentPane contentPane;
    /**
     * The live settings that the panel renders; edits from menus, popups and events are applied
     * here first and then pushed to contentPane.
     */
    private Settings settingsModel;

    public MonitorContentPane(ResourceDescriptor desc,CVSModulesFactory mf){
        super(desc,mf);
    }

    @Override
    public void destroy(){
        // When canClose() is true the method returns before any release, and super.destroy is not
        // called on that path.
        if(canClose()){
            return;
        }
        try {
            // The pane is destroyed before the settings it displays are released. Each reference
            // is nulled so that a repeated call skips work already done.
            if(contentPane!=null) {
                contentPane.destroy();
                contentPane=null;
            }
            if(settingsModel!=null) {
                settingsModel.release();
                settingsModel = null;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.release()");
        }
        // Runs even when releasing threw, because the failure is only reported.
        super.destroy();
    }

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
        settingsModel = new Settings();
        // The pane is given this object, so the model is created first and is ready before the
        // pane exists.
        contentPane = new ContentPane(this);
    }

    @Override
    protected JComponent createContentPanel(){
        return contentPane;
    }
    //------------------------------------------------------------------------
    @Override
    protected void setupContent() {
        try {
            // Pending XML is consumed once: it is loaded, cleared, and the exchange is shown from
            // the updated model. With nothing pending, the model keeps whatever it already has.
            if(pendingSettings != null) {
                settingsModel.loadFromXML(pendingSettings);
                pendingSettings = null;
                contentPane.showExchange(settingsModel);
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.applySettings()");
        }
    }
    //------------------------------------------------------------------------
    public void setHeaderLook(LookSettings look) {
        // The header look goes into the model before the pane is restyled, so a later save carries
        // the new look.
        settingsModel.getLookSettings().update(look);
        contentPane.applyStyle(look);
    }
    //------------------------------------------------------------------------
    public void setViewLook(FilterSettings fltr) {
        settingsModel.getViewSettings().copyFrom(fltr);
        contentPane.showItem(fltr);
    }
    //------------------------------------------------------------------------
    @Override
    protected void loadContent() {
        try {
            // The defaults pass through a temporary Settings only to be serialized; the temporary
            // object is released and the XML waits as pending for setupContent.
            Settings tmp = new Settings();
            Settings.loadDefault(tmp);
            pendingSettings = new XmlNode("settings");
            tmp.saveToXML(pendingSettings);
            tmp.release();
        }
        catch(Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.loadDefaultSettings()");
        }
    }
    //------------------------------------------------------------------------
    @Override
    protected void saveContent() {
        try {
            String settingsID=getSettings().getFileName();
            // Replaces pendingSettings with the cached XML for this pane's settings file, which is
            // null if the cache holds nothing, so a later updateContent then serializes the model
            // instead.
            pendingSettings = ServiceLocator.getInstance().getCachedResponse(settingsID);
        }
        catch(Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.loadSettings()");
        }
    }

    //------------------------------------------------------------------------
    @Override
    protected void updateContent() {
        try {
            // Pending XML takes priority and is sent unchanged; only when nothing is pending is
            // the title refreshed and the live model serialized. Both cases go to the cache under
            // the settings file name.
            XmlNode node = pendingSettings;
            if(node == null) {
                contentPane.refreshTitle(settingsModel);
                node = new XmlNode("settings");
                settingsModel.saveToXML(node);
            }
            String settingsID=getSettings().getFileName();
            ServiceLocator.getInstance().sendCachedRequest(settingsID, node);
        }
        catch(Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.saveSettings()");
        }
    }
    //------------------------------------------------------------------------
    @Override
    protected void refreshContent() {
        try {
            // Sends only pending XML, so with nothing pending this does nothing.
            if(pendingSettings != null) {
                String settingsID=getSettings().getFileName();
                ServiceLocator.getInstance().sendCachedRequest(settingsID, pendingSettings);
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.saveUnappliedSettings()");
        }
    }
    //------------------------------------------------------------------------
    @Override
    protected XmlNode createPublishData() {
        // Same choice as updateContent, but the node is returned instead of sent. If serialization
        // throws, the result may be null (when the failure comes before the node is created) or a
        // partly filled node.
        XmlNode node = pendingSettings;
        if(node == null) {
            try {
                contentPane.refreshTitle(settingsModel);
                node = new XmlNode("settings");
                settingsModel.saveToXML(node);
            }
            catch(Throwable e) {
                ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.saveSettingsToXML()");
            }
        }
        return node;
    }
    //------------------------------------------------------------------------
    @Override
    protected XmlNode createSubject() {
        return createPublishData();
    }
    //------------------------------------------------------------------------
    @Override
    protected void onActiveEvent(XmlNode settings) {
        // A null payload leaves the model and the view unchanged.
        if(settings == null) return;
        try {
            settingsModel.loadFromXML(settings);
            contentPane.showExchange(settingsModel);
        }
        catch(Throwable e) {
            ErrorReporter.report(e,this.getClass(),"CVSEQTMonitorContentPane.loadSettingsFromXML()");
        }
    }
    //------------------------------------------------------------------------
    @Override
    protected void onInactiveEvent(XmlNode settings) {
        // Inactive events with XML are handled exactly like active ones.
        onActiveEvent(settings);
    }
    //------------------------------------------------------------------------
    @Override
    protected void onInactiveEvent(ModuleConfig cfg) {
        // Passes the pending XML along with the config; it may be null here.
        settingsModel.loadInto(cfg, pendingSettings);
    }
    //------------------------------------------------------------------------
    @Override
    protected void onActiveEvent(ModuleConfig cfg) {
        settingsModel.saveFrom(cfg, pendingSettings);
        // The look is re-applied after saveFrom, so the view reflects what the config wrote into
        // the model.
        contentPane.applyStyle(settingsModel.getLookSettings());
    }
    //------------------------------------------------------------------------

    /**
     *  Runs the action with the given name
     *
     *  @param  action
     */
    @Override
    protected void performAction(String action){
        FrameVisibilityTask before;
        FrameVisibilityTask after;
        // Increase Font is recorded as an undoable pair of FrameVisibilityTask objects for this
        // frame, flagged false before and true after. Decrease Font records the mirror pair, true
        // then false.
        if(action.equals("Increase Font")) {
            before = new FrameVisibilityTask(getFrameName(), false);
            onPrepare();
            after = new FrameVisibilityTask(getFrameName(), true);
            UndoManager.ensureInstance().addUndoable(before,after);
        }else if(action.equals("Decrease Font")){
            before = new FrameVisibilityTask(getFrameName(), true);
            onUpdate();
            after = new FrameVisibilityTask(getFrameName(), false);
            UndoManager.ensureInstance().addUndoable(before,after);
        }else if(action.equals("Preferences")){
            showPreferences();
        }else if(action.equals("Test")){
        }else if(action.equals("Choose Exchange")){
            contentPane.editTitle();
        }else {
            super.performAction(action);
        }
    }


    /**
     * showPreferences - shows the preferences popup and applies it if Apply button pressed
     */
    private void showPreferences(){
        // The panel is built from the live model, and isApplied is read only after showPopupOnTop
        // returns.
        SettingsPanel settingsPanel = new SettingsPanel(settingsModel);
        HashMap hashMap = new HashMap(1);
        hashMap.put("frame", getFrameReference().getTitle());
        String title = Messages.getMessage("Properties","id_frame_properties",hashMap);
        settingsPanel.setTitle(title);
        settingsPanel.showPopupOnTop(this, true);
        if(settingsPanel.isApplied()){
            // Built before the settings are copied, while the one below is built after; the two
            // are registered with the UndoManager as one undoable pair.
            StringKeyUndoAction stringKeyUndoAction = new StringKeyUndoAction(getFrameName());

            // copy settings
            Settings newSettings = settingsPanel.getSettings();
            // Look and view settings are pushed to the pane separately after the copy, because
            // copyFrom only updates the model.
            settingsModel.copyFrom(newSettings);
            contentPane.applyStyle(settingsModel.getLookSettings());
            contentPane.showItem(settingsModel.getViewSettings());

            // create and apply the undoable stuff
            StringKeyUndoAction newStringKeyUndoAction = new StringKeyUndoAction(getFrameName());

            UndoManager.ensureInstance().addUndoable(stringKeyUndoAction, newStringKeyUndoAction);
         }
        // The panel is destroyed whether or not the changes were applied.
        settingsPanel.destroy();
    }


    /**
     *  Increases the font size by one, up to 36
     */
    @Override
    protected void onPrepare(){
        Font oldFont=contentPane.getFont();
        // For example size 12 becomes 13, and 36 stays 36. The new size is also written into the
        // look settings so that it is saved with them.
        Font fontNew=FontFactory.deriveFontBySize(oldFont,java.lang.Math.min(36,oldFont.getSize() + 1));
         contentPane.setFont(fontNew);
        settingsModel.getLookSettings().setFontSize(fontNew.getSize());
    }


    /**
     *  Decreases the font size by one, down to 9
     */
    @Override
    protected void onUpdate(){
        Font oldFont=contentPane.getFont();
        // For example size 10 becomes 9, and 9 stays 9; the look settings are updated to match.
        Font fontNew=FontFactory.deriveFontBySize(oldFont,java.lang.Math.max(9,oldFont.getSize() - 1));
        contentPane.setFont(fontNew);
        settingsModel.getLookSettings().setFontSize(fontNew.getSize());
    }

    @Override
    public void applyMenuFont(int oldSize,int newSize,Font f) {
        super.applyMenuFont(oldSize,newSize,f);
        // Nothing changes when the menu size is unchanged and the family already matches; a change
        // of family alone still rebuilds the font.
        if(oldSize==newSize && FontFactory.isSameFamily(f,contentPane.getFont())) return;
        // The monitor's size moves by the menu's size change, e.g. look size 12 with the menu
        // going from 11 to 13 gives 14, then FontFactory clamps it. The new font is always plain.
        int fs=settingsModel.getLookSettings().getFontSize()+(newSize-oldSize);
        fs=FontFactory.clampFontSize(fs);
        settingsModel.getLookSettings().setFontSize(fs);
        Font fNew=FontFactory.deriveFontBySizeAndStyle(f,fs,FontStyle.STYLE_PLAIN);
        contentPane.setFont(fNew);
    }


    /**
      *  Stores a new default font size, shifted by delta and kept between 9 and 36
      *
      *@param  delta  change of the font size
      */
    @Override
    protected void initSize(int delta)
    {
        try
        {
            // Works on the cached default settings rather than on this pane's model, so open panes
            // keep their current font. If nothing is cached, nothing is saved.
            XmlNode tmpSettings = ServiceLocator.getInstance().getCachedResponse("EQT_Monitor_default.xml");
            if (tmpSettings == null) return;
            Settings tmpSettingsModel = new Settings();
            tmpSettingsModel.loadFromXML(tmpSettings);
            LookSettings tmpLook = tmpSettingsModel.getLookSettings();
            tmpLook.setFontSize(
                Math.max(Math.min(tmpLook.getFontSize() + delta, 36), 9));
            Settings.saveDefault(tmpSettingsModel);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "CVSEQTMonitorContentPane.saveNewDefaultFontSize()");
        }
    }
    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void setGround(ColorRole ground) {
        // The glass pane covers the change if it is not already shown. It is hidden afterwards
        // only when the pane is interactive. ColorRole.BACK maps to the content BACK; every other role
        // maps to FORE.
        if(!isGlassActive()) showGlassPane();
        super.setGround(ground);
        final CVS.content.pane.ColorRole cr=ground==ColorRole.BACK?CVS.content.pane.ColorRole.BACK:CVS.content.pane.ColorRole.FORE;
        contentPane.applyColorTarget(cr);
        if(isInteractive()) hideGlassPane();
    }
}
