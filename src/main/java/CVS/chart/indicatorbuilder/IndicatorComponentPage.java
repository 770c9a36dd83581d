/*
 * Wizard page that defines one component of an indicator: a combo picks the drawing style, and an
 * IndicatorComponentDialog built for that style supplies the fields. The package-visible members
 * are shared with ComponentTypeChangeListener, which rebuilds the dialog and swaps the centre
 * panel whenever the style changes. onNext turns the fields into a FieldLabels item, checks it
 * against the indicator's existing components and adds it only when every check passes. onBack
 * removes it again, so stepping back and forward does not register it twice.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.util.SwingUtils2;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.indicator.builder.IndicatorComponentDialog;
import CVS.indicator.builder.ComponentField;
import CVS.indicator.builder.FieldLabels;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.chart.candle.ChartConditionFactory;
import CVS.chart.candle.IndicatorStyle;
import CVS.chart.candle.IndicatorStyle2;
import CVS.chart.candle.IndicatorUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class IndicatorComponentPage extends WizardScreen {
   /**
    * These fields belong to the current dialog; ComponentTypeChangeListener replaces them,
    * together with builder, on each style change.
    */
   EditorField nameField;
   EditorField idField;
   IndicatorComponentDialog builder;
   private TextComboBox componentCombo;
   Indicator listener;
   ComponentPanel pagePanel;
   /**
    * Renderer built from the selected style; onNext loads the dialog's spec into it before
    * attaching it to the item.
    */
   IndicatorStyle componentType;

   private Font labelFont;
   private ComponentTypeChangeListener comboListener;
   /**
    * Item this page last built. It is removed from the indicator at the start of each onNext pass
    * and by onBack, and added again only after every check passes.
    */
   private FieldLabels indicatorItem;

   

   public IndicatorComponentPage(String name, String title, String header, 
         Indicator indicator) {
      super(name, title, header, indicator);
   }

    @Override
    public ComponentPanel createFormPanel(IndicatorFormula indicator) {
        return null;
    }

    @Override
    public ComponentPanel createConfigPanel(Indicator indicator) {
        this.listener = indicator;

        // Created before buildComboRow, which registers it on the combo.
        comboListener = new ComponentTypeChangeListener(this);

        pagePanel = new ComponentPanel();
        pagePanel.setLayout(new BorderLayout());

        ComponentPanel comboPanel = buildComboRow();
        // pagePanel holds the combo row at index 0 and the fields panel at index 1;
        // ComponentTypeChangeListener relies on that order when it swaps panels.
        pagePanel.add(comboPanel, BorderLayout.NORTH);
        // The initial style is whatever the combo has selected once it is filled.
        componentType = ChartConditionFactory.create((IndicatorStyle2) componentCombo.getSelectedItem());

        IndicatorComponentDialog builderPanel = new IndicatorComponentDialog(null, indicator, componentType);
        builder = builderPanel;
        nameField = builderPanel.getNameField();
        idField = builderPanel.getValueField();

        ComponentPanel buttonPanel = builderPanel.getFieldsPanel();

        EmptyBorder outerBorder = (EmptyBorder) BorderFactory.createEmptyBorder(5, 5, 5, 5);
        TitledBorder innerBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder());
        CompoundBorder comboBorder = BorderFactory.createCompoundBorder(outerBorder, innerBorder);
        buttonPanel.setBorder(comboBorder);

        pagePanel.add(buttonPanel, BorderLayout.CENTER);

        return pagePanel;
    }

    private ComponentPanel buildComboRow() {
        labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JLabel typeLabel = new JLabel(Messages.getMessage("IndicatorBuilder", "id_component"));
        typeLabel.setFont(labelFont);
        componentCombo = createComponentCombo();
        componentCombo.addComboListener(comboListener);

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 0, 5), border));

        panel.add(typeLabel);
        panel.add(Box.createHorizontalGlue());
        panel.add(componentCombo);

        return panel;
    }

    /**
     * The width starts at six 'W' widths plus 30 and grows to the widest style name plus one 'W'
     * plus 20, so no entry is clipped. For example, with a 10-pixel 'W' the base is 90, and a name
     * 80 pixels wide raises it to 110. The height follows the same rule as the other rows.
     */
    private TextComboBox createComponentCombo() {
        FontMetrics fm = FallbackFont.getMetrics(labelFont);
        int w = fm.charWidth('W') * 6 + 30;
        int h = Math.max(fm.getHeight() + 6, 20);

        Vector types = new Vector();
        types.add(IndicatorStyle2.LINE);
        types.add(IndicatorStyle2.STICK);
        types.add(IndicatorStyle2.POINT);
        types.add(IndicatorStyle2.CANDLE);
        types.add(IndicatorStyle2.COLOR_CHART);
        types.add(IndicatorStyle2.TRADE_SIGNAL);

        TextComboBox combo = new TextComboBox("combo");

        for (Iterator it = types.iterator(); it.hasNext();) {
            IndicatorStyle2 builder = (IndicatorStyle2) it.next();
            combo.addItem(builder);
            int width = fm.stringWidth(builder.toString() + "W") + 20;
            w = Math.max(w, width);
        }

        Dimension size = new Dimension(w, h);
        combo.setFont(labelFont);
        combo.setMinimumSize(size);
        combo.setPreferredSize(size);
        combo.setMaximumSize(size);

        return combo;
    }


    @Override
    public void destroy() {
        // The fields and the combo are disposed only when canClose() reports false.
        if (canClose()) {
            return;
        }

        this.idField.dispose();
        this.nameField.dispose();

        componentCombo.dispose();

        super.destroy();
    }

    @Override
    protected void onNext() {
        // The name is required for every style. The id check is made later because candle and
        // trade-signal components label their value with the name instead.
        if (nameField.getText().trim().length() == 0) {
                        MessageWindow infoWindow = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_name_field_is_empty"), true, MessageWindow.errorLevel);
            infoWindow.show(this, "Error", true);

            SwingUtils2.scheduleFocus(nameField);

            return;
        }

        // Trade signals take the name as their VALUE label and read the BUY and SELL labels from
        // the dialog.
        if (componentType.getIndicator() == IndicatorStyle2.TRADE_SIGNAL) {
            componentType.loadFrom(builder.getSpec());
            // The previous item is taken off the indicator before rebuilding, so if a check
            // further down fails, no item from this page stays registered.
            FieldLabels temp = indicatorItem;
            listener.removeComponent(temp);
            indicatorItem = new FieldLabels();

            indicatorItem.setRenderer(componentType);

            indicatorItem.setTitle(nameField.getText());
            indicatorItem.setLabel(ComponentField.VALUE, nameField.getText());
            indicatorItem.setLabel(ComponentField.BUY, builder.getFieldText(ComponentField.BUY));
            indicatorItem.setLabel(ComponentField.SELL, builder.getFieldText(ComponentField.SELL));
        } else if (componentType.getIndicator() == IndicatorStyle2.CANDLE) {
            componentType.loadFrom(builder.getSpec());
            FieldLabels temp = indicatorItem;
            listener.removeComponent(temp);
            indicatorItem = new FieldLabels();

            indicatorItem.setRenderer(componentType);

            indicatorItem.setTitle(nameField.getText());
            indicatorItem.setLabel(ComponentField.VALUE, nameField.getText());
            indicatorItem.setLabel(ComponentField.OPEN, builder.getOpen());
            indicatorItem.setLabel(ComponentField.CLOSE, builder.getClose());
            indicatorItem.setLabel(ComponentField.HIGH, builder.getHigh());
            indicatorItem.setLabel(ComponentField.LOW, builder.getLow());
        } else {
            // Other styles need a non-blank id, which becomes the VALUE label used in the
            // duplicate check below.
            if (idField.getText().trim().length() == 0) {
                            MessageWindow infoWindow = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_id_field_is_empty"), true, MessageWindow.errorLevel);
                infoWindow.show(this, "Error", true);

                SwingUtils2.scheduleFocus(idField);

                return;
            }

            componentType.loadFrom(builder.getSpec());
            FieldLabels temp = indicatorItem;
            listener.removeComponent(temp);
            indicatorItem = new FieldLabels();

            indicatorItem.setRenderer(componentType);

            indicatorItem.setLabel(ComponentField.VALUE, idField.getText());

            indicatorItem.setTitle(nameField.getText());
        }

        ObjectListView indicatorTypes = listener.getComponents();

        boolean componentAlreadyUsed = false;
        boolean isChartComponentDefined = false;

        // One pass over the existing components records both a clash of VALUE labels and whether a
        // colour-chart component is already present.
        for (Iterator it = indicatorTypes.iterator(); it.hasNext();) {
            FieldLabels obj = (FieldLabels) it.next();

            if (obj.getLabel(ComponentField.VALUE).equals(indicatorItem.getLabel(ComponentField.VALUE))) {
                componentAlreadyUsed = true;
            }

            if (obj.getRenderer().getIndicator() == IndicatorStyle2.COLOR_CHART) {
                isChartComponentDefined = true;
            }
        }

        IndicatorStyle rb = indicatorItem.getRenderer();

        if (componentAlreadyUsed) {
                        MessageWindow error = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_warning_component_already_used"), MessageWindow.errorLevel);
            // Errors are anchored to idField, even for styles whose VALUE label comes from the
            // name field.
            error.show(idField, Messages.getMessage("General", "Error"), true);

            SwingUtils2.scheduleFocus(idField);

            return;
        }

        // An indicator may hold at most one COLOR_CHART component, so a second one is refused.
        if (isChartComponentDefined && rb.getIndicator() == IndicatorStyle2.COLOR_CHART) {
                        MessageWindow error = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_indicator_has_already_chart_component"), MessageWindow.errorLevel);
            error.show(idField, Messages.getMessage("General", "Error"), true);

            return;
        }

        // A renderer that IndicatorUtils reports as active must also report points; otherwise the
        // empty condition list error is shown.
        if (IndicatorUtils.isActive(rb) && !IndicatorUtils.hasPoints(rb)) {
                        MessageWindow error = new MessageWindow(Messages.getMessage("IndicatorBuilder", "id_error_color_condition_list_is_empty"), MessageWindow.errorLevel);
            error.show(idField, Messages.getMessage("General", "Error"), true);

            return;
        }

        // Reached only when every check has passed; the item stays registered until the next
        // onNext pass or onBack.
        listener.addComponent(indicatorItem);

        super.onNext();
    }

    @Override
    protected void onBack() {
        // Undoes the registration from the last successful Next, so the item is not added twice
        // when the user returns to this page.
        listener.removeComponent(indicatorItem);
        super.onBack();
    }
}
