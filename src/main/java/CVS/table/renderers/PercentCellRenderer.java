/*
 * Colors percentage text by its sign after the base styling is applied. The percent sign is
 * removed and the rest is parsed as a double.
 */
package CVS.table.renderers;

import CVS.equities.monitor.settings.LookSettings;
import CVS.util.TextUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class PercentCellRenderer extends BaseCellRenderer {
    protected Component prepareTextRenderer(JTable table, String text, boolean selected, boolean hasFocus, int row, int column) {
        Component renderer = super.prepareRenderer(table, text, selected, hasFocus, row, column);
        // Text that TextUtils treats as empty keeps the base text color.
        if (TextUtils.isEmpty(text)) {
            return renderer;
        }

        // For example, "-1.25%" parses to -1.25 and turns red, "3%" gets the gain color from
        // LookSettings, and "0%" stays black. Text that does not parse throws, and
        // BaseCellRenderer falls back.
        double value = Double.parseDouble(text.replace("%", ""));
        Color color;

        if (value > 0) {
            color = LookSettings.gainColor;
        } else if (value < 0) {
            color = Color.RED;
        } else {
            color = Color.BLACK;
        }

        setForeground(color);
        return renderer;
    }

    @Override protected Component prepareRenderer(JTable table, Object newValue, boolean selected, boolean hasFocus, int row, int column) {
        return prepareTextRenderer(table, (String) newValue, selected, hasFocus, row, column);
    }
}
