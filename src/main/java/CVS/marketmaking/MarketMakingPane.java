/*
 * Hosts the market making panel in a workspace frame and moves its settings between the live
 * MarketMakingSettings object, the panel and XML. savedSettings holds a pending XML snapshot:
 * loadContent fills it from defaults merged with the current order, risk and schedule settings,
 * saveContent fills it from the cached response for the frame's file, and setupContent applies it
 * to the settings and panel and then clears it. While it is set, updateContent, refreshContent and
 * createPublishData use it as is; once cleared they serialize the panel's current state. Theme
 * changes go to the pending XML when present, otherwise to the live settings.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

public class MarketMakingPane extends AbstractContentPane{

  /**
   * Built in beforeLayout around the same settings object, so later changes are copied into
   * settings rather than replacing it.
   */
  private MarketMakingPanel pane;
  private MarketMakingSettings settings;
  /**
   * Pending XML not yet applied to the panel; null once setupContent has applied it.
   */
  private XmlNode savedSettings;

  public MarketMakingPane(ResourceDescriptor descriptor, SettingsStore store){
    super(descriptor,store);
  }

  @Override
  protected void beforeLayout(){
    try{
      super.beforeLayout();

      this.settings = new MarketMakingSettings();
      this.pane = new MarketMakingPanel(this.settings);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - init");
    }
  }

  @Override
  public void destroy(){
    // Returns without releasing anything or calling super.destroy when canClose() is true.
    if(canClose()) return;
    try{
      if(this.pane != null){
        this.pane.destroy();
        this.pane = null;
      }

      if(this.settings != null){
        this.settings.release();
        this.settings = null;
      }
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass());
    }

    super.destroy();
  }

  @Override
  protected JComponent createContentPanel() {
    return this.pane;
  }

  @Override
  protected void setupContent(){
    try{
      XmlNode node = this.savedSettings;
      if(node != null){
        settings.loadFromXml(node);
        // Cleared only after loadFromXml succeeded; from then on updateContent and
        // createPublishData serialize the panel instead of this snapshot.
        this.savedSettings = null;
        this.pane.loadSettings(this.settings);
      }
    }catch (Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - apply settings");
    }
  }

  @Override
  protected void loadContent(){
    try{
      // A throwaway settings object holding the default look with the order, risk and schedule
      // values of the live settings; it is serialized into savedSettings and then released.
      MarketMakingSettings newSettings = new MarketMakingSettings();

      MarketMakingSettings.loadDefaults(newSettings.getSettings());
      newSettings.setOrderSettings(settings.getOrderSettings());
      newSettings.setRiskSettings(settings.getRiskSettings());
      newSettings.setScheduleLimits(settings.getScheduleLimits());

      this.savedSettings = new XmlNode("settings");
      newSettings.saveToXml(this.savedSettings);

      newSettings.release();
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - load default settings");
    }
  }

  @Override
  protected void saveContent(){
    try {
      String fileName = getSettings().getFileName();
      // The cached response for this frame's settings file becomes the pending snapshot, applied
      // later by setupContent.
      this.savedSettings = ServiceLocator.getInstance().getCachedResponse(fileName);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - load settings");
    }
  }

  @Override
  protected void updateContent(){
    try {
      XmlNode node = this.savedSettings;

      // With nothing pending, the panel first writes its edits into settings so the XML matches
      // what is on screen.
      if(node == null) {
        this.pane.saveSettings(this.settings);
        node = new XmlNode("settings");
        this.settings.saveToXml(node);
      }

      String fileName = getSettings().getFileName();
      ServiceLocator.getInstance().sendCachedRequest(fileName,node);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - save settings");
    }
  }

  @Override
  protected void refreshContent(){
    try {
      XmlNode node = this.savedSettings;

      // Only a pending snapshot is sent; with none, nothing is written.
      if(node != null){
        String fileName = getSettings().getFileName();
        ServiceLocator.getInstance().sendCachedRequest(fileName,node);
      }
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - save unapplied settings");
    }
  }

  @Override
  protected XmlNode createPublishData(){
    // Returns the pending node itself rather than a new one; on failure the error is reported and
    // whatever ret holds, possibly null, is returned.
    XmlNode ret = this.savedSettings;
    if(ret == null){
      try {
        this.pane.saveSettings(this.settings);
        ret = new XmlNode("settings");
        this.settings.saveToXml(ret);
      }catch(Throwable ignore){
        ErrorReporter.report(ignore,getClass(),"Market Making - save settings to xml");
      }
    }

    return ret;
  }

  @Override
  protected XmlNode createSubject(){
    return createPublishData();
  }

  @Override
  protected void onActiveEvent(XmlNode node){
    if(node == null){
      return;
    }

    try{
      // Loads into the existing settings object and then refreshes the panel; a null node is
      // ignored.
      this.settings.loadFromXml(node);
      this.pane.loadSettings(this.settings);
    }catch(Throwable ignore) {
      ErrorReporter.report(ignore,getClass(),"Market Making - load settings from xml");
    }
  }

  @Override
  protected void onInactiveEvent(XmlNode node){
    // Inactive and active XML events are handled identically.
    onActiveEvent(node);
  }

  @Override
  protected void onInactiveEvent(ModuleConfig config) {
    if(config == null){
      return;
    }

    try{
      // Applies the theme to the pending snapshot in place: it is parsed into a temporary settings
      // object, themed, and written back into the same node, so setupContent later applies the
      // themed values.
      XmlNode node = this.savedSettings;
      if(node != null){
        MarketMakingSettings local = new MarketMakingSettings();
        local.loadFromXml(node);

        ((MarketMakingTheme) config).writeThemeProperties(local);
        local.saveToXml(node);
        local.release();
      }
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - apply theme to xml");
    }
  }

  @Override
  protected void onActiveEvent(ModuleConfig config){
    if(config == null){
      return;
    }

    try{
      // With a pending snapshot only that XML is themed; otherwise the live settings are themed,
      // the panel refreshed, and the look stored as the new defaults.
      if(this.savedSettings != null){
        onInactiveEvent(config);
      }else{
        ((MarketMakingTheme) config).writeThemeProperties(this.settings);
        this.pane.loadSettings(this.settings);

        MarketMakingSettings.saveDefaults(this.settings.getSettings());
      }
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - apply theme");
    }
  }

  @Override
  protected void handleCommand(final String action){
    // Command strings match the keys registered in MarketMakingActions; unmatched ones such as
    // Help go to the superclass.
    if(action.equals("Preferences")){
      showPreferences();
    }else if(action.equals("Increase Font")){
      // One task is created before the font change and one after, and the two are registered as an
      // undo/redo pair; Increase Font runs onPrepare and Decrease Font runs onUpdate.
      final FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(),false);
      onPrepare();
      final FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(),true);
      UndoManager.getInstance().addUndoable(undo,redo);
    }else if(action.equals("Decrease Font")){
      final FrameVisibilityTask undo = new FrameVisibilityTask(getFrameName(),false);
      onUpdate();
      final FrameVisibilityTask redo = new FrameVisibilityTask(getFrameName(),true);
      UndoManager.getInstance().addUndoable(undo,redo);
    }else
      super.handleCommand(action);
  }

  private void showPreferences(){
    // Flushes panel edits into settings so the dialog starts from what is on screen.
    this.pane.saveSettings(this.settings);

    PreferencesDialog preferences = new PreferencesDialog(this.settings);

    HashMap message = new HashMap(1);
    message.put("frame",getFrameReference().getTitle());
    preferences.setTitle(Messages.getMessage("Properties","id_frame_properties",message));

    preferences.showPopupOnTop(this,true);

    // isApplied is read after showPopupOnTop returns; when not applied, settings stay untouched
    // and no undo entry is added.
    if(preferences.isApplied()){
      // Created before copyFrom and the redo after it, giving the undo manager a before/after
      // pair.
      StringKeyUndoAction undo = new StringKeyUndoAction(getFrameName());

      MarketMakingSettings saved = preferences.getSettings();
      settings.copyFrom(saved);

      pane.loadSettings(settings);

      StringKeyUndoAction redo = new StringKeyUndoAction(getFrameName());

      UndoManager.getInstance().addUndoable(undo,redo);
    }

    // The dialog is destroyed whether or not it was applied.
    preferences.destroy();
  }

  @Override
  protected void onPrepare(){
    try{
      // Panel edits are saved first so the clones include them.
      pane.saveSettings(settings);

      // Works on clones and copies the result back with copyFrom, so the settings object the panel
      // was built with stays the same instance.
      MarketMakingSettings lcSettings = (MarketMakingSettings) settings.clone();
      LookSettings localLook = (LookSettings) settings.getSettings().clone();

      int nextFontSize = localLook.getFontSize() + 1;
      // Upper bound 36: at 20 the size becomes 21, while at 36 the next size is 37 and the method
      // returns with nothing changed.
      if(nextFontSize > 36) return;

      localLook.setFontSize(nextFontSize);
      lcSettings.getSettings().copyFrom(localLook);

      settings.copyFrom(lcSettings);

      pane.loadSettings(settings);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - increase font size");
    }
  }

  @Override
  protected void onUpdate(){
    try{
      pane.saveSettings(settings);

      MarketMakingSettings lcSettings = (MarketMakingSettings) settings.clone();
      LookSettings localLook = (LookSettings) settings.getSettings().clone();

      int newFontSize = localLook.getFontSize() - 1;
      // Lower bound 9: at 9 the next size would be 8, so the method returns and nothing changes.
      if(newFontSize < 9) return;

      localLook.setFontSize(newFontSize);
      lcSettings.getSettings().copyFrom(localLook);

      settings.copyFrom(lcSettings);

      pane.loadSettings(settings);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore, getClass(), "Market Making - decrease font size");
    }
  }

  @Override
  public void initSize(int delta){
    try{
      // Adjusts the stored default font size, not the open window; without a cached defaults node
      // nothing is done.
      XmlNode node = ServiceLocator.getInstance().getCachedResponse("Market_Making_default.xml");
      if(node == null) return;

      LookSettings store = new LookSettings();
      store.load(node);

      int newSize = store.getFontSize() + delta;
      // Clamped to 9..36: a default of 12 with delta 30 gives 42, stored as 36; with delta -5 it
      // gives 7, stored as 9.
      newSize = Math.min(newSize,36);
      newSize = Math.max(newSize, 9);

      store.setFontSize(newSize);

      MarketMakingSettings.saveDefaults(store);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making content pane - save new default font size");
    }
  }

  @Override
  public void applyMenuFont(int oldSize, int newSize, Font menuFont){
    final Font oldFont = this.pane == null ? null : this.pane.getFont();
    // Skips the work when the menu size is unchanged and the family matches the current pane font.
    if(oldSize == newSize && FontFactory.isSameFamily(oldFont,menuFont)) return;

    super.applyMenuFont(oldSize, newSize, menuFont);

    try{
      LookSettings store = this.settings.getSettings();

      // The window keeps its offset from the menu size: a stored 14 with the menu going from 12 to
      // 13 becomes 15 before clamping.
      final int newFontSize = FontFactory.clampFontSize(store.getFontSize() + (newSize - oldSize));
      store.setFontSize(newFontSize);

      // Plain style in the menu font's family at the new size.
      final Font newFont = FontFactory.deriveFontBySizeAndStyle(menuFont,newFontSize,FontStyle.STYLE_PLAIN);
      this.pane.setFont(newFont);
      this.pane.loadSettings(this.settings);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making content pane - update font size");
    }
  }
}
