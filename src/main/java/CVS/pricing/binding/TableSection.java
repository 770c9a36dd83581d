/*
 * Edits the Table part of a LookSettings: background, foreground, positive, negative and grid
 * colors, an Adjust with Background checkbox, and a values font row. While the checkbox is
 * selected, the grid color is derived from the background by ThemeColors.computeGridColor and the
 * grid swatch is disabled. The background swatch and the checkbox report through the section's
 * event bridge to onAction and onCheck, which keep this rule as either one changes. Editors are
 * registered with the ValuationFormBinder under their keys, and destroy removes the registrations
 * and listeners before destroying the editors.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FlagKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;

import java.awt.Color;

/**
 * Table section.
 */
class TableSection extends SectionPanel
{
    private LookSettings settings;
    private ValuationFormBinder registry;

    // Table colors
    private ColorSwatch backgroundField;
    private ColorSwatch foregroundField;
    private ColorSwatch positiveField;
    private ColorSwatch negativeField;
    private ColorSwatch gridField;

    // Table fonts
    private FontStyleRow valuesRow;

    // Adjust grid with background flag
    private CVSCheckBox adjustGridCheckbox;

    /**
     * Creates new table section.
     *
     * @param settings the PRM settings
     * @param registry the component binding registry
     */
    public TableSection(LookSettings settings, ValuationFormBinder registry)
    {
        super("Table");
        this.settings = settings;
        this.registry = registry;

        // Create table color swatches
        this.backgroundField = new ColorSwatch("tbl_bg", settings.getColor(ColorKey.TABLE_BACKGROUND));
        this.foregroundField = new ColorSwatch("tbl_fg", settings.getColor(ColorKey.TABLE_FOREGROUND));
        this.positiveField = new ColorSwatch("tbl_plus", settings.getColor(ColorKey.TABLE_POSITIVE));
        this.negativeField = new ColorSwatch("tbl_minus", settings.getColor(ColorKey.TABLE_NEGATIVE));
        this.gridField = new ColorSwatch("tbl_grid", settings.getColor(ColorKey.TABLE_GRID));

        // Create adjust grid with background checkbox
        this.adjustGridCheckbox = new CVSCheckBox("tbl_adjust", "Adjust with Background");
        this.adjustGridCheckbox.setOpaque(false);
        this.adjustGridCheckbox.setSelected(settings.getFlag(FlagKey.ADJUST_GRID_WITH_BG));

        // If adjust grid with background is selected, disable grid swatch and compute color
        if (adjustGridCheckbox.isSelected())
        {
            // The swatch was seeded with the stored grid color; when the flag is set, that value
            // is replaced at once by one computed from the background.
            Color grid = ThemeColors.computeGridColor(backgroundField.getColor());
            gridField.setColor(grid);
            gridField.setEnabled(false);
        }
        else
        {
            // With the flag clear, the stored grid color stays and the swatch can be edited.
            gridField.setEnabled(true);
        }

        // Create table font rows
        this.valuesRow = new FontStyleRow("tbl_values", settings.getFontAdjustment(FontKey.TABLE_VALUES));

        // Add components with labels
        addLabeledRow("Background", backgroundField);
        addLabeledRow("Foreground", foregroundField);
        addLabeledRow("Positive", positiveField);
        addLabeledRow("Negative", negativeField);
        addLabeledRow("Grid", gridField);
        // The checkbox is centered on its own row, directly under the grid swatch it controls.
        addAligned(adjustGridCheckbox, Alignment.CENTER);

        addSeparator();

        addLabeledRow("Values", valuesRow);

        // Add listeners
        backgroundField.addListener(getActionSink());
        // Only the background swatch and the checkbox are wired to the bridge; changes to the
        // other swatches trigger nothing else in this section.
        adjustGridCheckbox.addCheckListener(getCheckSink());

        // Register components with registry
        registry.setComponent(ColorKey.TABLE_BACKGROUND, backgroundField);
        registry.setComponent(ColorKey.TABLE_FOREGROUND, foregroundField);
        registry.setComponent(ColorKey.TABLE_POSITIVE, positiveField);
        registry.setComponent(ColorKey.TABLE_NEGATIVE, negativeField);
        registry.setComponent(ColorKey.TABLE_GRID, gridField);
        registry.setCheckBox(FlagKey.ADJUST_GRID_WITH_BG, adjustGridCheckbox);
        registry.setToggle(FontKey.TABLE_VALUES, valuesRow);
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // Unregister components
        registry.removeComponent(ColorKey.TABLE_BACKGROUND, backgroundField);
        registry.removeComponent(ColorKey.TABLE_FOREGROUND, foregroundField);
        registry.removeComponent(ColorKey.TABLE_POSITIVE, positiveField);
        registry.removeComponent(ColorKey.TABLE_NEGATIVE, negativeField);
        registry.removeComponent(ColorKey.TABLE_GRID, gridField);
        registry.removeCheckBox(FlagKey.ADJUST_GRID_WITH_BG, adjustGridCheckbox);
        registry.removeToggle(FontKey.TABLE_VALUES, valuesRow);

        // This must run before super.destroy, which clears the bridge that getActionSink and
        // getCheckSink return.
        backgroundField.removeListener(getActionSink());
        adjustGridCheckbox.removeCheckListener(getCheckSink());

        // Clean up components
        backgroundField.destroy();
        foregroundField.destroy();
        positiveField.destroy();
        negativeField.destroy();
        gridField.destroy();
        valuesRow.destroy();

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
        LookSettings temp = settings;

        if (temp != null)
        {
            temp.setColor(ColorKey.TABLE_BACKGROUND, backgroundField.getColor());
            temp.setColor(ColorKey.TABLE_FOREGROUND, foregroundField.getColor());
            temp.setColor(ColorKey.TABLE_POSITIVE, positiveField.getColor());
            temp.setColor(ColorKey.TABLE_NEGATIVE, negativeField.getColor());
            // The grid color is saved as shown, so while adjusting it is the value computed from
            // the background.
            temp.setColor(ColorKey.TABLE_GRID, gridField.getColor());
            temp.setFlag(FlagKey.ADJUST_GRID_WITH_BG, adjustGridCheckbox.isSelected());
            temp.setFontAdjustment(FontKey.TABLE_VALUES, valuesRow.getSettings());
        }
    }

    @Override
    protected void onAction(String action)
    {
        // A background edit matters only while adjusting, and then the grid swatch follows the new
        // background; other senders fall through to SectionPanel.
        if (action.equals(backgroundField.getEditorName()))
        {
            // Background changed - update grid color if adjusting
            if (adjustGridCheckbox.isSelected())
            {
                Color grid = ThemeColors.computeGridColor(backgroundField.getColor());
                gridField.setColor(grid);
            }
        }
        else
        {
            super.onAction(action);
        }
    }

    @Override
    protected void onCheck(String name, boolean b)
    {
        // Turning the flag on recomputes the grid color and locks the swatch; turning it off only
        // unlocks the swatch, leaving the last computed color in place for manual editing.
        if (name.equals(adjustGridCheckbox.getActionCommand2()))
        {
            // Toggle adjust grid mode
            if (adjustGridCheckbox.isSelected())
            {
                // Enable adjust mode - disable grid swatch and compute color
                Color grid = ThemeColors.computeGridColor(backgroundField.getColor());
                gridField.setColor(grid);
                gridField.setEnabled(false);
                gridField.refresh();
            }
            else
            {
                // Disable adjust mode - enable grid swatch for manual editing
                gridField.setEnabled(true);
            }
        }
        // The base handler is called for every check event, including those from the adjust
        // checkbox.
        super.onCheck(name, b);
    }
}
