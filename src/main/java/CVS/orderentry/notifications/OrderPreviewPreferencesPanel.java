/*
 * Builds the order-preview preferences page from a PropertyContainer, stacking three sections
 * vertically: a Look section with layout-version and buy/sell colour controls, a Place Order
 * Preview group and a CXL/R Order Preview group. Each control is the component that the
 * container's property supplies, and the location and default-focus dropdowns also report changes
 * to the PreviewCallback. The panel listens to the layout-version editor so the buy/sell
 * background-colour check box is enabled only in the legacy layout. It also listens to two reset
 * buttons that restore the default button colours. buildLayout must create that editor before the
 * version listener is attached.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.orderentry.FunctionKeyRange;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.session.LayoutVersionEditor;
import CVS.order.session.OrderPriceThresholdEditor;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.theme.LayoutVersion;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class OrderPreviewPreferencesPanel extends ComponentPanel implements StringActionListener, ActionListener {
    /**
     * Supplies every control built here and receives the values set by the reset buttons.
     */
    private PropertyContainer settings;
    /**
     * Threshold editor placed in the place-order group, kept so destroy can release it.
     */
    private OrderPriceThresholdEditor defaultFocusPanel;
    /**
     * Layout-version editor from the Look section. getColorMode reads its current version, and its
     * events arrive in actionPerformed(ActionEvent).
     */
    private LayoutVersionEditor colorPanel;
    /**
     * Added as a change listener to each location and default-focus property that buildLabeledRow
     * wires up.
     */
    private PreviewCallback callback;

    public OrderPreviewPreferencesPanel(PropertyContainer propertyContainer, PreviewCallback callback) {
        this.callback = callback;
        this.settings = propertyContainer;
        // Any failure while building or registering the listener is reported, not thrown, so
        // construction returns a panel even if it is only partly built.
        try {
            buildLayout();
            // This registration comes after buildLayout because colorPanel is created inside
            // buildLookPanel during the build.
            this.colorPanel.addVersionListener(this);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "OrderPreviewPreferencesPanel.OrderPreviewPreferencesPanel() - ");
        }
    }

    @Override // CVS.ComponentsV2.ComponentPanel
    public void destroy() {
        // When canClose() reports true, nothing is torn down here; otherwise both editors are
        // destroyed before the base class.
        if (canClose()) {
            return;
        }
        this.defaultFocusPanel.destroy();
        this.colorPanel.destroy();
        super.destroy();
    }

    private void buildLayout() {
        Font currentFont = getFont();
        FontMetrics metrics = FallbackFont.getMetrics(currentFont);
        // Both dropdown properties are looked up once, and their widths size every location and
        // focus dropdown, including the CXL/R ones built further down.
        Property property = this.settings.getProperty("order preview - location on screen");
        Property property2 = this.settings.getProperty("order preview - default focus");
        int charWidth = metrics.charWidth('W') * 16;
        // Row height has a 25 px floor. A font height of 15 gives max(21, 25) = 25, while a height
        // of 22 gives 28.
        int fontHeight = Math.max(metrics.getHeight() + 6, 25);
        // Dropdown width is the widest item plus two 'W' widths plus 20 px, so a widest item of
        // 100 px with a 'W' of 10 px gives 140.
        int maxItemWidth = WidgetFactory.maxItemWidth(property) + (metrics.charWidth('W') * 2) + 20;
        int maxItemWidth2 = WidgetFactory.maxItemWidth(property2) + (metrics.charWidth('W') * 2) + 20;
        // Each column is 16 + 16 + 5 = 37 'W' widths plus 50 px, so a 'W' of 10 px gives 420 px.
        // All four columns use this width so both groups line up.
        int charWidth2 = (charWidth * 2) + (metrics.charWidth('W') * 5) + 50;
        ComponentPanel panel = new ComponentPanel();
        TitledBorder createTitledBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Place Order Preview"));
        createTitledBorder.setTitleFont(currentFont);
        panel.setBorder(BorderFactory.createCompoundBorder(createTitledBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        ComponentPanel componentPanel = new ComponentPanel();
        componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.Y_AXIS));
        ComponentPanel buildLabeledRow = buildLabeledRow(Messages.getMessage("OrderEntry", "Place Order Preview on Screen in"), this.settings, "order preview - location on screen", maxItemWidth, fontHeight);
        buildLabeledRow.setHeight2(fontHeight);
        componentPanel.add(buildLabeledRow);
        componentPanel.add(Box.createVerticalStrut(5));
        // Text and font are set on the property's component here, and buildCheckBoxRow then
        // fetches the component for the same key to place it. The key strings in the two calls
        // must therefore match.
        JCheckBox component = (JCheckBox) this.settings.getProperty("Preview the order with additional margin").getOrCreateComponent();
        component.setText(Messages.getMessage("OrderEntry", "Preview the order with additional margin"));
        component.setFont(currentFont);
        componentPanel.add(buildCheckBoxRow("Preview the order with additional margin", this.settings));
        componentPanel.add(Box.createVerticalStrut(2));
        JCheckBox component2 = (JCheckBox) this.settings.getProperty("order preview - show realized P/L").getOrCreateComponent();
        component2.setText(Messages.getMessage("OrderEntry", "Show Potential Realized P/L"));
        component2.setFont(currentFont);
        componentPanel.add(buildCheckBoxRow("order preview - show realized P/L", this.settings));
        componentPanel.add(Box.createVerticalStrut(2));
        JCheckBox component3 = (JCheckBox) this.settings.getProperty("order preview - show last tick").getOrCreateComponent();
        component3.setText(Messages.getMessage("OrderEntry", "Show Last Tick"));
        component3.setFont(currentFont);
        componentPanel.add(buildCheckBoxRow("order preview - show last tick", this.settings));
        componentPanel.add(Box.createVerticalStrut(2));
        JCheckBox component4 = (JCheckBox) this.settings.getProperty("order preview - show bid/ask").getOrCreateComponent();
        component4.setText(Messages.getMessage("OrderEntry", "Show Bid/Ask"));
        component4.setFont(currentFont);
        componentPanel.add(buildCheckBoxRow("order preview - show bid/ask", this.settings));
        componentPanel.add(Box.createVerticalStrut(2));
        // This row appears only while the beta gate is on; otherwise the row and its spacer are
        // absent and the column closes up.
        if (FeatureGate.isBetaFeatureOn()) {
            JCheckBox component5 = (JCheckBox) this.settings.getProperty("order preview - show order ticket button").getOrCreateComponent();
            component5.setText(Messages.getMessage("OrderEntry", "Show Order Ticket Button"));
            component5.setFont(currentFont);
            componentPanel.add(buildCheckBoxRow("order preview - show order ticket button", this.settings));
            componentPanel.add(Box.createVerticalStrut(2));
        }
        // This row is added only when FeatureGate.isNotRestrictedAndActive() returns true.
        if (FeatureGate.isNotRestrictedAndActive()) {
            JCheckBox component6 = (JCheckBox) this.settings.getProperty("order preview - place order on multiple accounts").getOrCreateComponent();
            component6.setText(Messages.getMessage("OrderEntry", "order preview - place order on multiple accounts"));
            component6.setFont(currentFont);
            componentPanel.add(buildCheckBoxRow("order preview - place order on multiple accounts", this.settings));
            componentPanel.add(Box.createVerticalStrut(2));
        }
        // The map fills the buy_key and sell_key placeholders of the shared
        // id_trade_ticket_use_keys message with the range's start and end labels, so one message
        // serves both shortcut rows.
        FunctionKeyRange functionKeyRange = FunctionKeyRange.F1_TO_F4;
        HashMap hashMap = new HashMap(2);
        hashMap.put("buy_key", functionKeyRange.getStartLabel());
        hashMap.put("sell_key", functionKeyRange.getEndLabel());
        JCheckBox component7 = (JCheckBox) this.settings.getProperty("order preview - use F1/F4 shortcut keys to buy/sell").getOrCreateComponent();
        component7.setText(Messages.getMessage("OrderEntry", "id_trade_ticket_use_keys", hashMap));
        component7.setFont(currentFont);
        componentPanel.add(buildCheckBoxRow("order preview - use F1/F4 shortcut keys to buy/sell", this.settings));
        componentPanel.add(Box.createVerticalStrut(2));
        // The map is cleared so the F6/F8 labels replace the F1/F4 ones before the second message
        // is built.
        hashMap.clear();
        FunctionKeyRange functionKeyRange2 = FunctionKeyRange.F6_TO_F8;
        hashMap.put("buy_key", functionKeyRange2.getStartLabel());
        hashMap.put("sell_key", functionKeyRange2.getEndLabel());
        JCheckBox component8 = (JCheckBox) this.settings.getProperty("order preview - use F6/F8 shortcut keys to buy/sell").getOrCreateComponent();
        component8.setText(Messages.getMessage("OrderEntry", "id_trade_ticket_use_keys", hashMap));
        component8.setFont(currentFont);
        componentPanel.add(buildCheckBoxRow("order preview - use F6/F8 shortcut keys to buy/sell", this.settings));
        // Glue after the last row collects spare height at the bottom of the column instead of
        // spreading it between rows.
        componentPanel.add(Box.createVerticalGlue());
        hashMap.clear();
        ComponentPanel componentPanel2 = new ComponentPanel();
        componentPanel2.setLayout(new BoxLayout(componentPanel2, BoxLayout.Y_AXIS));
        ComponentPanel buildLabeledRow2 = buildLabeledRow(Messages.getMessage("OrderEntry", "id_oe_prop_op_default_focus"), this.settings, "order preview - default focus", maxItemWidth2, fontHeight);
        buildLabeledRow2.setHeight2(fontHeight);
        componentPanel2.add(buildLabeledRow2);
        componentPanel2.add(Box.createVerticalStrut(5));
        // The threshold editor sits between the focus dropdown and the check boxes.
        this.defaultFocusPanel = new OrderPriceThresholdEditor(this.settings);
        this.defaultFocusPanel.setHeight2(fontHeight);
        componentPanel2.add(this.defaultFocusPanel);
        componentPanel2.add(Box.createVerticalStrut(2));
        JCheckBox component9 = (JCheckBox) this.settings.getProperty("order preview - show status bar").getOrCreateComponent();
        component9.setText(Messages.getMessage("OrderEntry", "Show Status Bar"));
        component9.setFont(currentFont);
        componentPanel2.add(buildCheckBoxRow("order preview - show status bar", this.settings));
        componentPanel2.add(Box.createVerticalStrut(2));
        JCheckBox component10 = (JCheckBox) this.settings.getProperty("order preview - show special instructions").getOrCreateComponent();
        component10.setText(Messages.getMessage("OrderEntry", "Show Special Instructions"));
        component10.setFont(currentFont);
        componentPanel2.add(buildCheckBoxRow("order preview - show special instructions", this.settings));
        componentPanel2.add(Box.createVerticalStrut(2));
        JCheckBox component11 = (JCheckBox) this.settings.getProperty("order preview - submitting order in special instructions field").getOrCreateComponent();
        component11.setText(Messages.getMessage("OrderEntry", "Allow Submitting Orders While In Special Instructions Field"));
        component11.setFont(currentFont);
        componentPanel2.add(buildCheckBoxRow("order preview - submitting order in special instructions field", this.settings));
        componentPanel2.add(Box.createVerticalStrut(2));
        JCheckBox component12 = (JCheckBox) this.settings.getProperty("order preview - show park order option").getOrCreateComponent();
        component12.setText(Messages.getMessage("OrderEntry", "Show Parked Order option"));
        component12.setFont(currentFont);
        componentPanel2.add(buildCheckBoxRow("order preview - show park order option", this.settings));
        componentPanel2.add(Box.createVerticalStrut(2));
        componentPanel2.add(Box.createVerticalGlue());
        // Both columns of a group get the same width so the two groups' columns align.
        componentPanel.setWidth2(charWidth2);
        componentPanel2.setWidth2(charWidth2);
        panel.add(componentPanel);
        panel.add(Box.createHorizontalStrut(10));
        // The strut keeps at least 10 px between the columns, and the glue pushes the right column
        // to the far edge when the group is wider.
        panel.add(Box.createHorizontalGlue());
        panel.add(componentPanel2);
        ComponentPanel componentPanel3 = new ComponentPanel();
        TitledBorder createTitledBorder2 = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "CXL/R Order Preview"));
        createTitledBorder2.setTitleFont(currentFont);
        componentPanel3.setBorder(BorderFactory.createCompoundBorder(createTitledBorder2, BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        componentPanel3.setLayout(new BoxLayout(componentPanel3, BoxLayout.X_AXIS));
        ComponentPanel componentPanel4 = new ComponentPanel();
        componentPanel4.setLayout(new BoxLayout(componentPanel4, BoxLayout.Y_AXIS));
        // This dropdown is sized with the width measured from the place-order location property.
        ComponentPanel buildLabeledRow3 = buildLabeledRow(Messages.getMessage("OrderEntry", "CXL/R Order Preview on Screen in"), this.settings, "cxlr order preview - location on screen", maxItemWidth, fontHeight);
        buildLabeledRow3.setHeight2(fontHeight);
        componentPanel4.add(buildLabeledRow3);
        componentPanel4.add(Box.createVerticalStrut(2));
        JCheckBox component13 = (JCheckBox) this.settings.getProperty("cxlr order preview - show realized P/L").getOrCreateComponent();
        component13.setText(Messages.getMessage("OrderEntry", "Show Potential Realized P/L"));
        component13.setFont(currentFont);
        componentPanel4.add(buildCheckBoxRow("cxlr order preview - show realized P/L", this.settings));
        componentPanel4.add(Box.createVerticalStrut(2));
        JCheckBox component14 = (JCheckBox) this.settings.getProperty("cxlr order preview - show last tick").getOrCreateComponent();
        component14.setText(Messages.getMessage("OrderEntry", "Show Last Tick"));
        component14.setFont(currentFont);
        componentPanel4.add(buildCheckBoxRow("cxlr order preview - show last tick", this.settings));
        componentPanel4.add(Box.createVerticalGlue());
        ComponentPanel componentPanel5 = new ComponentPanel();
        componentPanel5.setLayout(new BoxLayout(componentPanel5, BoxLayout.Y_AXIS));
        ComponentPanel buildLabeledRow4 = buildLabeledRow(Messages.getMessage("OrderEntry", "id_oe_prop_op_default_focus"), this.settings, "cxlr order preview - default focus", maxItemWidth2, fontHeight);
        buildLabeledRow4.setHeight2(fontHeight);
        componentPanel5.add(buildLabeledRow4);
        JCheckBox component15 = (JCheckBox) this.settings.getProperty("cxlr order preview - show bid/ask").getOrCreateComponent();
        component15.setText(Messages.getMessage("OrderEntry", "Show Bid/Ask"));
        component15.setFont(currentFont);
        componentPanel5.add(buildCheckBoxRow("cxlr order preview - show bid/ask", this.settings));
        componentPanel5.add(Box.createVerticalStrut(2));
        JCheckBox component16 = (JCheckBox) this.settings.getProperty("cxlr order preview - show status bar").getOrCreateComponent();
        component16.setText(Messages.getMessage("OrderEntry", "Show Status Bar"));
        component16.setFont(currentFont);
        componentPanel5.add(buildCheckBoxRow("cxlr order preview - show status bar", this.settings));
        componentPanel5.add(Box.createVerticalGlue());
        componentPanel4.setWidth2(charWidth2);
        componentPanel5.setWidth2(charWidth2);
        componentPanel3.add(componentPanel4);
        componentPanel3.add(Box.createHorizontalStrut(10));
        componentPanel3.add(Box.createHorizontalGlue());
        componentPanel3.add(componentPanel5);
        JPanel buildLookPanel = buildLookPanel();
        // With gridx fixed at 0 and gridy left at its relative default, each add lands in the next
        // row: first the Look section, then the Place Order group, then the CXL/R group. All three
        // share extra space equally and fill their cells.
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.weighty = 1.0d;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(buildLookPanel, gridBagConstraints);
        add(panel, gridBagConstraints);
        add(componentPanel3, gridBagConstraints);
    }

    /**
     * Builds the Look row: on the left, the layout-version editor above the buy/sell colour check
     * box; on the right, the button-colour panel. A one-row, two-column grid splits the width
     * evenly between them.
     */
    private JPanel buildLookPanel() {
        Font currentFont = getFont();
        FontMetrics metrics = FallbackFont.getMetrics(currentFont);
        Math.max(metrics.getHeight() + 6, 25);
        int spacing = 2;
        JCheckBox component = (JCheckBox) this.settings.getProperty("order preview - color for buy/sell").getOrCreateComponent();
        component.setText(Messages.getMessage("OrderEntry", "Use Background Color for Buy/Sell"));
        component.setFont(currentFont);
        JPanel buildCheckBoxRow = buildCheckBoxRow("order preview - color for buy/sell", this.settings);
        JPanel buildButtonsPanel = buildButtonsPanel();
        this.colorPanel = new LayoutVersionEditor(spacing);
        // The editor starts at the layout stored in OrderEntrySettings, and the colour check box
        // is enabled only when that layout is V1. actionPerformed(ActionEvent) applies the same
        // rule after later changes.
        LayoutVersion orderPreviewLayout = OrderEntrySettings.getInstance().getOrderPreviewLayout();
        this.colorPanel.setLayoutVersion(orderPreviewLayout);
        setColorEnabled(orderPreviewLayout == LayoutVersion.V1);
        JPanel jPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel.add(this.colorPanel, gridBagConstraints);
        // Only the second row gets vertical weight, so extra height goes below the check box and
        // the version editor stays pinned to the top left.
        gridBagConstraints.weighty = 1.0d;
        jPanel.add(buildCheckBoxRow, gridBagConstraints);
        TitledBorder createTitledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Look"));
        createTitledBorder.setTitleFont(currentFont);
        jPanel.setBorder(createTitledBorder);
        JPanel jPanel2 = new JPanel(new GridLayout(1, 2));
        jPanel2.add(jPanel);
        jPanel2.add(buildButtonsPanel);
        return jPanel2;
    }

    /**
     * Builds the Buttons box: a buy colour control and a sell colour control, each followed by a
     * reset button whose id is the command that actionPerformed(String) receives.
     */
    private JPanel buildButtonsPanel() {
        Font currentFont = getFont();
        ComponentPanel buildLabeledControl = buildLabeledControl(this.settings, "Op Buy Button BG", Messages.getMessage("Properties", "id_buy_color"));
        ComponentPanel buildLabeledControl2 = buildLabeledControl(this.settings, "Op Sell Button BG", Messages.getMessage("Properties", "id_sell_color"));
        ImageIcon loadIcon = IconLoader.loadIcon("Refresh OE");
        String message = Messages.getMessage("Properties", "id_reset_color");
        // Both reset buttons share the same message text and icon, so only their ids tell them
        // apart.
        ComponentButton iconButton = new IconButton("id_reset_buy", message, loadIcon);
        iconButton.addFireListener(this);
        ComponentButton iconButton2 = new IconButton("id_reset_sell", message, loadIcon);
        iconButton2.addFireListener(this);
        JPanel jPanel = new JPanel(new GridBagLayout());
        TitledBorder createTitledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "id_buttons"));
        createTitledBorder.setTitleFont(currentFont);
        jPanel.setBorder(createTitledBorder);
        JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.LINE_AXIS));
        jPanel2.add(buildLabeledControl);
        jPanel2.add(iconButton);
        JPanel jPanel3 = new JPanel();
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.LINE_AXIS));
        jPanel3.add(buildLabeledControl2);
        jPanel3.add(iconButton2);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel.add(jPanel2, gridBagConstraints);
        // Again only the last row takes vertical weight, which keeps both colour rows together at
        // the top.
        gridBagConstraints.weighty = 1.0d;
        jPanel.add(jPanel3, gridBagConstraints);
        return jPanel;
    }

    @Override // java.awt.Component
    public Font getFont() {
        Font defaultFontByStyle = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        return defaultFontByStyle == null ? super.getFont() : defaultFontByStyle;
    }

    public LayoutVersion getColorMode() {
        // Returns the version currently selected in the editor, which may differ from the one
        // loaded from OrderEntrySettings.
        return this.colorPanel.getLayoutVersion();
    }

    /**
     * Returns a horizontal row of label, fixed-size component and trailing glue. When the
     * container is null or has no property for key, the row holds only the label and a 5 px strut,
     * and no listener is registered.
     */
    private ComponentPanel buildLabeledRow(String labelText, PropertyContainer propertyContainer, String key, int width, int height) {
        ComponentPanel componentPanel = new ComponentPanel();
        JLabel jLabel = new JLabel(labelText);
        Font font = getFont();
        jLabel.setFont(font);
        JComponent component = null;
        if (propertyContainer != null) {
            Property property = propertyContainer.getProperty(key);
            if (property != null) {
                // Adding the callback as a change listener makes changes to this property reach
                // the PreviewCallback.
                property.addChangeListener(this.callback);
                component = property.getOrCreateComponent();
            }
        }
        Dimension dimension = new Dimension(width, height);
        if (component != null) {
            component.setFont(font);
            // Minimum, preferred and maximum sizes are equal, so BoxLayout keeps the component at
            // exactly width by height.
            component.setMinimumSize(dimension);
            component.setPreferredSize(dimension);
            component.setMaximumSize(dimension);
        }
        componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.X_AXIS));
        componentPanel.add(jLabel);
        componentPanel.add(Box.createHorizontalStrut(5));
        if (component != null) {
            componentPanel.add(component);
            componentPanel.add(Box.createHorizontalStrut(5));
            componentPanel.add(Box.createHorizontalGlue());
        }
        return componentPanel;
    }

    /**
     * Wraps the property's check box in a row with trailing glue so it stays left-aligned. A null
     * container or a missing property yields an empty row.
     */
    private JPanel buildCheckBoxRow(String key, PropertyContainer propertyContainer) {
        JPanel jPanel = new JPanel();
        Font font = getFont();
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
        if (propertyContainer != null) {
            Property property = propertyContainer.getProperty(key);
            if (property != null) {
                // The property's component must be a JCheckBox, or this cast throws
                // ClassCastException.
                JCheckBox jCheckBox = (JCheckBox) property.getOrCreateComponent();
                jCheckBox.setFont(font);
                // Check boxes that are not CVSCheckBox get a fixed 200 by 50 size and preferred
                // size.
                if (!(jCheckBox instanceof CVSCheckBox)) {
                    Dimension dimension = new Dimension(200, 50);
                    jCheckBox.setSize(dimension);
                    jCheckBox.setPreferredSize(dimension);
                }
                jPanel.add(jCheckBox);
                jPanel.add(Box.createHorizontalGlue());
            }
        }
        return jPanel;
    }

    private ComponentPanel buildLabeledControl(PropertyContainer propertyContainer, String key, String labelText) {
        AutoSizeLabel autoSizeLabel = new AutoSizeLabel(labelText);
        // The container must hold a property for key, because its component is fetched without a
        // null check.
        JComponent component = propertyContainer.getProperty(key).getOrCreateComponent();
        Font font = getFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        int height = metrics.getHeight() + 6;
        // The control is six 'W' widths plus 30 px wide and the font height plus 6 px tall. A 'W'
        // of 10 px and a height of 16 px give 90 by 22.
        int charWidth = (metrics.charWidth('W') * 6) + 30;
        Dimension dimension = new Dimension(charWidth, height);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
        component.setFont(font);
        int i = 3;
        ComponentPanel componentPanel = new ComponentPanel();
        componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.X_AXIS));
        componentPanel.add(autoSizeLabel);
        componentPanel.add(Box.createHorizontalStrut(i));
        // Glue between the label and the control pushes the control to the right edge, so controls
        // line up whatever the label length.
        componentPanel.add(Box.createHorizontalGlue());
        componentPanel.add(component);
        componentPanel.setBorder(BorderFactory.createEmptyBorder(i, i, i, i));
        return componentPanel;
    }

    @Override // CVS.ComponentsV2.listener.StringActionListener
    public void actionPerformed(String action) {
        // Maps each reset button id to its default theme colour; any other action is ignored.
        if (action == "id_reset_buy") {
            this.settings.getProperty("Op Buy Button BG").setValue(ThemeColors.STEEL_BLUE);
        } else if (action == "id_reset_sell") {
            this.settings.getProperty("Op Sell Button BG").setValue(ThemeColors.SOFT_RED);
        }
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        // The check box is enabled only when the selected version's action command equals
        // LayoutVersionEditor.LEGACY_LABEL.
        setColorEnabled(actionEvent.getActionCommand().equals(LayoutVersionEditor.LEGACY_LABEL));
    }

    public void setColorEnabled(boolean enabled) {
        // The component is looked up through the property on each call, and enabling is skipped
        // when it is null.
        JComponent component = this.settings.getProperty("order preview - color for buy/sell").getOrCreateComponent();
        if (component != null) {
            component.setEnabled(enabled);
        }
    }
}
