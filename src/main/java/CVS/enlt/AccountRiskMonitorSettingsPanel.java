/*
 * Builds a popup editor for orders-table display settings, with a Look tab for row, grid,
 * matched-set and spread colors, font and insets, and a Columns tab backed by a sort panel. The
 * constructor clones the incoming settings, and this panel's setColor and copyFrom calls write
 * only to that clone, which getSettings returns. Button commands and the Enter and Escape keys
 * both go through onCommand. Apply copies the column choices into the clone, marks it applied and
 * closes. Default for New saves the clone as the default after confirmation. beforeShow attaches a
 * change listener to the column setting properties, and beforeHide removes it.
 */
package CVS.enlt;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.model.SortPanel;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.themes.ColorUtils;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Settings editor for the orders table: row, grid, matched and spread order colors, font and columns.
 */
public class AccountRiskMonitorSettingsPanel extends PopupContent {
    /**
     * Each command string serves as the button id in createButtonBar, as the Messages key used for
     * label widths, and as the value onCommand compares against. SettingsKeyHandler sends the
     * literals "Apply" and "Cancel", so these values must stay in step with it.
     */
    private static final String APPLY_CMD = "Apply";
    private static final String DEFAULT_FOR_NEW_CMD = "Default for New";
    private static final String CANCEL_CMD = "Cancel";

    //
    // class fields
    //
    /**
     * Applies on Enter and cancels on Escape.
     */
    private SettingsKeyHandler observer;
    /**
     * The plain default font and its metrics are shared by the tabs, the color rows and the button
     * sizing.
     */
    private Font font;
    private FontMetrics metrics;
    /**
     * Only the Apply command sets this flag. Callers read it through isApplied to learn whether
     * getSettings holds accepted changes.
     */
    private boolean applied;
    private OrdersTableSettings settings;
    private FramePrefsPane buttonBar;
    private LabeledControlPanel monitorPanel;
    private SortPanel columnsList;
    /**
     * This change listener on the column setting properties is non-null only between beforeShow
     * and beforeHide.
     */
    private ActivationPanel propertiesObserver;
    /**
     * createColorRow collects ColorSwatch editors here, and refreshColors rereads each one's color
     * from the clone after derived colors change.
     */
    private Vector colorComponents;
    private CloseAndMaxTabbedPane tabs;

    //
    // constructors
    //
    /**
     * Creates a new settings editor based on the specified settings and model.
     * @param settings the settings to be changed by the editor. The settings are cloned immediately.
     * @param model the column model to be configured.
     */
    public AccountRiskMonitorSettingsPanel(OrdersTableSettings settings, OrderEntryColumnModel model) {
        // Cloning keeps edits on a private copy, so the caller's object is not changed by this
        // panel's setColor or copyFrom calls.
        this.settings = (OrdersTableSettings) settings.clone();
        colorComponents = new Vector();
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        metrics = FallbackFont.getMetrics(font);
        // The metrics must be set before this call because createButtonBar sizes the buttons from
        // them. The bar must also exist before the labeled panel, which takes it as a constructor
        // argument.
        buttonBar = this.createButtonBar();
        monitorPanel = new LabeledControlPanel(buttonBar, "CVS.Modules.OrderEntry.AccountRiskMonitor", 0);

        // The width fits fifteen wide characters plus padding; with a 'W' 8 pixels wide that is
        // 8*15+30 = 150.
        int colWidth = metrics.charWidth('W') * 15 + 30;

        // This uses the constructor parameter, not the clone, so the sort panel starts from the
        // caller's column settings. onCommand copies its options into the clone on Apply or
        // Default for New.
        columnsList = new SortPanel(model, settings.getColumnSettings(), colWidth, 250);

        this.observer = new SettingsKeyHandler(this);

        // The key handler is attached after buildLayout because the tabbed pane it walks is
        // created there.
        this.buildLayout();
        SwingUtils2.addKeyListenerRecursively(tabs, this.observer);
        SwingUtils2.findFocusableComponent(tabs);
    }

