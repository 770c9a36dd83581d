/*
 * Popup editor for the look of event-based instrument frames. It edits a copy of the given
 * Settings, and the caller reads the result through getSettings and isApplied. The footer's
 * commands arrive in onCommand: Apply and Cancel set the applied flag and request closing, the two
 * bulk actions ask for confirmation first, and Themes writes a chosen color scheme into the
 * palette. Enter and Escape reach the same commands through a key listener attached to every
 * component of the preview table. dispose undoes the listener registrations and releases the copy.
 */
package CVS.look.settings;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.eventinstruments.EventBasedInstrumentsColorScheme;
import CVS.eventinstruments.EventBasedInstrumentsContentPane;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class EventBasedSettingsPanel extends PopupContent
{
	private PanelKeyListener 	keyListener;
	private boolean				applied;
	private Settings			settings;
	private ControlPane 		footer;
	private LookPreviewPanel	table;
	
	public EventBasedSettingsPanel(Settings settings)
	{
		// Edits go to a copy; dispose releases it, after which getSettings returns null.
		this.settings = settings.copy();
		initComponents();
		layoutComponents();
		
		// Must follow initComponents, because the table and the key listener are created there.
		SwingUtils2.addKeyListenerRecursively(table, keyListener);
	}
	
	@Override
	public void dispose()
	{
		if (canClose()) return;
		
		if (settings != null)
		{
			settings.release();
			settings = null;
		}
		
		SwingUtils2.removeKeyListenerRecursively(table, keyListener);
		
		if (footer != null)
		{
			footer.removeListener(getActionListener());
			footer.dispose();
		}

		super.dispose();
	}
	
	public void initComponents()
	{
		createFooter();
		// The preview edits the copy's palette object directly, so the theme chooser and the
		// preview change the same values.
		table = new LookPreviewPanel(settings.getPalette());
        // Called after footer and table exist and settings is set, so the overridden setFont
        // passes the font to both.
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        keyListener = new PanelKeyListener(this);
	}
	
	private void createFooter()
	{
		footer = FramePrefsPane.createWithTheme("Event Based Instruments");
		footer.addListener(getActionListener());
	}
	
	public void layoutComponents()
	{
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		JScrollPane  scroller = new JScrollPane(table);
		
		setLayout(new BorderLayout(5, 30));
		
		add(scroller, BorderLayout.CENTER);
		add(footer, BorderLayout.SOUTH);
	}
	
	public Settings getSettings()
	{
		return settings;
	}

	
	public boolean isApplied()
	{
		return applied;
	}

	@Override
	protected void onCommand(String command)
	{
		switch (command)
		{
		case "Apply":
		{
			// Read by the caller through isApplied after the popup closes.
			applied = true;
			requestClose();
			
			break;
		}

		case "Apply to All":
		{
			ConfirmationDialog cd = new ConfirmationDialog(
				Messages.getMessage("General", "id_apply_settings_existing_frames"));
			cd.showDialog(this, Messages.getMessage("General", "Acknowledge"), true);
	
			// Nothing is applied when the dialog is dismissed without confirming.
			if (cd.wasConfirmed()) 
				applyToExistingFrames(settings);
			
			break;
		}

		case "Default for New":
		{
			ConfirmationDialog cd = new ConfirmationDialog(
				Messages.getMessage("General", "id_save_settings_as_default"));
			cd.showDialog(this, Messages.getMessage("General", "Acknowledge"), true);
	
			if (cd.wasConfirmed()) 
				Settings.saveDefault(settings);
			
			break;
		}

		case "Themes":
		{
			showThemes();
			break;
		}

		case "Cancel":
		{
			applied = false;
			requestClose();
			
			break;
		}

		default:
		{
			super.onCommand(command);
		}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void applyToExistingFrames(Settings settings)
	{
		for (AbstractContentPane frame : (Iterable<AbstractContentPane>) CVSModulesFactory.getInstance().getWorkspaceInfo())
		{
			// Frames are matched by their type string, and each match is cast to the event-based
			// content pane.
			if ("Event Based Instruments".equals(frame.getFrameType()))
			{
				((EventBasedInstrumentsContentPane) frame).applyEntry(settings.getPalette());
			}
		}
	}
	
	private void showThemes()
	{
		ThemesManager themeManager = ThemesManager.getInstance();
		
		ModuleConfig cfg = themeManager.showThemeChooser(this, "Event Based Instruments"
			,settings.getPalette().getColor("background"));
		
		// A null result leaves the palette unchanged; otherwise the config is cast to the
		// event-based color scheme and copied into the palette.
		if (cfg != null)
		{
			EventBasedInstrumentsColorScheme p = (EventBasedInstrumentsColorScheme) cfg;
			p.applyTo(settings.getPalette());
		}
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		
		// settings is null before the constructor copies it and after dispose; footer and table
		// are not touched then.
		if (settings == null)
		{
			return;
		}
		
		try
		{
			footer.setFont(font);
			table.setFont(font);
		}
		catch (Exception x)
		{
			ErrorReporter.report(x, getClass());
		}
	}
	
}
