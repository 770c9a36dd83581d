/*
 * Edits price ladder preferences on a private clone of a PriceLineState, so the live ladder is
 * untouched until the caller reads isApplied and getConfig. Toolbar buttons and the Enter and
 * Escape keys lead to onCommand, which closes the popup, saves defaults, pushes the config to
 * every open ladder or opens the theme chooser. While the popup is shown, a ColorRuleListener
 * built on this panel is attached to every settings property; it is added in beforeShow and
 * removed in beforeHide. applyColorRule derives matching foreground, even-row and grid colors from
 * a changed background. destroy tears down the listeners, the sub-widgets and the clone.
 */
package CVS.ladder.view2;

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
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;

class LadderPreferencesPanel extends PopupContent {
	
	private LadderKeyListener keyListener;
	private ColorRuleListener propertyListener;
	/**
	 * Becomes true only through Apply; Cancel resets it, and it starts out false.
	 */
	private boolean applied = false;
	private PriceLineState config;
	private FramePrefsPane toolbar;
	private LabeledControlPanel buttonBar;
	private ProfitLossPreferencesPane optionsPanel;
	
	/**
	 * Order matters: the key listener exists before any widget, the toolbar before the button bar
	 * that wraps it, and the options pane before the layout and the recursive key listener
	 * install.
	 */
	public LadderPreferencesPanel(PriceLineState initialConfig) {
		super();

		// Clone to avoid editing the actual panel
		this.config = (PriceLineState)initialConfig.clone();
		
		// Create a shared key listener
		this.keyListener = new LadderKeyListener(this);

		// Create reusable sub widgets
		this.toolbar = createToolbar();
		this.buttonBar = new LabeledControlPanel(this.toolbar, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);
		// The options pane edits the clone's preferences, cast to LadderPreferences, so the clone
		// must carry that type.
		this.optionsPanel = new ProfitLossPreferencesPane((LadderPreferences)this.config.getPreferences(), this.config.getModel());

		// Layout widgets
		buildLayout();

		// Apply key listener to all widgets
		SwingUtils2.addKeyListenerRecursively(this.optionsPanel, this.keyListener);
	}
	
	@Override
	public void destroy() {
		// Returns at once when already released, so a second destroy does nothing.
		if (isReleased())
			return;
		
		// Remove key listener from all widgets
		SwingUtils2.removeKeyListenerRecursively(this.optionsPanel, this.keyListener);
		
		// Release components
		this.optionsPanel.destroy();			
		// Listeners are detached before widgets are destroyed; the button bar goes before the
		// toolbar it was built around, and the clone is released last, before the base class.
		this.toolbar.removeActionListener(getActionListener());
		this.buttonBar.destroy();
		this.toolbar.destroy();
		// Release the configuration panel
		this.config.release();

		super.destroy();
	}

