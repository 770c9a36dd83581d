/*
 * Builds one labelled setting row through the theme editor's createColorRow and keeps the panel in
 * row.
 */
package CVS.timesales;

import CVS.ComponentsV2.ComponentPanel;

import java.util.Objects;

class ColorRow
{
    ComponentPanel row;

    public ColorRow(TimeAndSalesThemeEditor _frame, String text, String name)
    {
        super();
        Objects.requireNonNull(_frame);
        row = _frame.createColorRow(text, name);
    }
}
