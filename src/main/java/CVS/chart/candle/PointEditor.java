/*
 * Builds the Swing form that edits a PointProperties style: a color swatch, a checkbox that turns
 * color conditions on or off, and a condition list panel that is shown only while the checkbox is
 * selected. createEditor fills the widgets from the given settings, createStyle reads them back
 * into a new PointProperties, and onOptionChanged keeps the panel's visibility in step with the
 * checkbox. The three fields are assigned only in createEditor, so createStyle, onOptionChanged
 * and destroy depend on it having run first.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.editors.ColorSwatch;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Editor for Settings
 *
 */
class PointEditor extends StylePanel {

    private ColorSwatch colorChooser;
    private CVSCheckBox useColorConditions;
    private ColorConditionListPanel conditionsPanel;

    /**
     * Creates new form PointEditor
     */
    public PointEditor(PointProperties indicator) {
        super(indicator);
    }

    @Override
    public void destroy() {
        if(canClose()) {
            return;
        }
        // Each child widget is released before the base class does its own cleanup.
        colorChooser.destroy();
        useColorConditions.dispose();
        conditionsPanel.destroy();

        super.destroy();
    }

    @Override
    public JComponent createEditor(IndicatorStyle s) {
        PointProperties settings = (PointProperties) s;

        colorChooser =
            new ColorSwatch("",settings.getColor());
        useColorConditions =
            new CVSCheckBox(
                "",
                CVS.i18n.Messages.getMessage("Properties", "id_use_color_conditions"));
        // The checkbox starts from the stored flag, so reopening the editor shows the saved
        // choice.
        useColorConditions.setSelected(settings.isUseColorConditions());

        conditionsPanel =
            new ColorConditionListPanel(settings.getColors(), true);
        conditionsPanel.setFont(
            FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        conditionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Hidden from the start when conditions are off, so the first layout matches the checkbox
        // state.
        conditionsPanel.setVisible(useColorConditions.isSelected());

        useColorConditions.addCheckListener(getHints());
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(
            createLabeledRow(
                CVS.i18n.Messages.getMessage("Properties", "Point Color"),
                colorChooser));
        panel.add(createRow(useColorConditions));
        panel.add(conditionsPanel);

        return panel;
    }

    @Override
    public IndicatorStyle createStyle() {
        // A fresh PointProperties is built from the widgets, so the object passed to the
        // constructor is left untouched.
        PointProperties settings = new PointProperties();

        settings.setColor(colorChooser.getColor());
        settings.setUseColorConditions(useColorConditions.isSelected());
        settings.setColors(conditionsPanel.getConditions());

        return settings;
    }

    @Override
    protected void onOptionChanged(String option, boolean newValue) {
        // Visibility follows the checkbox whichever option fired, and the dialog is then repacked
        // so it grows or shrinks to fit the panel.
        conditionsPanel.setVisible(useColorConditions.isSelected());
        packDialog(this);
    }

}