	private void buildLayout() {
		// Create main scheme
		this.setLayout(new BorderLayout(5, 5));

		this.add(this.optionsPanel, BorderLayout.CENTER);
		this.add(this.buttonBar, BorderLayout.SOUTH);

		// Add insets
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Clicks on this toolbar go to the panel's action listener, which destroy removes again.
	 */
	private FramePrefsPane createToolbar() {
		FramePrefsPane pane = FramePrefsPane.createWithTheme("PriceLadder");
		pane.setActionListener(getActionListener());

		FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// The width fits the widest of four localized labels plus 25 px, so a widest label of 80
		// px gives 105 px; the height is the font height plus 10, so 15 gives 25.
		int width = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply")),
			Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply to All")),
				Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
					metrics.stringWidth(Messages.getMessage("Properties", "Cancel"))))) + 25;
		int height = metrics.getHeight() + 10;

		// All five buttons share that size, and each command string here must match one tested in
		// onCommand.
		pane.addButton("Apply", width, height);
		pane.addButton("Default for New", width, height);
		pane.addButton("Apply to All", width, height);
		pane.addButton("Cancel", width, height);
		pane.addButton("Themes", width, height);

		return pane;
	}
	
	public boolean isApplied() {
		return this.applied;
	}

	/**
	 * Commands not handled here fall through to the base class.
	 */
	@Override
	protected void onCommand(String command) {
		if (command.equals("Apply")) {
			this.applied = true;
			requestClose();
		} else if (command.equals("Default for New")) {
			// Both confirmation branches act only when the user confirms; declining leaves the
			// saved defaults and the other frames unchanged.
			ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
			dlg.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
			if (dlg.wasConfirmed()) {
				this.config.saveDefaultSettings();
			}
		} else if (command.equals("Apply to All")) {
			ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
			dlg.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
			if (dlg.wasConfirmed()) {
				applyThemeToAllFrames();
			}
		} else if (command.equals("Cancel")) {
			this.applied = false;
			requestClose();
		} else if (command.equals("Themes")) {
			showThemeDialog();
		} else {
			super.onCommand(command);
		}
	}
	
	/**
	 * The chooser receives the clone's current odd row background along with the module name.
	 */
	private void showThemeDialog() {
		// Get configuration values 
		ThemesManager themeManager = ThemesManager.getInstance();
		MarketDepthPreferences ladderPreferences = this.config.getPreferences();
		// Display theme chooser
		ModuleConfig selectedTheme = themeManager.showThemeChooser(this, "PriceLadder", (Color)ladderPreferences.getSettings().getProperty("odd row bg color").getValue());
		// Null means no theme was chosen and nothing is stored; the cast requires the chooser to
		// return a PriceLadderModuleTheme for this module.
		if (selectedTheme != null) {
			// Store theme
			((PriceLadderModuleTheme)selectedTheme).saveTo(ladderPreferences);
		}
	}
	
	/**
	 * Hands this same config object to every PriceLadder found in the workspace list; other
	 * entries are skipped.
	 */
	private void applyThemeToAllFrames() {
		// Get application and find all windows
		CVSModulesFactory modulesFactory = CVSModulesFactory.getInstance();
		ObjectListView workspaceInfo = modulesFactory.getWorkspaceInfo();
		// Apply theme to all ladders
		for (int i = 0; i < workspaceInfo.size(); i++) {
			if (workspaceInfo.get(i) instanceof PriceLadder panel) {
				panel.setSettings(this.config);
			}
		}
	}
	
	/**
	 * Refreshes the options pane preview before returning the edited clone itself.
	 */
	public PriceLineState getConfig() {
		this.optionsPanel.refreshPreview();
		return this.config;
	}
	
	/**
	 * Derives companion colors from a changed background property, chosen by its name; names not
	 * listed are ignored. Each foreground is recomputed from the new background through
	 * applyColorToProperty.
	 */
	void applyColorRule(Property p) {
		// Get container
		PropertyContainer settings = this.config.getPreferences().getSettings();
		// Check for matching rule
		if (p.getName().equals("odd row bg color")) {
			// The odd row rule sets four properties: both row foregrounds, the even row background
			// from adjustForBackground, and a grid color computed against both backgrounds.
			Color oddRow = (Color) p.getValue();
			// Derive the even row background
			Color evenRow = ColorUtils.adjustForBackground(oddRow);
			// Grid color computed against both row backgrounds
			Color rowStroke = ThemeColors.computeGridColorAgainst(oddRow, evenRow);
			//Set the foreground colors
			applyColorToProperty(oddRow, settings, "odd row fg color");
			applyColorToProperty(evenRow, settings, "even row fg color");
			//Update the background for the even row
			settings.getProperty("even row bg color").setValue(evenRow);
			//Set the grid color
			settings.getProperty("table grid color").setValue(rowStroke);
		} else if (p.getName().equals("even row bg color")) {
			Color evenRow = (Color) p.getValue();
			// Only the even row changed, so the grid color is recomputed against the stored odd
			// row background and the odd row keeps its colors.
			Color oddRow = (Color)settings.getProperty("odd row bg color").getValue();
			Color rowStroke = ThemeColors.computeGridColorAgainst(oddRow, evenRow);
			applyColorToProperty(evenRow, settings, "even row fg color");
			//Set the grid color
			settings.getProperty("table grid color").setValue(rowStroke);
		} else if (p.getName().equals("odd ladder step bg color")) {
			// Like the row rule, the odd ladder step drives the even step background and both step
			// foregrounds, but no grid color.
			Color oddLadder = (Color) p.getValue();
			Color evenLadder = ColorUtils.adjustForBackground(oddLadder);
			applyColorToProperty(oddLadder, settings, "odd ladder step fg color");
			applyColorToProperty(evenLadder, settings, "even ladder step fg color");
			//Update the background for the even row
			settings.getProperty("even ladder step bg color").setValue(evenLadder);
		} else if (p.getName().equals("even ladder step bg color")) {
			// Changing only the even step recomputes its own foreground and leaves the odd step
			// alone.
			Color evenLadder = (Color) p.getValue();
			applyColorToProperty(evenLadder, settings, "even ladder step fg color");
		} else if (p.getName().equals("last price cell bg color")) {
			Color lastPriceCell = (Color) p.getValue();
			applyColorToProperty(lastPriceCell, settings, "last price cell fg color");
		}
		// Last price
		else if(p.getName().equals("last price cell bg color bid")) {
			Color lastPriceCell = (Color) p.getValue();
			applyColorToProperty(lastPriceCell, settings, "last price cell fg color bid");
		}
		else if(p.getName().equals("last price cell bg color ask")) {
			Color lastPriceCell = (Color) p.getValue();
			applyColorToProperty(lastPriceCell, settings, "last price cell fg color ask");
		} else if (p.getName().equals("high price cell bg color")) {
			Color highProp = (Color) p.getValue();
			applyColorToProperty(highProp, settings, "high price cell fg color");
		} else if (p.getName().equals("low price cell bg color")) {
			Color lowProp = (Color) p.getValue();
			applyColorToProperty(lowProp, settings, "low price cell fg color");
		} else if (p.getName().equals("bid size bg color")) {
			Color sizeProp = (Color) p.getValue();
			applyColorToProperty(sizeProp, settings, "bid size fg color");
		} else if (p.getName().equals("ask size bg color")) {
			Color sizeProp = (Color) p.getValue();
			applyColorToProperty(sizeProp, settings, "ask size fg color");
		} else if (p.getName().equals("best ask bg color")) {
			Color bestAskProp = (Color) p.getValue();
			applyColorToProperty(bestAskProp, settings, "best ask fg color");
		} else if (p.getName().equals("best bid bg color")) {
			Color bestBidProp = (Color) p.getValue();
			applyColorToProperty(bestBidProp, settings, "best bid fg color");
		} else if(p.getName().equals("tooltip box color")) {
			Color tooltipBoxBgColor = (Color)p.getValue();
			applyColorToProperty(tooltipBoxBgColor,settings,"tooltip text color");
		}
	}

	/**
	 * A new listener is made on each show; any failure while attaching is reported rather than
	 * thrown, so showing the popup goes on.
	 */
	private void registerPropertyListener() {
		this.propertyListener = new ColorRuleListener(this);
		// Sign up for adjust color property
		PropertyContainer settings = this.config.getPreferences().getSettings();
		try {
			attachListeners(settings,this.propertyListener);
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"register properties adapter");
		}
	}

	/**
	 * A hide with no registered listener returns here; the field is cleared afterwards so the next
	 * show starts fresh.
	 */
	private void unregisterPropertyListener() {
		// Check if listener exists
		if (this.propertyListener == null)
			return;
		// Get settings
		PropertyContainer settings = this.config.getPreferences().getSettings();
		// Unregister
		try {
			detachListeners(settings,this.propertyListener);
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"unregister properties adapter");
		}
		// Release
		this.propertyListener = null;
	}

	/**
	 * Walks every property name and adds the listener to each existing property; names without a
	 * property are skipped.
	 */
	private void attachListeners(PropertyContainer settings, ColorRuleListener listener) {
		// Sign up for adjust color property
			Property propertyTemp;
			Object prop;
			for(Enumeration keys = settings.propertyNames() ; keys.hasMoreElements();) {
				prop = keys.nextElement();
				propertyTemp = settings.getProperty(prop.toString());
				if(propertyTemp != null)
					propertyTemp.addChangeListener(listener);
			}
	}
	/**
	 * Mirrors attachListeners and returns at once on a null container or listener.
	 */
	private void detachListeners(PropertyContainer settings, ColorRuleListener listener) {
		// Remove the listener from every property
			if(settings == null || listener ==null){
				return;
			}
			Property propertyTemp;
			Object prop;
			for(Enumeration keys = settings.propertyNames() ; keys.hasMoreElements();) {
				prop = keys.nextElement();
				propertyTemp = settings.getProperty(prop.toString());
				if(propertyTemp != null)
					propertyTemp.removeChangeListener(listener);
			}
	}
	/**
	 * The listener is attached before the base show and the screen fit run.
	 */
	@Override
	protected void beforeShow() {
		// Sign up to change color
		registerPropertyListener();
		super.beforeShow();
		super.fitToScreen();
	}
	
	@Override
	protected void beforeHide() {
		// The listener is removed before the base hide runs.
		unregisterPropertyListener();
		super.beforeHide();
	}
	
	/**
	 * Sets key to a color adjusted from c; key must name a property in settings, since the lookup
	 * result is used without a check.
	 */
	private void applyColorToProperty(Color c, PropertyContainer settings, String key) {
		// Compute adjusted color
		Color dst = ColorUtils.getAdjustedColor(c, null, true);
		// Apply adjusted color
		settings.getProperty(key).setValue(dst);
	}
}
