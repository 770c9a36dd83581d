/*
 * Renders ladder volume cells. The bar is scaled against the model's total volume, the bar colour
 * and text visibility come from the preferences, and each cell's font comes from the table's row
 * styler. Background and foreground alternate by row parity. After dispose the model and
 * preferences are null, so the renderer must not be used again.
 */
package CVS.ladder.view2;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;

import CVS.ladder.view.VolumeCellRenderer;

class LadderRowStyle extends VolumeCellRenderer {

    private PriceLadderTableModel model;
    private LadderPreferences settings;

    LadderRowStyle(PriceLadderTableModel model, LadderPreferences settings) {
        this.model = model;
        this.settings = settings;
    }

    @Override
    public void dispose() {
        // A second dispose returns at once, so the super call runs only once.
        if (isDisposed()) {
            return;
        }
        model = null;
        settings = null;
        super.dispose();
    }

    @Override
    protected long getMaxVolume() {
        return model.getTotalVolume();
    }

    @Override
    protected Color getBarColor() {
        return settings.getColor("Volume Level Color");
    }

    @Override
    protected boolean isShowText() {
        return settings.getBoolean("Show Volume Number");
    }

    @Override
    protected Font getCellFont(JTable table, int rowIndex, int columnIndex) {
        // This renderer works only on a PriceLadderTable; any other table throws on the cast.
        PriceLadderTable ladderTable = (PriceLadderTable) table;
        LadderCellStyler styleHandler = ladderTable.getRowStyles();
        CVS.ladder.view.LadderStyle styleInfo = styleHandler.styleFor(rowIndex, columnIndex);
        return styleInfo.getFont();
    }

    @Override
    protected Color getBackgroundColor(int row) {
        // Rows 0, 2, 4 use the odd-row keys and rows 1, 3, 5 the even-row keys. A negative index
        // such as -1 leaves remainder -1, so it gets the even keys.
        if ((row % 2) == 0) {
            return settings.getColor("odd row bg color");
        } else {
            return settings.getColor("even row bg color");
        }
    }

    @Override
    protected Color getForegroundColor(int row) {
        if ((row % 2) == 0) {
            return settings.getColor("odd row fg color");
        } else {
            return settings.getColor("even row fg color");
        }
    }

}
