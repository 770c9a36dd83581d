/*
 * Popup for editing depth-of-market preferences on a cloned LadderSettings: the editor pane shows
 * the copy, and the footer buttons decide its fate. Apply stores the column choices and marks the
 * dialog applied, Cancel closes without that mark, Default for New and Apply to All each ask for
 * confirmation, and Themes opens the theme chooser. While shown, a PropertiesAdapter listens to
 * every preference property so onPropertyChanged can derive dependent colors; it is added in
 * beforeShow and removed in beforeHide. isApplied and getSettings report the outcome.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;

class PreferencesDialog extends PopupContent
{

   /**
    * Non-null only between beforeShow and beforeHide.
    */
   private PropertiesAdapter propertiesAdapter;
   /**
    * Added to every component in the editor and removed again in destroy.
    */
   private ButtonKeyHandler listener;

   /**
    * True only after Apply; Cancel resets it.
    */
   private boolean applied = false;
   private LadderSettings settings;
   private FramePrefsPane buttonBar;
   private LabeledControlPanel dialogFooter;
   private DomPreferencesPane editor;

   /**
    * Creates the dialog on a copy of the given settings.
    *
    * @param settings settings to edit
    */
   public PreferencesDialog(final LadderSettings settings) {
      // All edits go to the result of settings.clone(), which destroy later releases.
      this.settings = (LadderSettings) settings.clone();
      // The footer wraps the button bar, so the bar is built first.
      buttonBar = createButtonBar();
      dialogFooter = new LabeledControlPanel(buttonBar, "CVS.Modules.MarketDepth.DepthOfMarket.PreferrencesDialog", 0);
      editor = new DomPreferencesPane(this.settings);

      listener = new ButtonKeyHandler(this);

      buildContent();

      // Attached after layout, recursively over the editor's whole component tree.
      SwingUtils2.addKeyListenerRecursively(editor, listener);
   }

   @Override
   public void destroy() {
      if (canClose()) {
         return;
      }

      // Cleanup undoes the constructor: key listener, editor, footer, the bar's action listener
      // and the bar, then the cloned settings.
      SwingUtils2.removeKeyListenerRecursively(editor, listener);

      editor.destroy();

      dialogFooter.destroy();

      buttonBar.removeActionListener(this.getActionListener());
      buttonBar.destroy();

      settings.release();

      super.destroy();
   }


   /*
    * Used to build the dialog "Content" pane
    *
    */
   private void buildContent() {
      try {
         setLayout(new BorderLayout(5, 5));

         add(editor, BorderLayout.CENTER);
         add(dialogFooter, BorderLayout.SOUTH);

         setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      } catch (Exception oException) {
         ErrorReporter.report(oException, getClass(), "Building content pane");
      }
   }

   /**
    * Gives the five buttons one size: the widest of four localized labels plus 25 pixels, by the
    * font height plus 10.
    */
   private FramePrefsPane createButtonBar() {
      FramePrefsPane dialogButtons;

      dialogButtons = FramePrefsPane.createWithTheme("DepthOfMarket");
      // Clicks go to this popup's action listener, which destroy removes again.
      dialogButtons.setActionListener(getActionListener());

      FontMetrics fontMetrics;
      fontMetrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      int width1 = fontMetrics.stringWidth(Messages.getMessage("Properties","Apply"));
      int width2 = fontMetrics.stringWidth(Messages.getMessage("Properties","Apply to All"));
      int width3 = fontMetrics.stringWidth(Messages.getMessage("Properties","Default for New"));
      int width4 = fontMetrics.stringWidth(Messages.getMessage("Properties","Cancel"));
      // For label widths 30, 48, 72 and 40 the width is 72 + 25 = 97; with a font height of 15
      // every button is 97 by 25, Themes included though its label is not measured.
      int width = Math.max(width1, Math.max(width2, Math.max(width3, width4))) + 25;
      int height = fontMetrics.getHeight() + 10;
      dialogButtons.setButtonSize("Apply", width, height);
      dialogButtons.setButtonSize("Default for New", width, height);
      dialogButtons.setButtonSize("Apply to All", width, height);
      dialogButtons.setButtonSize("Cancel", width, height);
      dialogButtons.setButtonSize("Themes", width, height);

      return dialogButtons;
   }

   /**
    * If apply button is pressed
    *
    */
   public boolean isApplied() {
      return applied;
   }

   /**
    * Every DepthOfMarketModule in the workspace receives this same settings object through
    * setSettings; other panes are skipped.
    */
   private void applyToFrames() {
      ObjectListView v = CVSModulesFactory.getInstance().getWorkspaceInfo();
      for (int i = 0; i < v.size(); i++) {
         AbstractContentPane map_item = (AbstractContentPane) v.get(i);
         if (map_item instanceof DepthOfMarketModule) {
            DepthOfMarketModule s = (DepthOfMarketModule) map_item;
            s.setSettings(settings);
         }
      }
   }

   @Override
   protected void onCommand(String command) {

      // A column list is stored only when the editor returns one; null leaves that setting as it
      // was.
      if (command.equals("Apply") == true) {
         Vector columns = editor.getSelectedColumns();
         if (null != columns) {
            settings.setPausedColumns(columns);
         }
         columns = editor.getAvailableColumns();
         if (null != columns) {
            settings.setAvailableColumns(columns);
         }
         // Set before requestClose, so it is already true when the close begins.
         applied = true;
         requestClose();

      } else if (command.equals("Default for New") == true) {

         // Saved as the default only if confirmed; the confirmation dialog is destroyed either
         // way.
         ConfirmationDialog f = new ConfirmationDialog(Messages.getMessage("General","id_save_settings_as_default"));

         f.show(this, Messages.getMessage("General","Acknowledge"), true);
         if (f.wasConfirmed()) {
            settings.saveAsDefault();
         }
         f.destroy();
      } else if (command.equals("Apply to All") == true) {

         // Existing frames get the settings only after confirmation.
         ConfirmationDialog f = new ConfirmationDialog(Messages.getMessage("General","id_apply_settings_existing_frames"));

         f.show(this, Messages.getMessage("General","Acknowledge"), true);
         if (f.wasConfirmed()) {
            applyToFrames();
         }
         f.destroy();
      } else if (command.equals("Cancel") == true) {
         applied = false;
         requestClose();
      } else if (command.equals("Themes") == true) {
         showThemes();
      } else {
         // Unrecognized commands go to the base popup.
         super.onCommand(command);
      }
   }

   /**
    * Opens the chooser on the current odd row background; a chosen theme, cast to DomTheme, writes
    * itself into the preferences, and null changes nothing.
    */
   private void showThemes() {
      ThemesManager mgr = ThemesManager.getInstance();
      MarketDepthPreferences prefs = settings.getPreferences();
      ModuleConfig config = mgr.showThemeChooser(this, "DepthOfMarket", (Color) prefs.getSettings().getProperty("odd row bg color").getValue());
      if (config != null) {
         DomTheme es = (DomTheme) config;
         es.saveTo(prefs);
      }
   }

   public LadderSettings getSettings() {
      return settings;
   }

   /**
    * Keeps colors readable: when a background changes, applyColorPair derives the matching
    * foreground, and the odd backgrounds also derive the even background and, for the main table,
    * the grid color.
    */
   void onPropertyChanged(Property property) {
      PropertyContainer pc = settings.getPreferences().getSettings();

      if (property.getName().equals("odd row bg color")) {
         Color color;
         Color bg;
         Color grid;

         // For a new odd background c, the even background becomes adjustForBackground(c), the odd
         // foreground derives from c, the even foreground from that derived background, and the
         // grid from c against it.
         color = (Color) property.getValue();
         bg = ColorUtils.adjustForBackground(color);
         grid = ThemeColors.computeGridColorAgainst(color, bg);

         applyColorPair(color, pc, "odd row fg color");
         applyColorPair(bg, pc, "even row fg color");

         pc.getProperty("even row bg color").setValue(bg);
         pc.getProperty("table grid color").setValue(grid);
      } else if (property.getName().equals("even row bg color")) {
         // Only the even side and the grid change; the odd background is read as it stands.
         Color color = (Color) property.getValue();
         Color grid = ThemeColors.computeGridColorAgainst((Color) pc.getProperty("odd row bg color").getValue(), color);

         applyColorPair(color, pc, "even row fg color");
         pc.getProperty("table grid color").setValue(
                 grid);

      } else if (property.getName().equals("odd row bg color price column")) {

         // Price-column colors follow the same pattern but have no grid color.
         Color bg2;
         Color color;
         color = (Color) property.getValue();
         bg2 = ColorUtils.adjustForBackground(color);

         applyColorPair(color, pc, "odd row fg color price column");
         applyColorPair(bg2, pc, "even row fg color price column");

         pc.getProperty("even row bg color price column").setValue(
                 bg2);

      } else if (property.getName().equals("even row bg color price column")) {
         Color bg2 = (Color) property.getValue();
         applyColorPair(bg2, pc, "even row fg color price column");

      } else if (property.getName().equals("last price cell bg color")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "last price cell fg color");
      } else if (property.getName().equals("last price cell bg color ask")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "last price cell fg color ask");

      } else if (property.getName().equals("last price cell bg color bid")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "last price cell fg color bid");

      } else if (property.getName().equals("high price cell bg color")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "high price cell fg color");
      } else if (property.getName().equals("low price cell bg color")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "low price cell fg color");
      } else if (property.getName().equals("bid size bg color")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "bid size fg color");
      } else if (property.getName().equals("ask size bg color")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "ask size fg color");
      } else if (property.getName().equals("tooltip box color")) {
         Color color = (Color) property.getValue();
         applyColorPair(color, pc, "tooltip text color");
      }
   }

   /**
    * A new adapter on each show; a failure while adding listeners is reported, and
    * propertiesAdapter stays set.
    */
   private void registerAdapter() {
      propertiesAdapter = new PropertiesAdapter(this);
      MarketDepthPreferences prefs = settings.getPreferences();
      try {
         addListeners(prefs.getSettings(), propertiesAdapter);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "register properties adapter");
      }
   }

   private void unregisterAdapter() {
      // Null means nothing is registered, so a hide without a show does nothing.
      if (propertiesAdapter == null) {
         return;
      }

      MarketDepthPreferences prefs = settings.getPreferences();
      try {
         removeListeners(prefs.getSettings(), propertiesAdapter);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "unregister properties adapter");
      }
      // Cleared even when removal failed, so the next show builds a fresh adapter.
      propertiesAdapter = null;
   }

   /**
    * Listens to each property the container names; a name with no property is skipped.
    */
   private void addListeners(PropertyContainer values, PropertiesAdapter pa) {
      Enumeration keys = values.propertyNames();
      while (keys.hasMoreElements()) {
         Property value = values.getProperty(((String) keys.nextElement()).toString());
         if (value != null) {
            value.addChangeListener(pa);
         }
      }
   }

   private void removeListeners(PropertyContainer values, PropertiesAdapter pa) {
      // Nothing to remove from a null container or with a null adapter.
      if (values == null || pa == null) {
         return;
      }
      Enumeration keys = values.propertyNames();
      while (keys.hasMoreElements()) {
         Property value = values.getProperty(((String) keys.nextElement()).toString());
         if (value != null) {
            value.removeChangeListener(pa);
         }
      }
   }

   @Override
   protected void beforeShow() {
      // Listeners are attached before the base show runs and the popup is fitted to the screen.
      registerAdapter();
      super.beforeShow();
      super.fitToScreen();
   }

   @Override
   protected void beforeHide() {
      // Listeners are removed before the base hide.
      unregisterAdapter();
      super.beforeHide();
   }

   /**
    * Derives a foreground from the background via ColorUtils.getAdjustedColor and stores it under
    * propertyName.
    */
   private void applyColorPair(Color color, PropertyContainer pc, String propertyName) {
      Color fg = ColorUtils.getAdjustedColor(color, null, true);
      pc.getProperty(propertyName).setValue(fg);
   }
}
