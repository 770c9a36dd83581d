/*
 * Builds a settings panel of check boxes and sub-panels. Each box's initial state is read from the
 * chart settings object, and changes are written back through applyOption. A box is named after
 * the property or key it controls, and that name is the only link between the box and its setting,
 * so the names in the builders and in applyOption must stay in step. Every box gets the one shared
 * listener and is kept in subComponents so destroy can detach and dispose it. The countdown panel
 * exists only when requested and the news panel only under one authentication mode, so their
 * getters and destroy check for null.
 */
package CVS.chart;

import app.chart.toolpad.model.ChartToolsSettings;
import CVS.chart.details.NewsSettingsPanel;
import CVS.chart.details.SettingsModel;
import CVS.chart.orderentry.TradingPadSettings;
import CVS.chart.rollover.RolloverSettings;
import CVS.chart.rollover.RolloverSettingsPanel;
import CVS.chart.vtc.VolumeTradeSettings;
import CVS.chart.vtc.VtcSettingsPanel;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TransparentPanel;
import CVS.auth3.AuthMode;
import CVS.auth3.AuthModeHolder;
import CVS.i18n.Messages;
import CVS.properties.BoolProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class ChartDisplayPanel extends ComponentPanel {
    /**
     * One listener instance is shared by every check box. destroy needs this same instance to
     * remove it from each box, so the field is nulled only after clearCheckBoxes.
     */
    private ChartDisplayListener listener;
    private ObjectList subComponents;
    private ChartSettings2 context;
    private Font font;
    /**
     * Set once in the constructor. It decides both whether the trade pad row is built and whether
     * applyOption acts on that row's name.
     */
    private boolean tradePadEnabled;
    private VtcSettingsPanel countdownPanel;
    private RolloverSettingsPanel priceScalePanel;
    private NewsSettingsPanel keycloakPanel;

    public ChartDisplayPanel(ChartSettings2 context, Font font, boolean enableTradepad, boolean enableCountdown) {
        this.context = context;
        this.font = font;
        this.tradePadEnabled = enableTradepad;
        this.listener = new ChartDisplayListener(this);
        this.subComponents = new ObjectList(3);
        if (enableCountdown) {
            this.countdownPanel = new VtcSettingsPanel(context.getVtcSettings());
        }
        this.priceScalePanel = new RolloverSettingsPanel(context.getRolloverSettings());
        // The news panel is built only when the current authentication mode equals
        // AuthMode.KEYCLOAK; otherwise keycloakPanel stays null.
        AuthMode authMode = AuthModeHolder.getInstance().getAuthMode();
        if (AuthMode.KEYCLOAK == authMode) {
            this.keycloakPanel = new NewsSettingsPanel(context.getNewsSettings());
        }
        // Runs last because the layout places the sub-panels created above and reads context, font
        // and tradePadEnabled.
        buildLayout();
    }

    @Override
    public void destroy() {
        // Returns without cleanup when canClose reports true. Otherwise the check boxes are
        // detached first, while listener is still set, then the sub-panels are destroyed and the
        // references dropped.
        if (canClose()) {
            return;
        }
        clearCheckBoxes();
        if (countdownPanel != null) {
            countdownPanel.destroy();
        }
        if (keycloakPanel != null) {
            keycloakPanel.destroy();
        }
        priceScalePanel.destroy();
        subComponents.release();
        listener = null;
        context = null;
        font = null;
        super.destroy();
    }

    private void buildLayout() {
        ChartSettings3 drawing = context.getDrawing();
        ComponentPanel top = createDisplayPanel(drawing);
        GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);
        GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds the option groups. With a countdown panel the columns are countdown, widgets
        // and misc. Without one, widgets goes in column 0 and misc in column 2, leaving column 1
        // empty.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.insets.set(5, 5, 5, 5);
        if (countdownPanel != null) {
            TitledBorder border = BorderFactory.createTitledBorder(countdownPanel.getName());
            border.setTitleFont(font);
            ComponentPanel borderHolder = new ComponentPanel();
            borderHolder.setLayout(new BorderLayout());
            borderHolder.setBorder(border);
            borderHolder.add(countdownPanel, BorderLayout.CENTER);
            add(borderHolder, c);
            c.gridx = 1;
            // Only the first group keeps the 5-pixel left inset. Each later group sits beside the
            // previous group's 5-pixel right inset.
            c.insets.left = 0;
        }
        add(top, c);
        c.insets.left = 0;
        c.gridx = 2;
        ComponentPanel misc = createMiscPanel(drawing);
        add(misc, c);
        // filler row spanning all columns below the option groups
        TransparentPanel filler = new TransparentPanel();
        c.gridy = 1;
        c.gridx = 0;
        c.gridwidth = 3;
        // A weighty of 1 gives the filler all spare height, which keeps the option groups pinned
        // to the top.
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(filler, c);
    }

    private ComponentPanel createMiscPanel(ChartSettings3 drawing) {
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("General", "Miscellaneous"));
        border.setTitleFont(font);
        ComponentPanel options = new ComponentPanel();
        options.setBorder(border);
        options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
        options.add(priceScalePanel);
        if (keycloakPanel != null) {
            options.add(keycloakPanel);
        }
        // Rows built from drawing properties take their checked state from the property value and
        // their box name from the property name.
        Property prop = drawing.getProperties().getProperty("Show Countdown To Bar Close");
        ComponentPanel checkRow = createOptionRow(Messages.getMessage("Properties", "id_show_countdown_to_bar_close"), prop);
        options.add(checkRow);
        prop = drawing.getProperties().getProperty("Show High and Low on the prices scale");
        Property bidAsk = drawing.getProperties().getProperty("Show Bid and Ask on the prices scale");
        checkRow = createOptionRow(Messages.getMessage("Properties", "id_show_high_low_on_prices_scale"), prop);
        options.add(checkRow);
        checkRow = createOptionRow(Messages.getMessage("Properties", "id_show_bid_ask_on_prices_scale"), bidAsk);
        options.add(checkRow);
        return options;
    }

    private ComponentPanel createDisplayPanel(ChartSettings3 drawing) {
        ComponentPanel panel = new ComponentPanel();
        // The grid has six cells. Five or six rows are added, depending on tradePadEnabled.
        panel.setLayout(new GridLayout(3, 2));
        ComponentPanel checkRow = null;
        Property currencySelector = drawing.getProperties().getProperty("Display Currency Selector");
        checkRow = createOptionRow(Messages.getMessage("Properties", "id_display_currency_selector"), currencySelector);
        panel.add(checkRow);
        Property timezoneSelector = drawing.getProperties().getProperty("Display Timezone Selector");
        checkRow = createOptionRow(Messages.getMessage("Properties", "id_display_timezone_selector"), timezoneSelector);
        panel.add(checkRow);
        Property toolPad = getChartToolsDescriptor(context);
        checkRow = createOptionRow(Messages.getMessage("Properties", "id_display_chart_tools_toolbar"), toolPad);
        panel.add(checkRow);
        InfoBox info = context.getInfoBoxSettings();
        // Rows without a backing property use literal names such as info box, and applyOption maps
        // those names back to the matching setting.
        checkRow = createCheckRow(Messages.getMessage("Properties", "id_display_info_pad"), "info box", info.isVisible());
        panel.add(checkRow);
        if (tradePadEnabled) {
            TradingPadSettings tradePad = context.getOrderEntrySettings().getTradingPad();
            checkRow = createCheckRow(Messages.getMessage("Properties", "id_display_trade_pad"), "Trading maximized", tradePad.isTradingMaximized());
            panel.add(checkRow);
        }
        ResolutionSettings qcc = context.getQcc2Settings();
        checkRow = createCheckRow(Messages.getMessage("Properties", "id_display_quick_chart_change_pad"), "qcc2_pad_enabled", qcc.isEnabled());
        panel.add(checkRow);
        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_widgets"));
        border.setTitleFont(font);
        panel.setBorder(border);
        return panel;
    }

    private Property getChartToolsDescriptor(ChartSettings2 context) {
        // Returns null only when context is null; otherwise it returns the chart tools pad
        // property.
        if (context == null) {
            return null;
        }
        ChartToolsSettings pad = context.getChartToolsPadSettings();
        return pad.getProperty("Enable Chart Tools Tool Pad");
    }

    private ComponentPanel createOptionRow(String label, Property prop) {
        boolean checked = isChecked(prop);
        return createCheckRow(label, prop.getName(), checked);
    }

    private ComponentPanel createCheckRow(String label, String name, boolean checked) {
        Font labelFont = font;
        FontMetrics metrics = FallbackFont.getMetrics(labelFont);
        // Row height is the font height plus 6, but at least 20. For example, a 16-pixel font
        // gives 22, and a 12-pixel font gives max(20, 18) = 20.
        int height = Math.max(20, metrics.getHeight() + 6);
        CVSCheckBox checkBox = new CVSCheckBox(name, label);
        checkBox.setSelected(checked);
        checkBox.setFont(labelFont);
        // The box is registered and tracked before it is placed in the row, so destroy reaches
        // every box that was built.
        addCheckBox(checkBox);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(checkBox);
        row.add(Box.createHorizontalGlue());
        row.setHeight2(height);
        return row;
    }

    private void addCheckBox(CVSCheckBox checkBox) {
        if (checkBox == null) {
            return;
        }
        checkBox.addCheckListener(listener);
        subComponents.add(checkBox);
    }

    private void clearCheckBoxes() {
        for (int i = 0; i < subComponents.size(); i++) {
            // Each box is detached from the shared listener before it is disposed. The list is
            // emptied afterwards, so a later pass finds nothing.
            CVSCheckBox checkBox = (CVSCheckBox)subComponents.get(i);
            if (checkBox != null) {
                checkBox.removeCheckListener(listener);
                checkBox.dispose();
            }
        }
        subComponents.clear();
    }

    private boolean isChecked(Property prop) {
        boolean checked = false;
        // Only a BoolProperty supplies a checked state. Any other type, including null, leaves the
        // box unchecked.
        if (prop instanceof BoolProperty) {
            checked = (Boolean)prop.getValue();
        }
        return checked;
    }

    /**
     * Applies a toggled box to the settings by matching its name against the names used when the
     * rows were built; unknown names change nothing. The trade pad name is honored only when
     * tradePadEnabled is set. Show Instrument Name maps true to Short and false to Complete.
     */
    void applyOption(String name, boolean selected) {
        ChartSettings2 context = this.context;
        if ("Display Currency Selector".equals(name)) {
            ChartSettings3 drawing = context.getDrawing();
            drawing.setBoolean(name, selected);
        } else if ("Display Timezone Selector".equals(name)) {
            ChartSettings3 drawing = context.getDrawing();
            drawing.setBoolean(name, selected);
        } else if ("Enable Chart Tools Tool Pad".equals(name)) {
            ChartToolsSettings pad = context.getChartToolsPadSettings();
            pad.setPadEnabled(selected);
        } else if ("info box".equals(name)) {
            InfoBox info = context.getInfoBoxSettings();
            info.setVisible(selected);
        } else if (tradePadEnabled && "Trading maximized".equals(name)) {
            // The trade pad value is written straight to its property as a boxed Boolean rather
            // than through a setter.
            PropertyContainer props = context.getOrderEntrySettings().getTradingPad().getSettings();
            Property prop = props.getProperty("Trading maximized");
            prop.setValue(selected);
        } else if ("qcc2_pad_enabled".equals(name)) {
            context.getQcc2Settings().setEnabled(selected);
        } else if ("Show Countdown To Bar Close".equals(name) || "Show High and Low on the prices scale".equals(name) || "Show Bid and Ask on the prices scale".equals(name)) {
            ChartSettings3 drawing = context.getDrawing();
            drawing.setBoolean(name, selected);
        } else if ("Show Instrument Name".equals(name)) {
            ChartSettings3 drawing = context.getDrawing();
            drawing.setInstrumentName(selected ? "Short" : "Complete");
        }
    }

    public VolumeTradeSettings getCountdownSettings() {
        // Null when the panel was built without a countdown panel.
        VolumeTradeSettings vtcSettings = (countdownPanel != null) ? countdownPanel.getSettings() : null;
        return vtcSettings;
    }

    public RolloverSettings getPriceScaleSettings() {
        // The price scale panel is always created, so this never checks for null.
        return priceScalePanel.getSettings();
    }

    public SettingsModel getKeycloakSettings() {
        // Null unless the news panel was created in the constructor.
        return (keycloakPanel != null) ? keycloakPanel.getSettings() : null;
    }
}
