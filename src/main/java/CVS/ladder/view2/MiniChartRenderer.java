/*
 * Table cell renderer that paints every ladder row with one shared ladderPanel, showing mini-chart
 * marks for that row's price. Before painting, refresh copies the show flag, the side and the odd
 * and even row colors from LadderPreferences. Rows alternate between highlight and normal styling.
 * Once dispose clears chartModel, the renderer is inactive and falls back to the superclass cell
 * component.
 */
package CVS.ladder.view2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class MiniChartRenderer extends CVS.ladder.view.AbstractLadderRenderer {
    private PriceLadderTableModel chartModel;

    public MiniChartRenderer(PriceLadderTableModel chartModel, LadderPreferences pref) {
        super(pref);
        this.chartModel = chartModel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the first dispose reaches the reset; later calls return here.
        if (isInactive()) return;
        chartModel = null;
    }

    @Override
    public boolean isInactive() {
        return chartModel == null;
    }

    @Override
    protected void refresh() {
        // Preferences are read only while dirty is false, and then dirty is set, so later renders
        // skip the reads until dirty is cleared.
        if (dirty) return;
        dirty = true;

        LadderPreferences pref = (LadderPreferences) model;

        boolean showMiniChart = pref.getBoolean("Show Mini Chart");
        boolean leftSided = pref.getBoolean("Mini Chart Left Sided");

        Color oddRowBgColor = pref.getColor("odd row bg color");
        Color oddRowFgColor = pref.getColor("odd row fg color");
        Color evenRowBgColor = pref.getColor("even row bg color");
        Color evenRowFgColor = pref.getColor("even row fg color");

        ladderPanel.setEnabled(showMiniChart);
        ladderPanel.setColors(oddRowBgColor, evenRowBgColor, oddRowFgColor, evenRowFgColor, leftSided);
    }

    @Override
    protected Component renderCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nCol) {

        if (isInactive()) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, nRow, nCol);
        }
        refresh();

        // Even display rows get the highlight, so rows 0, 2 and 4 alternate with 1, 3 and 5.
        if (nRow % 2 == 0) {
            ladderPanel.applyHighlight();
        } else {
            ladderPanel.applyNormal();
        }

        // Display rows run in reverse model order; e.g. with 20 rows, display row 0 maps to index
        // 19 and row 19 maps to index 0.
        int index = table.getRowCount() - nRow - 1;

        // Reading the field once means the null check and the lookup use the same reference.
        PriceLadderTableModel model = chartModel;
        if (model != null) {
            double price = model.getPriceAtRow(index);
            ladderPanel.setMarks(levelCache.findLevel(price));
        }
        return ladderPanel;
    }
}
