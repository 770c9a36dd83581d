/*
 * Hosts the trading algos panel as a workspace content pane and keeps its TradingSettings in step
 * with XML settings. beforeLayout creates the settings object and the panel, so it must run before
 * createContentPanel and every method that uses them. Settings not yet applied wait in
 * pendingSettings: loadContent fills it from the stored defaults, saveContent fetches it from the
 * ServiceLocator cache by the settings file name, and setupContent hands it to the settings
 * object, notifies the panel and clears it. updateContent, refreshContent and createPublishData
 * reuse the pending node or build a fresh one from the current settings. Font and preferences
 * actions register undo entries.
 */
package CVS.algo.ui2;

import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.i18n.Messages;
import CVS.q.G.lookSettings.LookSettings;
import CVS.q.G.lookSettings.TradingSettings;
import CVS.q.G.lookSettings.TradingSettingsPanel;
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

public class TradingAlgosContentPane extends AbstractContentPane {
   /**
    * Non-null only between loading or fetching settings and setupContent applying them; a null
    * value makes the writers build a new node from settingsManager.
    */
   private XmlNode pendingSettings;
   private TradingAlgoPanel contentView;
   private TradingSettings settingsManager;

   public TradingAlgosContentPane(ResourceDescriptor res, SettingsStore settings) {
      super(res, settings);
   }

