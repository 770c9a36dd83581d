/*
 * Hosts the PRM settings editor: a tabbed pane with a Look page and a Columns page above a row of
 * four equal-size buttons. The panel keeps a PrmSettings built from the source passed in;
 * prepareSettings makes both pages write their state into it and returns it, and isApplied tells
 * the caller whether the dialog closed through Apply. Default for New and Apply to All act at once
 * after a confirmation dialog, while Apply and Cancel only set the flag and request close. destroy
 * tears down the listener, buttons, tabs, pages and then the settings.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.riskmonitor.RiskMonitorPanel;
import CVS.look.settings2.LookSettings;
import CVS.look.settings2.PrmSettings;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;

/**
 * Main dialog content for PRM settings.
 * <p>
 * This panel shows Look and Columns tabs with Apply, Default for New,
 * Apply to All and Cancel buttons.
 */
public class SettingsDialogPanel extends PopupContent
{
    private PrmSettings settings;
    /**
     * Set only by onCommand: true after Apply, and false after Cancel or when neither was pressed.
     */
    private boolean applied;

    private PrmPanel lookPanel;
    private ColumnChooserPanel columnsPanel;
    private CloseAndMaxTabbedPane tabbedPane;
    private FramePrefsPane buttonBar;

    /**
     * Creates new settings dialog panel.
     *
     * @param source the current PRM settings
     */
    public SettingsDialogPanel(PrmSettings source)
    {
        // Both pages are given parts of this object and destroy releases it, so whatever
        // prepareSettings returns should be used before the panel is destroyed.
        this.settings = new PrmSettings(source);
        this.applied = false;

        // Create panels
        lookPanel = new PrmPanel(settings.getPricingSettings());
        columnsPanel = new ColumnChooserPanel(settings.getDisplaySettings().getColumnSettings());

        // Create tabbed pane
        tabbedPane = createTabs(lookPanel, columnsPanel);

        // Create button bar
        buttonBar = createButtonBar();
        // destroy removes this same listener before the button bar is destroyed.
        buttonBar.addActionListener(getActionListener());

        setLayout(new BorderLayout(10, 10));
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        buttonBar.removeActionListener(getActionListener());

        initButtonBar(buttonBar);
        clearTabs(tabbedPane);

        lookPanel.destroy();
        columnsPanel.destroy();
        settings.release();

        super.destroy();
    }

    /**
     * Gets settings from all panels (for preview/apply).
     *
     * @return updated settings object
     */
    public PrmSettings prepareSettings()
    {
        // The pages copy their on-screen state into settings only here, so any path that reads
        // settings must call this first.
        lookPanel.refresh();
        columnsPanel.refresh();

        return settings;
    }

    /**
     * Checks if user clicked Apply.
     *
     * @return true if changes should be applied
     */
    public boolean isApplied()
    {
        return applied;
    }

    /**
     * Creates the button bar with Apply, Default for New, Apply to All and Cancel.
     */
    private FramePrefsPane createButtonBar()
    {
        FramePrefsPane buttons = FramePrefsPane
                                         .createBuilder()
                                         .withApply()
                                         .withDefaultForNew()
                                         .withApplyToAll()
                                         .withCancel()
                                         .withColumns(10)
                                         .build();

        // Every button gets the width of the widest localized label plus 25 pixels and a height of
        // the font height plus 10. For example, a widest label of 80 px and a font height of 14
        // give buttons of 105 by 24.
        FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        int maxWidth = Math.max(fm.stringWidth(Messages.getMessage("Properties", "Apply")),
                                Math.max(fm.stringWidth(Messages.getMessage("Properties", "Apply to All")),
                                         Math.max(fm.stringWidth(Messages.getMessage("Properties", "Default for New")),
                                                  fm.stringWidth(Messages.getMessage("Properties", "Cancel")))));
        int width = 25 + maxWidth;
        int height = fm.getHeight() + 10;
        buttons.addButton("Apply", width, height);
        buttons.addButton("Default for New", width, height);
        buttons.addButton("Apply to All", width, height);
        buttons.addButton("Cancel", width, height);

        return buttons;
    }

    private void initButtonBar(FramePrefsPane buttons)
    {
        buttons.destroy();
    }

    /**
     * Creates the tabbed pane with Look and Columns tabs.
     */
    private CloseAndMaxTabbedPane createTabs(PrmPanel lookPanel, ColumnChooserPanel columnsPanel)
    {
        CloseAndMaxTabbedPane tabs = new CloseAndMaxTabbedPane(1);
        tabs.setScrollButtonsVisible(false);
        tabs.setTabBorderVisible(false);
        tabs.addPage(Messages.getMessage("Properties", "Look"), lookPanel);
        tabs.addPage(Messages.getMessage("Properties", "Columns"), columnsPanel);

        return tabs;
    }

    private void clearTabs(CloseAndMaxTabbedPane tp)
    {
        tp.removeAll();
    }

    @Override
    protected void onCommand(String s)
    {
        // A null command is ignored instead of being passed to the superclass.
        if (s == null)
            return;

        if (s.equals("Apply"))
        {
            // Apply and Cancel only record the choice and ask to close; reading the settings is
            // left to the caller, through isApplied and prepareSettings.
            applied = true;
            requestClose();
        }
        else if (s.equals("Cancel"))
        {
            applied = false;
            requestClose();
        }
        else if (s.equals("Default for New"))
        {
            ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            dialog.showDialog(this, Messages.getMessage("General", "Acknowledge"), true);

            // Nothing is saved unless the user confirms; the confirmation dialog is destroyed
            // either way.
            if (dialog.wasConfirmed())
            {
                PrmSettings.saveDefaults(prepareSettings().getPricingSettings());
            }

            dialog.destroy();
        }
        else if (s.equals("Apply to All"))
        {
            ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
            dialog.showDialog(this, Messages.getMessage("General", "Acknowledge"), true);

            if (dialog.wasConfirmed())
            {
                // prepareSettings runs first, so the frames receive the current state of the
                // pages.
                applyToExistingFrames(prepareSettings().getPricingSettings());
            }

            dialog.destroy();
        }
        else
        {
            // Commands not handled here go to the PopupContent handling.
            super.onCommand(s);
        }
    }

    private void applyToExistingFrames(LookSettings lookSettings)
    {
        // Any Throwable from the frame lookup or from a frame ends the loop and is reported, so
        // frames after the failing one keep their old look.
        try
        {
            // Get all workspace frames
            ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();

            // Iterate through all frames
            for (int i = 0; i < frames.size(); i++)
            {
                AbstractContentPane frame = (AbstractContentPane)frames.get(i);

                // Find PRM panels and apply theme
                if (frame instanceof RiskMonitorPanel panel)
                {
                    // Only risk monitor frames are updated; other frames in the workspace list are
                    // passed over.
                    panel.setLookSettings(lookSettings);
                }
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "PRM - apply settings to existing frames");
        }
    }
}