    //
    // Overrides
    //
    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }

        // Teardown removes the action listener and key handler the constructor added, releases the
        // column list and the cloned settings, and drops the swatch references before the
        // superclass cleanup.
        this.monitorPanel.destroy();

        this.buttonBar.removeActionListener(this.getActionListener());
        this.buttonBar.destroy();
        SwingUtils2.removeKeyListenerRecursively(tabs, this.observer);
        this.columnsList.release();
        this.settings.release();
        this.colorComponents.clear();

        super.destroy();
    }

    /**
     * Assembles two tabs. Look stacks the odd and even row color panels above a two-column grid of
     * table, font, matched-set and spread panels, all in a scroll pane. Columns holds the sort
     * panel in a scroll pane. The tabs sit above the labeled panel that holds the button bar.
     */
    private void buildLayout() {
        // panel controls
        JPanel rowPanels = new JPanel();
        rowPanels.setLayout(new BoxLayout(rowPanels, BoxLayout.X_AXIS));

        ComponentPanel panel = new ComponentPanel();
        panel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Odd rows colors")));
        panel.setLayout(new GridLayout(2, 1));
        // Rows built from a name use the editor component taken from the clone's column settings,
        // with a localized caption beside it.
        panel.add(this.createPropertyRow("odd background", Messages.getMessage("Properties", "Background")));
        panel.add(this.createPropertyRow("odd foreground", Messages.getMessage("Properties", "Foreground")));

        rowPanels.add(panel);

        panel = new ComponentPanel();
        panel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Even rows colors")));
        panel.setLayout(new GridLayout(2, 1));
        panel.add(this.createPropertyRow("even background", Messages.getMessage("Properties", "Background")));
        panel.add(this.createPropertyRow("evan foreground", Messages.getMessage("Properties", "Foreground")));

        rowPanels.add(panel);

        rowPanels.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ComponentPanel tablePanel = new ComponentPanel();
        tablePanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Table")));
        tablePanel.setLayout(new GridLayout(2, 1));
        // Color chooser rows create a fresh color property seeded with the clone's current color
        // under that name.
        tablePanel.add(this.createColorChooserRow(Messages.getMessage("Properties", "Grid"), "Table Grid Color"));
        // Insets come as a Property object rather than a column-setting name, so the overload
        // taking a Property is chosen.
        tablePanel.add(this.createPropertyRow(Messages.getMessage("Properties", "id_insets"), settings.getRowInsets()));

        ComponentPanel fontPanel = new ComponentPanel();
        fontPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Font")));
        fontPanel.setLayout(new GridLayout(1, 2));
        // An empty description makes createPropertyRow omit the caption and spacing, leaving only
        // the editor.
        fontPanel.add(this.createPropertyRow("font size", ""));
        fontPanel.add(this.createPropertyRow("Bold", ""));

        ComponentPanel propertyPanel = new ComponentPanel();
        propertyPanel.setLayout(new GridLayout(2, 1));
        propertyPanel.add(tablePanel);
        propertyPanel.add(fontPanel);

        ComponentPanel matchedPanel = new ComponentPanel();
        matchedPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_matched_order_colors")));
        matchedPanel.setLayout(new GridLayout(2, 1));

        matchedPanel.add(this.createColorChooserRow(Messages.getMessage("Properties", "id_odd_set"), "Odd Matched Set Color"));
        matchedPanel.add(this.createColorChooserRow(Messages.getMessage("Properties", "id_even_set"), "Even Matched Set Color"));

        ComponentPanel spreadPanel = new ComponentPanel();
        spreadPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_spread_order_colors")));
        spreadPanel.setLayout(new GridLayout(2, 1));

        spreadPanel.add(this.createColorChooserRow(Messages.getMessage("Properties", "id_spread"), "Spread Color"));
        spreadPanel.add(this.createColorChooserRow(Messages.getMessage("Properties", "id_legs"), "Legs Color"));

        ComponentPanel miscPanel = new ComponentPanel();
        miscPanel.setLayout(new GridLayout(2, 1));

        miscPanel.add(matchedPanel);
        miscPanel.add(spreadPanel);

        ComponentPanel colorPanels = new ComponentPanel();
        colorPanels.setLayout(new GridLayout(1, 2));
        colorPanels.add(propertyPanel);
        colorPanels.add(miscPanel);

        colorPanels.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ComponentPanel alignPanel = new ComponentPanel();
        alignPanel.setLayout(new BoxLayout(alignPanel, BoxLayout.Y_AXIS));
        alignPanel.add(rowPanels);
        alignPanel.add(colorPanels);

        JScrollPane lookScroll = new JScrollPane(alignPanel);

        // Both scroll panes get a 20-pixel unit increment so wheel and arrow scrolling move in
        // useful steps.
        this.configureScrolling(lookScroll);

        JPanel columnsPanel = new JPanel();
        columnsPanel.setBorder(BorderFactory.createEmptyBorder(3, 2, 10, 8));
        columnsPanel.setLayout(new BorderLayout());
        columnsPanel.add(columnsList, BorderLayout.CENTER);

        JScrollPane subAccountScroll = new JScrollPane(columnsPanel);
        this.configureScrolling(subAccountScroll);

        JPanel workPanel = new JPanel();
        tabs = new CloseAndMaxTabbedPane(true, SwingConstants.TOP);
        tabs.setScrollButtonsVisible(false);
        tabs.setFont(font);
        // Tab titles are padded with a space on each side.
        tabs.addTabPage(" " + Messages.getMessage("Properties", "Look") + " ", lookScroll);
        tabs.addTabPage(" " + Messages.getMessage("Properties", "Columns") + " ", subAccountScroll);

        workPanel.setLayout(new BoxLayout(workPanel, BoxLayout.Y_AXIS));
        workPanel.add(tabs);
        // A 5-pixel strut separates the tabs from the button area.
        workPanel.add(Box.createVerticalStrut(5));
        workPanel.add(monitorPanel);

        workPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        this.setLayout(new BorderLayout());
        this.add(workPanel);
    }

    /**
     * Builds the Apply, Default for New and Cancel bar, wired to this panel's action listener;
     * destroy later removes that listener.
     */
    private FramePrefsPane createButtonBar() {
        FramePrefsPane pane = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().build();

        pane.setActionListener(this.getActionListener());
        pane.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));

        // All three buttons share one size: the widest localized label plus 25 wide, and the text
        // height plus 10 tall. For label widths 40, 90 and 45 and a text height of 15, that gives
        // 115 by 25.
        int height = metrics.getHeight() + 10, width = Math.max(metrics.stringWidth(Messages.getMessage("Properties", APPLY_CMD)),
                Math.max(metrics.stringWidth(Messages.getMessage("Properties", DEFAULT_FOR_NEW_CMD)), metrics.stringWidth(Messages.getMessage("Properties", CANCEL_CMD)))) + 25;

        pane.addButton(APPLY_CMD, width, height);
        pane.addButton(DEFAULT_FOR_NEW_CMD, width, height);
        pane.addButton(CANCEL_CMD, width, height);

        return pane;
    }

    /**
     * Create a row for the specified property. No change listener is registered for this property.
     * 
     * @return the row
     */
    private JComponent createPropertyRow(String propertyName, String propertyDescription) {
        // Looks up the editor component for the named setting in the clone's column settings, then
        // wraps it with the description.
        return createPropertyRow(settings.getColumnSettings().getSettingEditor(propertyName), propertyDescription);
    }

    /**
     * Create a row for a property held outside the column settings, such as the row insets.
     */
    private JComponent createPropertyRow(String propertyDescription, Property property) {
        return createPropertyRow(property.getOrCreateComponent(), propertyDescription);
    }

    /**
     * Sets minimum, preferred and maximum to one size, six 'W' widths plus 30 by the text height
     * plus 6, so BoxLayout neither stretches nor shrinks the editor. A non-empty description adds
     * a caption, a 10-pixel strut and glue, which push the editor to the right edge. An empty
     * description yields the editor alone.
     */
    private JComponent createPropertyRow(JComponent valueComponent, String propertyDescription) {
        // The caption stays null for an empty description, and the same check below keeps a null
        // from being added.
        AutoSizeLabel caption = null;

        if (!"".equals(propertyDescription)) {
            caption = new AutoSizeLabel(propertyDescription);
        }

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        int width = fontMetrics.charWidth('W') * 6 + 30, height = fontMetrics.getHeight() + 6;
        Dimension dim = new Dimension(width, height);

        valueComponent.setFont(font);
        valueComponent.setMinimumSize(dim);
        valueComponent.setPreferredSize(dim);
        valueComponent.setMaximumSize(dim);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        if (!"".equals(propertyDescription)) {
            panel.add(caption);
            panel.add(Box.createHorizontalStrut(10));
            panel.add(Box.createHorizontalGlue());
        }

        panel.add(valueComponent);

        return panel;
    }

    /**
     * The property name serves both as the key into the clone's colors and as the new property's
     * name, which applyColorChange later dispatches on.
     */
    private ComponentPanel createColorChooserRow(String caption, String propertyName) {
        return this.createColorRow(caption, PropertyFactory.getInstance().colorProperty(propertyName, settings.getColor(propertyName)));
    }

    /**
     * Called internally to create a single panel that contains a color property and its name on the left side.
     * Adds the property to the color components vector.
     * @param caption optional caption displayed to the left of the color button/swatch
     * @param property the color property itself.
     * @return the panel containing the property
     */
    private ComponentPanel createColorRow(String caption, Property property) {
        // Uses the same fixed-size rule as createPropertyRow, but with the panel's shared font.
        FontMetrics fm = FallbackFont.getMetrics(font);
        int width = fm.charWidth('W') * 6 + 30, height = fm.getHeight() + 6;
        Dimension dim = new Dimension(width, height);
        JLabel label = new JLabel(caption);
        label.setFont(font);

        JComponent colorControl = property.getOrCreateComponent();
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // A null or empty caption leaves only the control. Otherwise, glue between the label and
        // the control right-aligns the control.
        if (caption != null && caption.length() > 0) {
            panel.add(label);
            panel.add(Box.createHorizontalGlue());
        }

        // A null component yields a panel with at most the caption.
        if (colorControl != null) {
            // Only ColorSwatch controls are tracked for refreshColors. Other control types still
            // appear but are not repainted after derived color changes.
            if (colorControl instanceof ColorSwatch) {
                colorComponents.addElement((ColorSwatch) colorControl);
            }

            colorControl.setFont(font);
            colorControl.setMinimumSize(dim);
            colorControl.setPreferredSize(dim);
            colorControl.setMaximumSize(dim);

            panel.add(colorControl);
        }

        return panel;
    }

    public OrdersTableSettings getSettings() {
        return this.settings;
    }

    public boolean isApplied() {
        return this.applied;
    }

    /* (non-Javadoc)
     * @see CVS.ComponentsV2.PopupContent#onCommand(java.lang.String)
     */
    @Override
    protected void onCommand(String command) {
        // Apply marks the result accepted, pulls the column choices from the sort panel into the
        // clone, then closes. applyColorChange writes color edits to the clone, not this branch.
        if (command.equals(APPLY_CMD)) {
            this.applied = true;
            settings.copyFrom(this.columnsList.getOptions());
            this.requestClose();
        } else if (command.equals(DEFAULT_FOR_NEW_CMD)) {
            // Default for New asks for confirmation and, if it is given, copies the column choices
            // and saves the clone as the default. It neither closes the panel nor sets applied.
            ConfirmationDialog d = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));

            d.confirm(this, Messages.getMessage("General", "Acknowledge"), true);

            if (d.wasConfirmed()) {
                this.settings.copyFrom(this.columnsList.getOptions());
                this.saveDefaults();
            }
            // The dialog is destroyed whether or not it was confirmed.
            d.destroy();
        } else if (command.equals(CANCEL_CMD)) {
            // Cancel closes without setting applied, so isApplied stays false unless Apply ran.
            this.requestClose();
        } else {
            // Any other command goes to PopupContent.
            super.onCommand(command);
        }
    }

    /**
     * Copies a changed color property into the settings.
     */
    final void applyColorChange(Property p) {
        // Dispatches on the property name. Names that match no branch change nothing.
        boolean advancedLookup = true;

        // The odd background drives the whole row scheme: a foreground adjusted against it, an
        // even background derived from it, that background's foreground, and a grid color computed
        // from both. Several colors change at once, so the tracked swatches are refreshed.
        if (p.getName().equals("odd background")) {
            Color oddColor = (Color) p.getValue();
            Color oddFG = ColorUtils.getAdjustedColor(oddColor, null, advancedLookup);
            Color evenColor = ColorUtils.adjustForBackground(oddColor);
            Color evenFG = ColorUtils.getAdjustedColor(evenColor, null, advancedLookup);
            Color gridColor = ThemeColors.computeGridColorAgainst(oddColor, evenColor);

            this.settings.setColor("Odd Background", oddColor);
            this.settings.setColor("Odd Foreground", oddFG);
            this.settings.setColor("Even Background", evenColor);
            this.settings.setColor("Even Foreground", evenFG);
            this.settings.setColor("Table Grid Color", gridColor);

            this.refreshColors();
        } else if (p.getName().equals("even background")) {
            Color evenColor = (Color) p.getValue();
            Color evenFG = ColorUtils.getAdjustedColor(evenColor, null, advancedLookup);
            Color oddColor = this.settings.getColor("Odd Background");
            Color gridColor = ThemeColors.computeGridColorAgainst(evenColor, oddColor);

            this.settings.setColor("Even Background", evenColor);
            this.settings.setColor("Even Foreground", evenFG);
            this.settings.setColor("Table Grid Color", gridColor);

            this.refreshColors();
        } else if (p.getName().equals("Odd Matched Set Color")) {
            Color oddSet = (Color) p.getValue();

            this.settings.setColor("Odd Matched Set Color", oddSet);
        } else if (p.getName().equals("Even Matched Set Color")) {
            Color evenSet = (Color) p.getValue();

            this.settings.setColor("Even Matched Set Color", evenSet);
        } else if (p.getName().equals("Table Grid Color")) {
            Color gridColor = (Color) p.getValue();

            this.settings.setColor("Table Grid Color", gridColor);
        } else if (p.getName().equals("Spread Color")) {
            Color spreadColor = (Color) p.getValue();

            this.settings.setColor("Spread Color", spreadColor);
        } else if (p.getName().equals("Legs Color")) {
            Color legsColor = (Color) p.getValue();

            this.settings.setColor("Legs Color", legsColor);
        }
    }

    private void saveDefaults() {
        // Persists the clone through OrdersTableSettings as the default for new tables.
        OrdersTableSettings.saveDefault(this.settings);
    }

    /**
     * Adds the observer as change listener to every property of the container.
     */
    private void registerObserver(PropertyContainer container, ActivationPanel observer) {
        // Walks every property name in the container and adds the listener to each property found.
        // Names with no property are skipped.
        Enumeration enu = container.propertyNames();
        Property prop;

        while (enu.hasMoreElements()) {
            String pn = (String) enu.nextElement();

            prop = container.getProperty(pn.toString());

            if (prop != null) {
                prop.addChangeListener(observer);
            }
        }
    }

    /**
     * Removes the observer from every property of the container.
     */
    private void unregisterObserver(PropertyContainer container, ActivationPanel observer) {
        // A null container or listener makes removal do nothing.
        if (container == null || observer == null) {
            return;
        }

        Enumeration enu = container.propertyNames();
        Property prop;

        while (enu.hasMoreElements()) {
            String pn = (String) enu.nextElement();

            prop = container.getProperty(pn.toString());

            if (prop != null) {
                prop.removeChangeListener(observer);
            }
        }
    }

    /**
     * Creates a fresh listener each time the popup is shown and attaches it to the column settings
     * store. A failure is reported, and showing continues.
     */
    private void registerPropertiesObserver() {
        this.propertiesObserver = new ActivationPanel(this);

        PropertyContainer obj = settings.getColumnSettings().getSettingsStore();

        try {
            this.registerObserver(obj, this.propertiesObserver);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "register properties observer");
        }
    }

    private void unregisterPropertiesObserver() {
        // If no listener was registered, there is nothing to remove. Clearing the field afterwards
        // makes a repeated hide return here.
        if (this.propertiesObserver == null) {
            return;
        }
        PropertyContainer obj = settings.getColumnSettings().getSettingsStore();

        try {
            this.unregisterObserver(obj, this.propertiesObserver);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "unregister properties observer");
        }

        this.propertiesObserver = null;
    }

    /**
     * Sets the scroll increments for the specified component.
     * @param scrollPane the component.
     */
    private void configureScrolling(JScrollPane scrollPane) {
        // Null panes are ignored.
        if (scrollPane != null) {
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    @Override
    protected void beforeShow() {
        // The listener is registered before the superclass show logic runs, and fitToScreen runs
        // last.
        this.registerPropertiesObserver();
        super.beforeShow();
        super.fitToScreen();
    }

    @Override
    protected void beforeHide() {
        // The listener is removed before the superclass hide logic runs.
        this.unregisterPropertiesObserver();
        super.beforeHide();
    }

    private void refreshColors() {
        if (this.colorComponents == null) {
            return;
        }

        // Sets each tracked swatch to the clone's color stored under that swatch's editor name.
        for (Enumeration swatches = this.colorComponents.elements(); swatches.hasMoreElements();) {
            ColorSwatch swatch = (ColorSwatch) swatches.nextElement();

            swatch.setColor(settings.getColor(swatch.getEditorName()));
        }
    }

}
