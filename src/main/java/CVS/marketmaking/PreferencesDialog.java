package CVS.marketmaking;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;

/**
 * Represents the preferences dialog for the market making module.
 */
class PreferencesDialog
	extends PopupContent
{
	//specfies whether the changes have been applied
	private boolean applied;

	//keep a copy of the settings to be configured
	private MarketMakingSettings settings;
	//form button panel
	private FramePrefsPane buttonPanel;

	//components
	private LabeledControlPanel footerPanel;
	private ColorPreferencesPanel preferencesPanel;

	//keyboard listener
	private PreferencesKeyListener keyListener;

	/**
	 * Construct an object.
	 */
	public PreferencesDialog(MarketMakingSettings pSettings)
	{
		//keep a temporary copy of the settings
		settings = (MarketMakingSettings)pSettings.clone();

		//create the button panel
		buttonPanel = createButtonPanel();
		footerPanel = new LabeledControlPanel(buttonPanel, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);

		//create the preferences panel
		preferencesPanel = new ColorPreferencesPanel();
		// The panel is filled from the caller's settings, but edits go only into the clone kept in
		// settings. Cancel therefore leaves the caller's object untouched. Read getSettings only
		// when isApplied is true.
		preferencesPanel.loadSettings(pSettings);

		//build the dialog layout
		buildLayout();

		//keyboard listener
		keyListener = new PreferencesKeyListener(this);

		// The listener is added to every child, so Enter and Escape work wherever focus is.
		// destroy removes it the same way.
		SwingUtils2.addKeyListenerRecursively(preferencesPanel, keyListener);
	}

	/**
	 * Releases resources and discards references to enable garbage collection.
	 */
	@Override
	public void destroy()
	{
		if (canClose())
			return;

		buttonPanel.removeActionListener(getActionListener());

		SwingUtils2.removeKeyListenerRecursively(preferencesPanel, keyListener);

		preferencesPanel.destroy();

		footerPanel.destroy();

		buttonPanel.destroy();

		// Releases only the clone made in the constructor.
		settings.release();

		super.destroy();
	}

	/**
	 * Build the dialog layout.
	 */
	private void buildLayout()
	{
		try
		{
			//layout the components
			setLayout(new BorderLayout(5, 5));
			add(preferencesPanel,BorderLayout.CENTER);
			add(footerPanel,BorderLayout.SOUTH);
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - build preferrences dialog");
		}
	}

	/**
	 * Create the button panel.
	 */
	private FramePrefsPane createButtonPanel()
	{
		// The buttons are added below with their own sizes, so the builder only sets the padding.
		FramePrefsPane panel = FramePrefsPane.createBuilder()
				.withColumns(10)
				.build();

		//set the command listener.
		panel.setActionListener(getActionListener());

		FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// The width fits the wider of two labels plus 50: labels of 40 and 90 pixels give 140. The
		// height is the font height plus 10, so 15 gives 25.
		final int buttonWidth = 50 + Math.max(fm.stringWidth(Messages.getMessage("Properties", "Apply")),
				fm.stringWidth(Messages.getMessage("Properties", "Default for New")));

		final int buttonHeight = fm.getHeight() + 10;

		// These labels are the command strings matched in onCommand, so rename both together.
		panel.addButton("Apply", buttonWidth, buttonHeight);
		panel.addButton("Default for New", buttonWidth, buttonHeight);
		panel.addButton("Cancel", buttonWidth, buttonHeight);
		panel.addButton("Themes", buttonWidth, buttonHeight);

		return panel;
	}

	/**
	 * Get the properties container.
	 */
	public MarketMakingSettings getSettings()
	{
		return settings;
	}

	/**
	 * Check if the changes were applied.
	 */
	public boolean isApplied()
	{
		return applied;
	}

	/**
	 * A command was fired
	 */
	@Override
	protected void onCommand(String pCommand)
	{
		//apply the changes
		if ( pCommand.equals("Apply") )
		{
			//save the panel values into the settings
			preferencesPanel.saveSettings(settings);

			//set the applied flag and close the window
			applied = true;
			requestClose();
		}
		//save the settings as default
		else if ( pCommand.equals("Default for New") )
		{
			// Saves the panel values into the clone and as module defaults. The dialog stays open
			// and applied is unchanged.
			ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
			dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
			if (dialog.wasConfirmed())
			{
				//save the panel values into the settings
				preferencesPanel.saveSettings(settings);
				//save the default settings
				saveDefaultSettings();
			}
		}
		else if ( pCommand.equals("Cancel") )
		{
			//set the applied flag and close the window
			applied = false;
			requestClose();
		}
		//show the theme chooser
		else if ( pCommand.equals("Themes") )
			chooseTheme();
		else
			super.onCommand( pCommand);
	}

	/**
	* Shows the theme chooser.
	*/
	private void chooseTheme()
	{
		// The panel values are saved first, so the chooser starts from the current even
		// background. A chosen theme is written into the clone and reloaded into the panel. A null
		// result changes nothing.
		ThemesManager themesManager = ThemesManager.getInstance();

		//force refresh
		preferencesPanel.saveSettings(settings);

		//acquire the even background color
		Color gridColor = settings.getSettings().getColor("ebg");

		//pop up the theme chooser and acquire the selected theme
		ModuleConfig config = themesManager.showThemeChooser(this, "Market Making", gridColor);
		if (config != null)
		{
			((MarketMakingTheme) config).writeThemeProperties(settings);

			//force refresh
			preferencesPanel.loadSettings(settings);
		}
	}

	/**
	 * Saves the default settings for this module.
	 */
	private void saveDefaultSettings()
	{
		try
		{
			MarketMakingSettings.saveDefaults(settings.getSettings());
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Preferrence Dialog - save default settings");
		}
	}
}
