/*
 * Builds the Swing form that edits a StickSettings style: a number editor for the level, a color
 * swatch, a checkbox for color conditions, and a condition list panel. createEditor creates the
 * widgets from the given settings and stacks them vertically, createStyle copies their current
 * values into a new StickSettings, and onOptionChanged shows or hides the condition panel to match
 * the checkbox. All four fields are assigned in createEditor, so it must run before createStyle,
 * onOptionChanged or destroy.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.NumberEditor;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Editor for Settings
 *
 */
class StickEditor extends StylePanel {

    private CVS.ComponentsV2.editors.NumberEditor levelSpinner;
    private ColorSwatch colorChooser;
    private CVSCheckBox useColorConditions;
    private ColorConditionListPanel conditionsPanel;

    /**
     * Creates new form StickEditor
     */
    public StickEditor(StickSettings indicator) {
        super(indicator);
    }

    @Override
    public void destroy() {
        if(canClose()) {
            return;
        }

        // Every widget created in createEditor is released here, before the base class cleanup.
        levelSpinner.destroy();
        colorChooser.destroy();
        useColorConditions.dispose();
        conditionsPanel.destroy();

        super.destroy();
    }

    @Override
    public JComponent createEditor(IndicatorStyle s) {
        StickSettings settings = (StickSettings) s;

        // The spinner starts at the stored level; createStyle later reads it back through
        // getValue.
        levelSpinner =
            new NumberEditor(
                CVS.i18n.Messages.getMessage("Properties", "id_level"), settings.getLevel());

        colorChooser =
            new ColorSwatch("",settings.getColor());
        useColorConditions =
            new CVSCheckBox(
                "",
                CVS
                    .i18n
                    .Messages
                    .getMessage("Properties", "id_use_color_conditions"));
        // The checkbox starts from the stored flag so the form reflects the saved setting.
        useColorConditions.setSelected(settings.isUseColorConditions());

        conditionsPanel =
            new ColorConditionListPanel(settings.getColorConditions(), true);
        conditionsPanel.setFont(
            FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        conditionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The panel starts hidden when conditions are off, matching the checkbox.
        conditionsPanel.setVisible(useColorConditions.isSelected());

        useColorConditions.addCheckListener(getHints());
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Rows are added top to bottom: level, color, checkbox, then the condition panel directly
        // under its checkbox.
        panel.add(
            createLabeledRow(
                CVS.i18n.Messages.getMessage("Properties", "Stick Level"),
                levelSpinner));
        panel.add(
            createLabeledRow(
                CVS.i18n.Messages.getMessage("Properties", "Stick Color"),
                colorChooser));
        panel.add(createRow(useColorConditions));
        panel.add(conditionsPanel);

        return panel;
    }

    @Override
    public IndicatorStyle createStyle() {
        // createStyle returns a new object holding the four widget values instead of editing the
        // style given to the constructor.
        StickSettings settings = new StickSettings();

        settings.setLevel(levelSpinner.getValue());
        settings.setColor(colorChooser.getColor());
        settings.setUseColorConditions(useColorConditions.isSelected());
        settings.setColorConditions(conditionsPanel.getConditions());

        return settings;
    }

    @Override
    protected void onOptionChanged(String option, boolean newValue) {
        // Visibility is tied to the checkbox rather than to newValue, and packDialog resizes the
        // window after the panel appears or disappears.
        conditionsPanel.setVisible(useColorConditions.isSelected());
        packDialog(this);
    }

}