   @Override
   public void cleanup() {
      // Teardown and super.cleanup run only when canClose() returns false; otherwise the call does
      // nothing.
      if (!this.canClose()) {
         try {
            if (this.contentView != null) {
               this.contentView.cleanup();
               this.contentView = null;
            }

            if (this.settingsManager != null) {
               this.settingsManager.release();
               this.settingsManager = null;
            }
         } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - release()");
         }

         // Reached even when releasing the panel or settings throws, since that error is only
         // reported.
         super.cleanup();
      }
   }

   @Override
   protected void beforeLayout() {
      super.beforeLayout();
      this.settingsManager = new TradingSettings();
      this.contentView = new TradingAlgoPanel();
   }

   @Override
   protected JComponent createContentPanel() {
      return this.contentView;
   }

   @Override
   protected void setupContent() {
      try {
         XmlNode settings = this.pendingSettings;
         if (settings != null) {
            // The node is applied before pendingSettings is cleared, so a failure here leaves it
            // pending.
            this.settingsManager.saveToXML(settings);
            this.pendingSettings = null;
            this.contentView.onEvent(this.settingsManager);
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - applySettings()");
      }

   }

   @Override
   protected void loadContent() {
      try {
         TradingSettings defaultSettings = new TradingSettings();
         TradingSettings.loadDefault(defaultSettings);
         // A new empty node is passed to the default settings' loadFromXML and the defaults are
         // then released, so only the node survives for setupContent.
         this.pendingSettings = new XmlNode("settings");
         defaultSettings.loadFromXML(this.pendingSettings);
         defaultSettings.release();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - loadDefaultSettings()");
      }

   }

   @Override
   protected void saveContent() {
      try {
         String filename = this.getSettings().getFileName();
         // The cached response replaces any pending node and may be null when nothing is cached,
         // which makes later writers build from settingsManager.
         this.pendingSettings = ServiceLocator.getInstance().getCachedResponse(filename);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - loadSettings()");
      }

   }

   @Override
   protected void updateContent() {
      try {
         XmlNode settings = this.pendingSettings;
         if (settings == null) {
            // With nothing pending, the panel is first given settingsManager through
            // onEventRemoved, and only then is a fresh node built from it and sent.
            this.contentView.onEventRemoved(this.settingsManager);
            settings = new XmlNode("settings");
            this.settingsManager.loadFromXML(settings);
         }

         String filename = this.getSettings().getFileName();
         ServiceLocator.getInstance().sendCachedRequest(filename, settings);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - saveSettings()");
      }

   }

   @Override
   protected void refreshContent() {
      try {
         XmlNode settings = this.pendingSettings;
         // Sends only a pending node; unlike updateContent it never builds one from the current
         // settings.
         if (settings != null) {
            String filename = this.getSettings().getFileName();
            ServiceLocator.getInstance().sendCachedRequest(filename, settings);
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - saveUnappliedSettings()");
      }

   }

   @Override
   protected XmlNode createPublishData() {
      XmlNode settings = this.pendingSettings;
      if (settings == null) {
         try {
            // If onEventRemoved throws, settings is still null and null is returned.
            this.contentView.onEventRemoved(this.settingsManager);
            settings = new XmlNode("settings");
            this.settingsManager.loadFromXML(settings);
         } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - saveSettingsToXML()");
         }
      }

      return settings;
   }

   @Override
   protected void onActiveEvent(XmlNode xmlNode) {
      // A null node is ignored; otherwise this is the same hand-over as setupContent, but
      // pendingSettings is left as it is.
      if (xmlNode != null) {
         try {
            this.settingsManager.saveToXML(xmlNode);
            this.contentView.onEvent(this.settingsManager);
         } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - loadSettingsFromXML()");
         }

      }
   }

   @Override
   protected void performAction(String actionCmd) {
      FrameVisibilityTask undoTask;
      FrameVisibilityTask task;
      if (actionCmd.equals("Increase Font")) {
         // Each font step is bracketed by two FrameVisibilityTask objects with opposite flags,
         // false then true for an increase and true then false for a decrease, registered as one
         // undoable pair; the step itself is onPrepare or onUpdate.
         undoTask = new FrameVisibilityTask(this.getFrameName(), false);
         this.onPrepare();
         task = new FrameVisibilityTask(this.getFrameName(), true);
         UndoManager.ensureInstance().addUndoable(undoTask, task);
      } else if (actionCmd.equals("Decrease Font")) {
         undoTask = new FrameVisibilityTask(this.getFrameName(), true);
         this.onUpdate();
         task = new FrameVisibilityTask(this.getFrameName(), false);
         UndoManager.ensureInstance().addUndoable(undoTask, task);
      } else if (actionCmd.equals("Preferences")) {
         this.editFrameProperties();
      } else {
         super.performAction(actionCmd);
      }

   }

   private void editFrameProperties() {
      TradingSettingsPanel dlg = new TradingSettingsPanel(this.settingsManager);
      HashMap<String, String> params = new HashMap<>(1);
      params.put("frame", this.getFrameReference().getTitle());
      dlg.setTitle(Messages.getMessage("Properties", "id_frame_properties", params));
      dlg.showDialog(this, true);
      // Nothing changes unless the dialog reports it was applied; the dialog is cleaned up either
      // way.
      if (dlg.isApplied()) {
         // One undo action is made before the copy and another after it, and both are registered
         // as a pair.
         StringKeyUndoAction undoTask = new StringKeyUndoAction(this.getFrameName());
         TradingSettings updated = dlg.getSettings();
         this.settingsManager.copyFrom(updated);
         LookSettings look = this.settingsManager.getLookSettings();
         this.contentView.applyStyle(look);
         StringKeyUndoAction task = new StringKeyUndoAction(this.getFrameName());
         UndoManager.ensureInstance().addUndoable(undoTask, task);
      }

      dlg.cleanup();
   }

   @Override
   protected void onPrepare() {
      FontSettings fs = this.settingsManager.getLookSettings().getFontSettings().getSizeControl();
      // The panel font is replaced only when the size change reports true, so a refused step
      // leaves it unchanged.
      if (FontUtils.increaseFontSize(fs)) {
         Font f = FontUtils.getEffectiveFont(fs);
         this.contentView.setFont(f);
      }

   }

   @Override
   protected void onUpdate() {
      FontSettings fs = this.settingsManager.getLookSettings().getFontSettings().getSizeControl();
      // Same rule as onPrepare: no font change when decreaseFontSize returns false.
      if (FontUtils.decreaseFontSize(fs)) {
         Font f = FontUtils.getEffectiveFont(fs);
         this.contentView.setFont(f);
      }

   }

   @Override
   public void applyMenuFont(int menuFontSize, int maxFontSize, Font menuFont) {
      super.applyMenuFont(menuFontSize, maxFontSize, menuFont);
      FontSettings fs = this.settingsManager.getLookSettings().getFontSettings().getSizeControl();
      // The font is rescaled only when isFontModifiedBy returns false for the panel's current
      // font; the gap passed is maxFontSize - menuFontSize, e.g. 4 for menu size 12 and maximum
      // 16.
      if (!FontUtils.isFontModifiedBy(fs, this.contentView.getFont(), menuFont, maxFontSize - menuFontSize)) {
         Font f = FontUtils.scaleFont(fs, menuFont, menuFontSize, maxFontSize);
         this.contentView.setFont(f);
      }
   }

   @Override
   protected void initSize(int dim) {
      try {
         XmlNode defaultDchlSettings = ServiceLocator.getInstance().getCachedResponse("Trading_Algos_default.xml");
         // Without a cached default file there is nothing to adjust.
         if (defaultDchlSettings == null) {
            return;
         }

         TradingSettings dchlSettings = new TradingSettings();
         dchlSettings.saveToXML(defaultDchlSettings);
         CVS.q.G.lookSettings.FontSettings fontSettings = dchlSettings.getLookSettings().getFontSettings();
         // new default size is kept between 9 and 36
         int fontSize = fontSettings.getFontSize();
         // For example, size 34 with dim 5 gives 39, clamped to 36; size 10 with dim -3 gives 7,
         // raised to 9.
         fontSize += dim;
         fontSize = Math.min(fontSize, 36);
         fontSize = Math.max(fontSize, 9);
         fontSettings.setFontSize(fontSize);
         TradingSettings.saveDefault(dchlSettings);
         dchlSettings.release();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosContentPane - saveNewDefaultFontSize() - " + dim);
      }

   }

   @Override
   protected void onInactiveEvent(ModuleConfig config) {
      // The inactive and active handlers pass the same config and pending node to settingsManager;
      // only the active one restyles the panel afterwards.
      this.settingsManager.applyToComponent(config, this.pendingSettings);
   }

   @Override
   protected void onActiveEvent(ModuleConfig config) {
      this.settingsManager.loadIntoComponent(config, this.pendingSettings);
      LookSettings look = this.settingsManager.getLookSettings();
      this.contentView.applyStyle(look);
   }
}
