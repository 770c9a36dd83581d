/*
 * Edits the Setup & Summary part of a LookSettings: four color swatches (fill, labels, summary
 * positive and summary negative) and two font rows (labels and fields), each seeded from the
 * settings. Every editor is also registered with the ValuationFormBinder under the same ColorKey
 * or FontKey it reads from, and destroy unregisters them before destroying them. saveToSettings
 * writes the editor values back under those keys, and does nothing once destroy has cleared
 * settings.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;

/**
 * Combined Setup & Summary section.
 * Contains fill/label colors, summary positive/negative colors, and label/field fonts.
 */
class SetupSummarySection extends SectionPanel
{
    private LookSettings settings;
    /**
     * This binder is shared with other sections; each setComponent or setToggle call in the
     * constructor has a matching remove call in destroy, with the same key and component.
     */
    private ValuationFormBinder registry;

    // Colors
    private ColorSwatch fillColorField;
    private ColorSwatch labelColorField;
    private ColorSwatch positiveColorField;
    private ColorSwatch negativeColorField;

    // Fonts
    private FontStyleRow labelValues;
    private FontStyleRow fieldValues;

    /**
     * Creates new setup & summary section.
     *
     * @param settings the PRM settings with colors and fonts
     * @param registry the component binding registry
     */
    public SetupSummarySection(LookSettings settings, ValuationFormBinder registry)
    {
        super("Setup & Summary");
        this.settings = settings;
        this.registry = registry;

        // Create color swatches
        this.fillColorField = new ColorSwatch("set_fill", settings.getColor(ColorKey.BACKGROUND));
        this.labelColorField = new ColorSwatch("set_labels", settings.getColor(ColorKey.FOREGROUND));
        this.positiveColorField = new ColorSwatch("sum_plus", settings.getColor(ColorKey.SUMMARY_POSITIVE));
        this.negativeColorField = new ColorSwatch("sum_minus", settings.getColor(ColorKey.SUMMARY_NEGATIVE));

        // Create font style rows
        this.labelValues = new FontStyleRow("labels", settings.getFontAdjustment(FontKey.LABELS));
        this.fieldValues = new FontStyleRow("fields", settings.getFontAdjustment(FontKey.FIELDS));

        // Add components with labels
        addLabeledRow("Fill", fillColorField);
        addLabeledRow("Labels", labelColorField);
        addLabeledRow("Positive", positiveColorField);
        addLabeledRow("Negative", negativeColorField);

        // The separator divides the colors from the fonts, so of the two rows labelled Labels, the
        // first is the label color and the second is the label font.
        addSeparator();

        addLabeledRow("Labels", labelValues);
        addLabeledRow("Fields", fieldValues);

        // Register components with registry
        registry.setComponent(ColorKey.BACKGROUND, fillColorField);
        registry.setComponent(ColorKey.FOREGROUND, labelColorField);
        registry.setComponent(ColorKey.SUMMARY_POSITIVE, positiveColorField);
        registry.setComponent(ColorKey.SUMMARY_NEGATIVE, negativeColorField);
        registry.setToggle(FontKey.LABELS, labelValues);
        registry.setToggle(FontKey.FIELDS, fieldValues);
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // Unregister components
        registry.removeComponent(ColorKey.BACKGROUND, fillColorField);
        registry.removeComponent(ColorKey.FOREGROUND, labelColorField);
        registry.removeComponent(ColorKey.SUMMARY_POSITIVE, positiveColorField);
        registry.removeComponent(ColorKey.SUMMARY_NEGATIVE, negativeColorField);
        registry.removeToggle(FontKey.LABELS, labelValues);
        registry.removeToggle(FontKey.FIELDS, fieldValues);

        // Clean up components
        fillColorField.destroy();
        labelColorField.destroy();
        positiveColorField.destroy();
        negativeColorField.destroy();
        labelValues.destroy();
        fieldValues.destroy();

        // Once settings is cleared, later saveToSettings calls do nothing.
        registry = null;
        settings = null;

        super.destroy();
    }

    /**
     * Saves component values back to settings.
     */
    public void saveToSettings()
    {
        // Settings is read once into a local, so the null check and all the writes use the same
        // reference.
        LookSettings temp = settings;

        if (temp != null)
        {
            temp.setColor(ColorKey.BACKGROUND, fillColorField.getColor());
            temp.setColor(ColorKey.FOREGROUND, labelColorField.getColor());
            temp.setColor(ColorKey.SUMMARY_POSITIVE, positiveColorField.getColor());
            temp.setColor(ColorKey.SUMMARY_NEGATIVE, negativeColorField.getColor());
            // The font rows report their adjustment through getSettings, mirroring the
            // getFontAdjustment values they were built from.
            temp.setFontAdjustment(FontKey.LABELS, labelValues.getSettings());
            temp.setFontAdjustment(FontKey.FIELDS, fieldValues.getSettings());
        }
    }
}
