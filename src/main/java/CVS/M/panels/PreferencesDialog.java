/*
 * Shows the application preferences as tabs that edit a working property set derived from the
 * global settings, plus models of the passed and fallback properties. Child panels and buttons
 * send string commands that onCommand dispatches. Ok, when the layout tab reports workspaces
 * enabled, calls applySettings: each panel saves, fonts are pushed to every workspace, data source
 * and property saves start in the background, and differing working values are written back to the
 * originals. Cancel only closes, so originals keep their values. The data source view is built
 * asynchronously and must exist before Ok applies, since SaveBrowserStateTask reads it.
 */
package CVS.M.panels;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.G.email.EmailPanel;
import CVS.G.email.SmtpConfig;
import CVS.quotes.DataSourcePanel;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.contentpanes.CVSModulesFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontSettingsPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.mapping.ui.MappingPanel;
import CVS.tabs.StatusBar;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.GcInvoker;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.MemoryTool;
import CVS.util.SafeNumbers;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.DefaultFontSizeSaver;
import CVS.workspace.ShortcutBar;
import CVS.workspace.MenuPanel;
import CVS.workspace.TriggeringManager;
import CVS.workspace.WorkspaceFrame;
import CVS.workspace.WorkspacesFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class PreferencesDialog extends PopupContent {
    private OkCancelPane buttonPanel;
    /**
     * Set true when Ok passes the workspaces check, just before settings are applied; Cancel sets
     * it false.
     */
    private boolean accepted;
    /**
     * Package-visible so PropertiesTransferTask can save it off the dialog's thread.
     */
    GeneralSettings settingsHolder;
    /**
     * The global properties; transferSettings is the only place here that writes to them.
     */
    private PropertyContainer originalSettings;
    /**
     * The set every tab edits; applied values reach originalSettings only through
     * transferSettings.
     */
    private PropertyContainer workingSettings;
    private PropertyContainer passedSettings;
    private PropertyContainer fallbackSettings;
    private MenuPanel generalPane;
    private MappingPanel dialogSoundsPane;
    private CloseAndMaxTabbedPane tabbedPane;
    /**
     * Both package-visible: InitBrowserViewTask fills desktopView into desktopHost, and
     * SaveBrowserStateTask reads its settings.
     */
    DataSourcePanel desktopView;
    ComponentPanel desktopHost;
    private Font dialogFont;

    private EmailPanel emailPanel;
    private MaintenancePane maintenancePane;

    private GeneralSettingsPanel triggersPane;
    private DesktopPreferencesPanel quoteDataSourcesPane;

    /**
     * Created in initLocalMembers, which buildTabs runs before the tab builders that pass it to
     * their panels.
     */
    private DialogActionListener listener;

    public PreferencesDialog(String title, final PropertyContainer passedProperties, PropertyContainer fallbackProperties,
                             ShortcutBar desktopPreferencesProperties, StatusBar statusBar, ToolsBar toolsBar) {
        setTitle(title);
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
        generalPane = TriggeringManager.getInstance().createSettings();
        try {
            settingsHolder = GeneralSettings.getInstance();
            originalSettings = settingsHolder.getProperties();

            // On failure the passed and fallback models are set to null; workingSettings keeps
            // whatever was assigned before the exception.
            workingSettings = new PropertyGroup(originalSettings).getModel();
            passedSettings = new PropertyGroup(passedProperties).getModel();
            fallbackSettings = new PropertyGroup(fallbackProperties).getModel();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
            passedSettings = null;
            fallbackSettings = null;
        }

        this.setResizable(false);
        accepted = false;
        buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
        buttonPanel.setActionListener(getActionListener());
        desktopHost = new ComponentPanel();
        // Started before the tabs exist; its complete step calls resizeDesktopView, which skips
        // sizing while tabbedPane is still null.
        new InitBrowserViewTask(this).startDefault();
        buildTabs(desktopPreferencesProperties, statusBar, toolsBar);
        // Must follow buildTabs, since it reads toolbar sizes from quoteDataSourcesPane, which
        // createDesktopTab creates.
        sizeButtons();
        SwingUtils2.findFocusableComponent(tabbedPane);
    }

    @Override
    protected void finalize() throws Throwable {
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
        super.finalize();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        try {
            // The base release runs first, then each child panel is released and its field
            // cleared.
            super.dispose();
            if (triggersPane != null) triggersPane.dispose();
            if (desktopView != null) {
                desktopView.dispose();
                desktopView = null;
            }
            if (buttonPanel != null) {
                buttonPanel.removeActionListener(getActionListener());
                buttonPanel.dispose();
                buttonPanel = null;
            }
            if (generalPane != null) {
                generalPane.dispose();
                generalPane = null;
            }
            if (dialogSoundsPane != null){
                dialogSoundsPane.dispose();
                dialogSoundsPane = null;
            }
            if (emailPanel != null) {
                emailPanel.dispose();
                emailPanel = null;
            }
            if (maintenancePane != null) {
                maintenancePane.dispose();
                maintenancePane = null;
            }
            if (triggersPane != null) {
                triggersPane.dispose();
                triggersPane = null;
            }
            if (quoteDataSourcesPane != null) {
                quoteDataSourcesPane.dispose();
                quoteDataSourcesPane = null;
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Release");
        }
    }

    public boolean isAccepted() {
        return accepted;
    }

    private void initLocalMembers() {
        try {
            // May be null; resizeDesktopView falls back to the factory font in that case.
            dialogFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            listener = new DialogActionListener(this);
            emailPanel = new EmailPanel(settingsHolder, workingSettings, dialogFont);
            maintenancePane = new MaintenancePane(getActionListener(), settingsHolder.getGcSettings(), settingsHolder, workingSettings);
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Init local members");
        }
    }

    private void buildTabs(ShortcutBar desktopPreferencesProperties, StatusBar statusBar, ToolsBar toolsBar) {
        try {
            initLocalMembers();
            JScrollPane spGeneral = new JScrollPane(generalPane);
            PanelUtils.styleScrollPane(spGeneral);

            JScrollPane spDesktop = new JScrollPane(desktopHost);
            PanelUtils.styleScrollPane(spDesktop);

            // Tab order: DESKTOP holds quoteDataSourcesPane, LAYOUT holds triggersPane,
            // DIALOGSOUNDS the sound mappings, TRIGGERS generalPane, QUOTEDATASOURCES desktopHost,
            // then Email when gated, then Maintenance.
            tabbedPane = new CloseAndMaxTabbedPane(1);
            tabbedPane.setTabPlacement(1);
            tabbedPane.setScrollButtonsVisible(false);

            tabbedPane.setFont(dialogFont);

            tabbedPane.addPage(PreferenceCategory.DESKTOP.toString(), createDesktopTab(desktopPreferencesProperties, statusBar, toolsBar));

            tabbedPane.addPage(PreferenceCategory.LAYOUT.toString(), createLayoutTab());

            dialogSoundsPane = new MappingPanel();
            dialogSoundsPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            tabbedPane.addPage(PreferenceCategory.DIALOGSOUNDS.toString(), dialogSoundsPane);
            tabbedPane.addPage(PreferenceCategory.TRIGGERS.toString(), spGeneral);
            tabbedPane.addPage(PreferenceCategory.QUOTEDATASOURCES.toString(), spDesktop);
            // With the gate off, email settings stay inside the Maintenance tab instead.
            if (FeatureGate.isBuildCode31()) {
                tabbedPane.addPage(PreferenceCategory.EMAIL.toString(), createEmailTab());
            }
            tabbedPane.addPage(PreferenceCategory.MAINTENANCE.toString(), createMaintenanceTab());

            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(tabbedPane);
            add(Box.createVerticalStrut(5));
            add(buttonPanel);
            add(Box.createVerticalStrut(2));
        } catch (Throwable e) {
            LogManager2.getInstance().getLog(LogCategory.GUI).log("events", "Preferences Dialog:" + e.toString());
        }
    }

    private JScrollPane createDesktopTab(ShortcutBar desktopPreferencesProperties, StatusBar statusBar, ToolsBar toolsBar) {
        quoteDataSourcesPane = new DesktopPreferencesPanel(workingSettings,
                fallbackSettings, passedSettings,
                desktopPreferencesProperties, statusBar, toolsBar, listener);

        JScrollPane jsp = new JScrollPane(quoteDataSourcesPane);
        PanelUtils.styleScrollPane(jsp);
        return jsp;
    }

    private JScrollPane createLayoutTab(){
        triggersPane = new GeneralSettingsPanel(workingSettings, fallbackSettings, listener);
        JScrollPane jsp = new JScrollPane(triggersPane);
        PanelUtils.styleScrollPane(jsp);
        return jsp;
    }

    private Component createEmailTab() {
        var scrollPane = new JScrollPane();
        try {
            var panel = new ComponentPanel();
            // Horizontal glue here and vertical glue below keep the email panel at its preferred
            // size in the top-left corner of the scroll view.
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(emailPanel);
            panel.add(Box.createHorizontalGlue());

            emailPanel.setSize2(emailPanel.getPreferredSize());

            var secondPanel = new ComponentPanel();
            secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));

            secondPanel.add(panel);
            secondPanel.add(Box.createVerticalGlue());

            scrollPane.setViewportView(secondPanel);
            PanelUtils.styleScrollPane(scrollPane);
        } catch (Exception exc) {
            ErrorReporter.report(exc, getClass());
        }
        return scrollPane;
    }


    protected void applySettings() {
        quoteDataSourcesPane.savePreferences();
        triggersPane.saveSettings();

        if (FeatureGate.isBuildCode31()) {
            emailPanel.apply();
        } else {
            maintenancePane.refreshEmail();
        }

        FontSettingsPanel fontPanel = quoteDataSourcesPane.getDockingPanel();
        // Read before fontPanel.applySettings so it holds the previous size; the difference drives
        // both the menu update and the saver below.
        int oldSize = FontFactory.getInstance().resolveDefaultSize();
        int size = fontPanel.getDefaultSize();
        fontPanel.applySettings();
        fontPanel.loadSettings();
        WorkspacesFrame whandler = CVSApplication.getInstance().getWorkspacesFrame();
        whandler.updateFontSize();
        Font newFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        ObjectListView pcontainers = CVSModulesFactory.getInstance().getWorkspaceInfo();
        // Each workspace is updated on its own; an exception in one is reported and the rest still
        // get the new font.
        for (int i = 0; i < pcontainers.size(); i++) {
            try {
                AbstractContentPane ncon = (AbstractContentPane) pcontainers.get(i);
                if (ncon != null) {
                    ncon.applyMenuFont(oldSize, size, newFont);
                    WorkspaceFrame frame = ncon.getFrameReference();
                    if (frame != null) frame.applyFont(newFont);
                }
            } catch (Exception exc) {
                ErrorReporter.report(exc, getClass());
            }
        }
        // Example: old size 12 and new size 14 give diff 2, so DefaultFontSizeSaver(2) runs
        // asynchronously; an unchanged size starts no saver.
        int diff = size - oldSize;
        if (diff != 0) {
            SwingUtils.runLargeOperationAsync(new DefaultFontSizeSaver(diff));
        }
        UIManager.put("ToolTip.font", FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // Frame borders are shown exactly when "Hide the Mobile Data" is false; the cast expects
        // that property to hold a Boolean.
        whandler.setFrameBorders(!(Boolean) workingSettings.getProperty("Hide the Mobile Data").getValue());
        // The task clones desktopView's settings in its constructor, so InitBrowserViewTask must
        // have completed by the time Ok is pressed.
        new SaveBrowserStateTask(this).startDefault();
        TriggeringManager.getInstance().saveSettings(generalPane);
        // GC values are read from the Maintenance pane directly; transferSettings then copies the
        // same properties into the global GC settings.
        int intervalTime = (Integer) maintenancePane.getSettings().getProperty("GC Interval Time").getValue();
        GcInvoker.getInstance().setInterval(intervalTime);
        MemoryTool.setThresholdLimit((Integer) maintenancePane.getSettings().getProperty("GC Threshold Memory").getValue());
        // Runs before PropertiesTransferTask starts, so the background save writes the transferred
        // values.
        transferSettings();
        whandler.getProcessManager().reload();
        // The save runs on its own worker thread, so Ok closes the dialog without waiting for it.
        new PropertiesTransferTask(this, "Transfer new properties to original thread").start();
        if (FeatureGate.isBuildCode31()){
            emailPanel.setConfig(SmtpConfig.getInstance());
            SmtpConfig.getInstance().save();
        }
    }

    // Copies values changed in the working copy back into the original settings
    private void transferSettings() {
        Property src = null, dest = null;
        String key = null;
        // Walks only the original keys, so each must also exist in workingSettings and hold a
        // non-null value in originalSettings; a value is written only when equals reports a
        // difference.
        Enumeration list = originalSettings.propertyNames();
        while (list.hasMoreElements()) {
            key = (String) list.nextElement();
            src = originalSettings.getProperty(key);
            dest = workingSettings.getProperty(key);
            if (!src.getValue().equals(dest.getValue())) {
                src.setValue(dest.getValue());
            }
        }
        // GC settings are not part of the property walk and are copied as a whole from the
        // Maintenance pane.
        settingsHolder.getGcSettings().copyFrom(maintenancePane.getSettings());
    }

    @Override
    protected void beforeShow() {
        fitToScreen();
        tabbedPane.updateTabLayout();
    }

    // Handle button actions
    @Override
    protected void onCommand(String cmd) {
        // Read for every command; Ok returns with the dialog still open and accepted unchanged
        // when workspaces are disabled in the layout tab.
        boolean generalPanelValue = triggersPane.isWorkspacesEnabled();
        if (cmd.equals("Ok")) {
            if (!generalPanelValue) return;
            accepted = true;
            applySettings();
            requestClose();
        } else if (cmd.equals("Cancel")) {
            accepted = false;
            requestClose();
        } else if (cmd.equals("Customize Shortcut Bar")) {
            quoteDataSourcesPane.openShortcutsEditor();
        } else if (cmd.equals("Upload Logs")) {
            quoteDataSourcesPane.uploadLogs();
        } else if (cmd.equals("Generate Quotes Report")) {
            quoteDataSourcesPane.generateQuotesReport();
        } else if (cmd.equals("Generate OE Report")) {
            quoteDataSourcesPane.generateOeReport();
        } else if (cmd.equals("clear_cache")) {
            maintenancePane.clearBrowserCache();
        } else if (cmd.equals("upload browser logs")) {
            maintenancePane.uploadBrowserLogs();
        } else if (cmd.equals("Clear charts cache")) {
            maintenancePane.clearChartsCache();
        } else {
            // Any command not matched here goes to the PopupContent handling.
            super.onCommand(cmd);
        }
    }

    public boolean isDirty() {
        return false;
    }

    public PropertyContainer getFallbackSettings() {
        return fallbackSettings;
    }
    public PropertyContainer getPassedSettings() {
        return passedSettings;
    }

    public void refreshTriggers() {
        triggersPane.refreshWorkspaces();
    }

    private Component createMaintenanceTab() {
        var js = new JScrollPane(maintenancePane);
        PanelUtils.styleScrollPane(js);
        return js;
    }

    private void sizeButtons() {
        int[] tbWidth = quoteDataSourcesPane.getToolbarWidths();
        int[] tbHeight = quoteDataSourcesPane.getToolbarHeights();
        // Toolbars and Ok/Cancel share the largest toolbar width and height; widths {80, 95} and
        // heights {22, 24} give every button 95 by 24.
        int width = SafeNumbers.maxValue(tbWidth);
        int height = SafeNumbers.maxValue(tbHeight);
        quoteDataSourcesPane.setToolbarSize(width, height);
        buttonPanel.setButtonSize("Ok", width, height);
        buttonPanel.setButtonSize("Cancel", width, height);
    }

    /**
     * Called from InitBrowserViewTask.complete once the view exists.
     */
    final void resizeDesktopView() {
        CloseAndMaxTabbedPane tabs = this.tabbedPane;
        DataSourcePanel sp = this.desktopView;
        if (sp == null || tabs == null) return;
        Font f = this.dialogFont;
        if (f == null) f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(f);
        int fh = fm.getHeight();
        // Height leaves room for one text line plus 25 px and width trims 20 px; tabs preferring
        // 400 by 300 with a 15 px font line give a 380 by 260 view.
        int h = tabs.getPreferredSize().height - (fh + 25);
        int w = tabs.getPreferredSize().width - 20;
        sp.setPreferredSize(new Dimension(w, h));
    }
}
