/*
 * Builds the Maintenance tab of the preferences dialog: a browser cache group (cache storage and
 * cookies checkboxes with clear and upload-logs buttons), a charts cache group, an email group
 * unless FeatureGate.isBuildCode31() is true, and a garbage collection settings pane. Each button
 * fires its command name into the shared listener, and PreferencesDialog.onCommand routes those
 * names back to clearBrowserCache, uploadBrowserLogs and clearChartsCache. The controls must exist
 * before layout, because the row builders add the buttons and checkboxes that initControls
 * creates. dispose detaches the shared listener from the buttons so they no longer reach the
 * dialog.
 */
package CVS.M.panels;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.G.email.DefaultEmailPanel;
import CVS.G.gc.GCProperties;
import CVS.G.gc.GCPropertiesPane;
import CVS.charts.cache.ChartCache;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;
import CVS.web_support.WebBrowser.Browsers.JXBrowserImpl;

import com.teamdev.jxbrowser.engine.RenderingMode;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MaintenancePane extends DisposablePanel {
    private AbstractButton cookiesCheckBox;
    private CVSCheckBox cacheStorageCheckBox;
    private ComponentButton clearCacheButton;
    private ComponentButton uploadLogsButton;
    private ComponentButton clearChartsButton;

    /**
     * Shared by all three buttons; the string passed to each ComponentButton constructor
     * ("clear_cache", "upload browser logs", "Clear charts cache") is the command
     * PreferencesDialog.onCommand matches.
     */
    private StringActionListener actionListener;

    private GCPropertiesPane chartsSettingsPane;

    private DefaultEmailPanel emailPane;

    private final GeneralSettings generalSettings;
    private final PropertyContainer properties;


    public MaintenancePane(final StringActionListener listener, final GCProperties gcProperties,
                           final GeneralSettings generalSettings, final PropertyContainer properties) {
        actionListener = listener;
        this.generalSettings = generalSettings;
        this.properties = properties;
        // initControls must run first because layoutPanels places the controls it creates. A
        // failure in either step is reported and leaves a partly built pane instead of throwing
        // from the constructor.
        try {
            initControls();
            layoutPanels(gcProperties);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MaintenancePane.MaintenancePane() - ");
        }
    }

    /**
     * Detaches the shared listener from each button and drops the button, and releases the GC pane
     * (which stops its memory task), before the base release.
     */
    @Override
    public void dispose() {
        if (canClose()) return;
        if (clearCacheButton != null) {
            clearCacheButton.removeFireListener(actionListener);
            clearCacheButton = null;
        }
        if (uploadLogsButton != null) {
            uploadLogsButton.removeFireListener(actionListener);
            uploadLogsButton = null;
        }
        if (clearChartsButton != null) {
            clearChartsButton.removeFireListener(actionListener);
            clearChartsButton = null;
        }
        if (chartsSettingsPane != null) {
            chartsSettingsPane.release();
        }
        super.dispose();
    }

    private void initControls() {
        // The constructor argument is the command name; the visible text is replaced with the
        // localized label on the next line.
        clearChartsButton = new ComponentButton("Clear charts cache");
        clearChartsButton.setText(Messages.getMessage("Properties", "id_clear_cache"));
        clearChartsButton.setToolTipText(Messages.getMessage("Properties", "id_clear_cache_tooltip"));
        clearChartsButton.addFireListener(actionListener);

        // Created in every build, but only placed on screen by createCachePanel when the
        // build-code gate is off.
        emailPane = new DefaultEmailPanel(generalSettings, properties);


        // Both checkboxes start selected, so by default a clear removes cache storage and cookies
        // together.
        cacheStorageCheckBox = new CVSCheckBox("Cache Storage", Messages.getMessage("Properties", "id_cache_storage"), false);
        cacheStorageCheckBox.setSelected(true);

        cookiesCheckBox = new CVSCheckBox("Cookies", Messages.getMessage("Properties", "id_cookies"), false);
        cookiesCheckBox.setSelected(true);

        clearCacheButton = new ComponentButton("clear_cache");
        clearCacheButton.setText(Messages.getMessage("Browser", "clear"));
        clearCacheButton.setToolTipText(Messages.getMessage("Browser", "clear_tooltip"));
        clearCacheButton.addFireListener(actionListener);

        uploadLogsButton = new ComponentButton("upload browser logs");
        uploadLogsButton.setText(Messages.getMessage("Browser", "id_upload_logs"));
        uploadLogsButton.setToolTipText(Messages.getMessage("Browser", "id_upload_logs_toolip"));
        uploadLogsButton.addFireListener(actionListener);

        // Runs last because it needs both buttons to exist; it fixes their widths before any
        // layout measures them.
        matchButtonWidths();
    }


    private void layoutPanels(final GCProperties gcProperties) {
        // Row 0 holds a two-column grid with the browser cache group on the left and the charts
        // (and email) group on the right; row 1 holds the GC settings pane.
        setLayout(new GridBagLayout());
        var browserCachePanel = createBrowserCachePanel();
        var cachePanel = createCachePanel();
        chartsSettingsPane = new GCPropertiesPane(gcProperties);
        var panel = new JPanel(new GridLayout(0, 2, 0, 0));
        panel.add(browserCachePanel);
        panel.add(cachePanel);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(panel, gbc);

        // Only row 1 has vertical weight, so extra height goes to it; with HORIZONTAL fill and the
        // NORTHWEST anchor the GC pane stays at its preferred height at the top of that cell.
        gbc.weighty = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(chartsSettingsPane, gbc);
    }

    private JPanel createChartsPanel() {
        var panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        var border = BorderFactory.createTitledBorder(Messages.getMessage("General", "Charts"));
        // Title uses the overridden getFont, so it follows the application's plain default font.
        border.setTitleFont(getFont());
        panel.setBorder(border);

        JLabel lblClearCache = new JLabel();
        lblClearCache = new JLabel(Messages.getMessage("Properties", "id_clear_charts_cache"));
        lblClearCache.setFont(getFont());
        panel.setFont(getFont());
        panel.add(Box.createHorizontalStrut(5));
        panel.add(clearChartsButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(lblClearCache);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    private JPanel createEmailPanel() {
        var panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        var border = BorderFactory.createTitledBorder(Messages.getMessage("General", "Email"));
        border.setTitleFont(getFont());
        panel.setBorder(border);
        panel.add(emailPane);
        return panel;
    }

    private JPanel createCachePanel() {
        var chartsPanel = createChartsPanel();
        // With the gate on, only the charts group is returned; PreferencesDialog then shows email
        // settings in their own Email tab under the same gate.
        if (FeatureGate.isBuildCode31()) return chartsPanel;
        var emailPanel = createEmailPanel();
        var panel = new JPanel();
        // Two equal rows: charts group above, email group below.
        panel.setLayout(new GridLayout(2, 1));
        panel.add(chartsPanel);
        panel.add(emailPanel);
        return panel;
    }

    private JPanel createBrowserCachePanel() {
        var clearCachePanel = createClearCacheRow();
        var uploadLogsPanel = createUploadLogsRow();

        var border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_browser_cache"));
        border.setTitleFont(getFont());

        // gridx fixed at 0 with the default relative gridy stacks each added component in a new
        // row of one column; weighty 1 spreads extra height across those rows.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.insets = new Insets(0, 5, 0, 5);
        var browserCachePanel = new JPanel(new GridBagLayout());
        browserCachePanel.setBorder(border);
        browserCachePanel.add(cacheStorageCheckBox, c);
        browserCachePanel.add(cookiesCheckBox, c);
        // The two button rows also get a 5 px bottom inset, separating them from each other and
        // from the border.
        c.insets = new Insets(0, 5, 5, 5);
        browserCachePanel.add(clearCachePanel, c);
        browserCachePanel.add(uploadLogsPanel, c);
        return browserCachePanel;
    }

    private JPanel createClearCacheRow() {
        JLabel lblClearCache = new JLabel();
        lblClearCache = new JLabel(Messages.getMessage("Browser", "clear_description"));
        lblClearCache.setFont(getFont());
        var clearCachePanel = new JPanel();
        // The trailing horizontal glue takes any extra width, keeping the button and its label at
        // the left edge.
        clearCachePanel.setLayout(new BoxLayout(clearCachePanel, BoxLayout.X_AXIS));
        clearCachePanel.add(Box.createHorizontalStrut(5));
        clearCachePanel.add(clearCacheButton);
        clearCachePanel.add(Box.createHorizontalStrut(5));
        clearCachePanel.add(lblClearCache);
        clearCachePanel.add(Box.createHorizontalGlue());
        return clearCachePanel;
    }

    private JPanel createUploadLogsRow() {
        JLabel lblClearCache = new JLabel();
        lblClearCache = new JLabel(Messages.getMessage("Browser", "id_upload_logs_description"));
        lblClearCache.setFont(getFont());
        var uploadLogsPanel = new JPanel();
        // LINE_AXIS lays out like X_AXIS under a left-to-right orientation, matching the
        // clear-cache row.
        uploadLogsPanel.setLayout(new BoxLayout(uploadLogsPanel, BoxLayout.LINE_AXIS));
        uploadLogsPanel.add(Box.createHorizontalStrut(5));
        uploadLogsPanel.add(uploadLogsButton);
        uploadLogsPanel.add(Box.createHorizontalStrut(5));
        uploadLogsPanel.add(lblClearCache);
        uploadLogsPanel.add(Box.createHorizontalGlue());
        return uploadLogsPanel;
    }

    /**
     * Overridden so labels, border titles and button-width measurement in this pane use the
     * application's plain default font; when the factory returns null the inherited Swing font is
     * used instead.
     */
    @Override
    public Font getFont() {
        Font y = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (y == null) return super.getFont();
        return y;
    }

    /**
     * Creates an off-screen JXBrowser-backed instance only to issue the clear calls. Each checkbox
     * is tested on its own, so with both unchecked nothing is cleared, yet the button still reads
     * Done and is disabled, making it one-shot for this pane. If anything throws, the error is
     * reported and the button keeps its label and stays enabled.
     */
    public void clearBrowserCache() {
        try {
            IBrowserImpl op = new JXBrowserImpl(false, RenderingMode.OFF_SCREEN);
            if (cacheStorageCheckBox.isSelected()) op.clearCacheStorage();
            if (cookiesCheckBox.isSelected()) op.clearCookies();
            op = null;
            clearCacheButton.setText(Messages.getMessage("General", "Done"));
            clearCacheButton.setEnabled(false);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "MaintenancePane.clearBrowserCache() - ");
        }
    }

    /**
     * Like clearBrowserCache: success turns the button into a disabled Done button, and a failure
     * is reported with the button left unchanged.
     */
    public void clearChartsCache() {
        try {
            ChartCache.clearChartCache();
            clearChartsButton.setText(Messages.getMessage("General", "Done"));
            clearChartsButton.setEnabled(false);
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "MaintenancePane.clearChartsCache() - ");
        }
    }

    /**
     * PreferencesDialog reads "GC Interval Time" and "GC Threshold Memory" from these properties
     * and copies them into the global GC settings; chartsSettingsPane is only set once
     * layoutPanels has reached it.
     */
    public GCProperties getSettings() {
        return chartsSettingsPane.getProps();
    }

    public void uploadBrowserLogs() {
        // MaintenancePaneTask disables the upload button in prepare and re-enables it in complete,
        // so the button is off while an upload runs.
        SwingUtils.runLargeOperation(new MaintenancePaneTask(this));
    }

    final void disableUploadButton() {
        // The null check covers a task that finishes after dispose has dropped the button.
        if (uploadLogsButton != null) uploadLogsButton.setEnabled(false);
    }

    final void enableUploadButton() {
        if (uploadLogsButton != null) uploadLogsButton.setEnabled(true);
    }

    private void matchButtonWidths() {
        if (clearCacheButton == null || uploadLogsButton == null) return;
        final FontMetrics m = getFontMetrics(getFont());
        // Width is the wider of the two localized labels in pixels plus 35 px of padding; for
        // labels measuring 40 and 90 px, both buttons get a fixed width of 125 px.
        int longestWidth = Math.max(m.stringWidth(Messages.getMessage("Browser","clear")), m.stringWidth(Messages.getMessage("Browser","id_upload_logs")))+35;
        clearCacheButton.setFixedWidth(longestWidth);
        uploadLogsButton.setFixedWidth(longestWidth);
    }

    public void refreshEmail() {
        // Called from PreferencesDialog.applySettings when the build-code gate is off, the case
        // where this embedded email panel is on screen.
        emailPane.apply();
    }
}
