/*
 * Builds the popup that creates or edits one indicator component. It has a name field, identifier
 * fields chosen by the component type, a style panel and OK/Cancel buttons. The constructor takes
 * the type from the given style and builds the layout, which stores each identifier field in
 * componentFields under its ComponentField key. When existing FieldLabels are given, it fills the
 * fields from them and locks either the name or the value field. It then pairs the name field with
 * each identifier field through FormulaTextSync. On OK, validateInput checks the name, blank or
 * already used identifiers and colour-condition names before confirmed is set; callers then read
 * isOk and the getters.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ProgressBanner;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ui.Assistant;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.chart.candle.ChartConditionFactory;
import CVS.chart.candle.ChartPanelFactory;
import CVS.chart.candle.ColorCondition;
import CVS.chart.candle.IndicatorStyle;
import CVS.chart.candle.IndicatorStyle2;
import CVS.chart.candle.IndicatorUtils;
import CVS.chart.candle.StylePanel;
import CVS.collections.NullSafeHashtable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class IndicatorComponentDialog extends PopupContent {
    private EditorField nameField;
    private Font font;
    private CVS.ComponentsV2.panes.OkCancelPane buttonBar;
    /**
     * This is set only after OK passes validation and is reset at the start of every command.
     */
    private boolean confirmed;
    /**
     * Only the keys for the current component type are present, so lookups of other keys return
     * null.
     */
    private NullSafeHashtable componentFields;
    private Indicator indicators;
    private ComponentPanel fieldsPanel;
    /**
     * This comes from the style passed in and decides which identifier fields buildLayout creates.
     */
    private IndicatorStyle2 componentType;
    private StylePanel componentWidget;
    /**
     * This is null when a new component is being created. It is also passed to findComponent with
     * every identifier checked.
     */
    private FieldLabels values;

    public IndicatorComponentDialog(Assistant parent, Indicator indicators, IndicatorStyle style) {
        this(parent, indicators, null, style);
    }

    public IndicatorComponentDialog(Assistant parent, Indicator indicators, FieldLabels values) {
        // Editing passes the component's own renderer as the style; null values give a null style.
        this(parent, indicators, values, values != null ? values.getRenderer() : null);
    }

    private IndicatorComponentDialog(Assistant parent, Indicator indicators, FieldLabels values, IndicatorStyle style) {
        if (style != null)
            this.componentType = style.getIndicator();

        this.componentFields = new NullSafeHashtable();
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.confirmed = false;
        this.indicators = indicators;

        // The style panel needs a style, so a LINE style is created when none is given.
        if (style == null)
            style = ChartConditionFactory.create(IndicatorStyle2.LINE);

        this.componentWidget = ChartPanelFactory.createPanel(style);
        this.values = values;

        // buildLayout must run before the fields are filled, because it creates nameField and
        // every componentFields entry.
        this.buildLayout();

        if (values != null) {
            this.nameField.setText(values.getTitle());

            // Every enum value is tried, and keys with no field for this type are skipped.
            for (ComponentField componentType : ComponentField.values()) {
                EditorField field = (EditorField) this.componentFields.get(componentType);

                if (field != null) {
                    field.setText(values.getLabel(componentType));
                }
            }

            // When editing, candle and trade-signal components lock the name field, while every
            // other type locks its single VALUE field.
            if (this.componentType == IndicatorStyle2.CANDLE || this.componentType == IndicatorStyle2.TRADE_SIGNAL) {
                this.nameField.setEnabled(false);
            } else {
                EditorField field = (EditorField) this.componentFields.get(ComponentField.VALUE);
                field.setEnabled(false);
            }
        }

        // Each identifier field is paired with the name field and a prefix; for a candle, for
        // example, the OPEN field gets "open_" and the LOW field gets "low_".
        if (this.componentType == IndicatorStyle2.CANDLE) {
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.OPEN), "open_");
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.CLOSE), "close_");
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.HIGH), "high_");
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.LOW), "low_");
        } else if (this.componentType == IndicatorStyle2.TRADE_SIGNAL) {
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.BUY), "buy_");
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.SELL), "sell_");
        } else {
            new FormulaTextSync(this.nameField, (EditorField) this.componentFields.get(ComponentField.VALUE), "");
        }

        // Guide popups appear only when the parent is an IndicatorPopups.
        if (parent instanceof IndicatorPopups) {
            IndicatorPopups helper = (IndicatorPopups) parent;

            helper.showPopup("id_popup_set_component_name", this.nameField, SwingConstants.RIGHT);
            helper.showPopup("id_popup_click_ok", this.buttonBar, SwingConstants.RIGHT);

            // For a new component, the name popup is shown and then hidden at once.
            if (values == null) {
                helper.hidePopup("id_popup_set_component_name");
            }
        }
    }

    @Override
    public void destroy() {
        // Teardown runs only when canClose() returns false; otherwise destroy returns without
        // doing anything.
        if (this.canClose()) return;

        for (ComponentField componentType : ComponentField.values()) {
            EditorField w = (EditorField) this.componentFields.get(componentType);

            if (w != null)
                w.dispose();
        }

        this.componentFields.clear();
        // The dialog's listener is detached before the button bar is destroyed.
        this.buttonBar.removeListener(this.getActionListener());
        this.buttonBar.destroy();
        this.fieldsPanel.destroy();
        super.destroy();
    }

    private void buildLayout() {
        ProgressBanner banner = new ProgressBanner(this.componentType.getDisplayName(), 22, 0.8);
        this.fieldsPanel = new ComponentPanel();
        this.fieldsPanel.setLayout(new BoxLayout(this.fieldsPanel, BoxLayout.Y_AXIS));

        // The name row is added first, so it sits at the top of the fields panel.
        this.nameField = new EditorField("Name");
        this.nameField.setFont(this.font);
        this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_name"), this.nameField));

        // Fields, e.g. value,open, etc.
        if (this.componentType == IndicatorStyle2.CANDLE) {
            // Candle components get four identifier fields, each with its own InputDocument, and
            // each is stored under its matching key.
            EditorField openField = new EditorField("OPEN_ID");
            openField.setFont(this.font);
            openField.setDocument(new InputDocument());
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_open_id"), openField));
            this.componentFields.put(ComponentField.OPEN, openField);

            EditorField closeField = new EditorField("CLOSE_ID");
            closeField.setFont(this.font);
            closeField.setDocument(new InputDocument());
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_close_id"), closeField));
            this.componentFields.put(ComponentField.CLOSE, closeField);

            EditorField highField = new EditorField("HIGH_ID");
            highField.setFont(this.font);
            highField.setDocument(new InputDocument());
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_high_id"), highField));
            this.componentFields.put(ComponentField.HIGH, highField);

            EditorField lowField = new EditorField("LOW_ID");
            lowField.setFont(this.font);
            lowField.setDocument(new InputDocument());
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_low_id"), lowField));
            this.componentFields.put(ComponentField.LOW, lowField);
        } else if (this.componentType == IndicatorStyle2.TRADE_SIGNAL) {
            // Trade-signal components get a buy field and a sell field.
            EditorField buyField = new EditorField("BUY_ID");
            buyField.setFont(this.font);
            buyField.setDocument(new InputDocument());
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_buy_signal_id"), buyField));
            this.componentFields.put(ComponentField.BUY, buyField);

            EditorField sellField = new EditorField("SELL_ID");
            sellField.setFont(this.font);
            sellField.setDocument(new InputDocument());
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id_sell_signal_id"), sellField));
            this.componentFields.put(ComponentField.SELL, sellField);
        } else {
            // Any other type gets a single VALUE field.
            EditorField valueField = new EditorField("");
            valueField.setDocument(new InputDocument());
            valueField.setFont(this.font);
            this.fieldsPanel.add(this.createRow(Messages.getMessage("IndicatorBuilder", "id"), valueField));
            this.componentFields.put(ComponentField.VALUE, valueField);
        }

        // The style panel sits below the fields, and the button bar is added last, under the
        // fields panel.
        this.fieldsPanel.add(this.componentWidget);
        this.buttonBar = new CVS.ComponentsV2.panes.OkCancelPane(BoxLayout.X_AXIS, 10);
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The same listener is removed again in destroy.
        this.buttonBar.addListener(this.getActionListener());
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(banner);
        this.add(this.fieldsPanel);
        this.add(this.buttonBar);
    }

    /**
     * Builds a row with the label on the left and the component pushed to the right edge by glue.
     */
    private ComponentPanel createRow(String label, JComponent component) {
        FontMetrics metrics = FallbackFont.getMetrics(this.font);
        // The field width is six 'W' widths plus 30, so a 'W' of 10 px gives 90. The height is the
        // font height plus 6, with a minimum of 20.
        int pw = metrics.charWidth('W') * 6 + 30;
        int ph = Math.max(metrics.getHeight() + 6, 20);
        Dimension size = new Dimension(pw, ph);
        // Setting all three sizes stops BoxLayout from stretching the field.
        component.setPreferredSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        JLabel labelComp = new JLabel(label);
        labelComp.setFont(this.font);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(labelComp);
        row.add(Box.createHorizontalStrut(20));
        row.add(Box.createHorizontalGlue());
        row.add(component);
        row.add(Box.createHorizontalStrut(5));
        // The row is 4 px taller than the field it holds.
        row.setHeight2(ph + 4);
        return row;
    }

    /**
     * Checks run in order, and the first failure shows a warning, schedules focus on the offending
     * field and returns false.
     */
    private boolean validateInput() {
        // The name is required only while its field is enabled, so a locked name in edit mode is
        // not checked.
        if (this.nameField.isEnabled() && this.getComponentName().trim().length() == 0) {
            (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_name_field_is_empty"), CVS.ComponentsV2.dialogs.MessageWindow.warningLevel)).showPopupTitled(this, Messages.getMessage("General", "Warning"),
                    true);
            SwingUtils2.scheduleFocus(this.nameField);
            return false;
        }

        // Fields are checked in the map's iteration order, and the first failing field receives
        // focus.
        for (EditorField component : (Collection<EditorField>) this.componentFields.values()) {
            // The style is rebuilt from the panel on each pass. A non-null type name is used as
            // the error text.
            IndicatorStyle spec = this.componentWidget.createStyle();
            String errorMessage = spec.getTypeName();

            // A locked field skips the identifier checks unless the style is a colour chart: it is
            // passed over when there is no error text, and fails with that text otherwise.
            if (!component.isEnabled() && spec.getIndicator() != IndicatorStyle2.COLOR_CHART) {
                if (errorMessage == null) continue;

                (new CVS.ComponentsV2.dialogs.MessageWindow(errorMessage, CVS.ComponentsV2.dialogs.MessageWindow.warningLevel)).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
                SwingUtils2.scheduleFocus(component);
                return false;
            }

            String id = component.getText();

            if (id.trim().length() == 0) {
                (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_id_field_is_empty"), CVS.ComponentsV2.dialogs.MessageWindow.warningLevel)).showPopupTitled(this, Messages.getMessage("General", "Warning"),
                        true);
                SwingUtils2.scheduleFocus(component);
                return false;
            } else if (this.indicators.findComponent(id, this.values) != null) {
                HashMap<String, String> constants = new HashMap<>();
                // Supplies a newLine value for the message text.
                constants.put("newLine", "\n");
                (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_id_already_used", constants), CVS.ComponentsV2.dialogs.MessageWindow.warningLevel)).showPopupTitled(this,
                        Messages.getMessage("General", "Warning"), true);
                SwingUtils2.scheduleFocus(component);
                return false;
            }

            // For a colour chart, the name of every colour condition in the series is also checked
            // against existing components.
            if (spec.getIndicator() == IndicatorStyle2.COLOR_CHART) {
                for (ColorCondition cond : (Iterable<ColorCondition>) IndicatorUtils.getSeries(spec)) {
                    String colorId = cond.getName();

                    if (this.indicators.findComponent(colorId, this.values) != null) {
                        HashMap<String, String> constants = new HashMap<>();
                        constants.put("colorCondId", cond.getName());
                        constants.put("newLine", "\n");
                        (new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_color_condition_id_already_used", constants), CVS.ComponentsV2.dialogs.MessageWindow.warningLevel))
                                .show(this, Messages.getMessage("General", "Warning"), true);
                        SwingUtils2.scheduleFocus(component);
                        return false;
                    }
                }
            }

            // Even after every other check passes, a non-null type name fails validation with that
            // text.
            if (errorMessage != null) {
                (new CVS.ComponentsV2.dialogs.MessageWindow(errorMessage, CVS.ComponentsV2.dialogs.MessageWindow.warningLevel)).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
                SwingUtils2.scheduleFocus(component);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onCommand(String command) {
        // Resetting confirmed first means a failed OK leaves the result unconfirmed.
        this.confirmed = false;

        if (command.equals("Ok")) {
            if (!this.validateInput()) return;

            this.confirmed = true;
            this.requestClose();
        } else if (command.equals("Cancel")) {
            this.requestClose();
        } else {
            // Commands other than Ok and Cancel go to the superclass.
            super.onCommand(command);
        }
    }

    public boolean isOk() {
        return this.confirmed;
    }

    /**
     * This works only for types that have a VALUE field; for candle or trade-signal components the
     * lookup returns null and getText fails.
     */
    public String getValue() {
        return this.getFieldText(ComponentField.VALUE);
    }

    public String getComponentName() {
        return this.nameField.getText();
    }

    /**
     * Each call builds a new style from the panel's current state.
     */
    public IndicatorStyle getSpec() {
        return this.componentWidget.createStyle();
    }

    public String getHigh() {
        return this.getFieldText(ComponentField.HIGH);
    }

    public String getLow() {
        return this.getFieldText(ComponentField.LOW);
    }

    public String getOpen() {
        return this.getFieldText(ComponentField.OPEN);
    }

    public String getClose() {
        return this.getFieldText(ComponentField.CLOSE);
    }

    public ComponentPanel getFieldsPanel() {
        return this.fieldsPanel;
    }

    /**
     * This returns null for candle and trade-signal components.
     */
    public EditorField getValueField() {
        return (EditorField) this.componentFields.get(ComponentField.VALUE);
    }

    public EditorField getNameField() {
        return this.nameField;
    }

    /**
     * The field must exist for the current type, or the null lookup fails.
     */
    public String getFieldText(ComponentField field) {
        return ((EditorField) this.componentFields.get(field)).getText();
    }
}
