/*
 * Read-only table of block trades built on a ContractTableModel. It sets theme colours and fonts,
 * lets a mouse handler drive tooltips, ignores header clicks on the Date and Time columns and adds
 * the configured row padding to every row height; dispose detaches the mouse handler once.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.contract.Contract;
import CVS.contract.ContractNames;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

class ContractTableView extends SortableTable {

    private ContractTableModel model;
    private boolean disposed23;
    private TableMouseHandler mouseHandler;

    public ContractTableView(ContractTableModel model) {

        // The superclass takes both the model and its header model.
        super(model, model.getTable());

        this.model = model;
        setSelectionBackground(ThemeColors.SELECTION_BG);
        setSelectionForeground(ThemeColors.TEXT_COLOR);

        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.setFont(font);

        final JTableHeader tableHeader = this.getTableHeader();
        tableHeader.setFont(font);

        this.setCustomRenderer(true);
        this.setSlotCount(3);
        // Cells, not only whole rows, can be selected.
        this.setCellSelectionEnabled(true);

        mouseHandler = new TableMouseHandler(this);
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);
    }

    @Override
    public void dispose() {

        // Dispose runs once and isDisposed reports it.
        if (disposed23) {
            return;
        }

        disposed23 = true;
        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);

        mouseHandler = null;
        model = null;
    }

    @Override
    public boolean isDisposed() {
        return disposed23;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Only Contract cells get a tooltip, the contract's full name; any other cell, or a failure,
     * leaves the tooltip null, which clears it.
     */
    void updateToolTip(int row, int col) {

        String tooltip = null;
        try {
            if ((col >= 0) && (row >= 0)
                    && getColumnIdentifier(col).equals("Contract")) {

                Contract contract = (Contract) getValueAt(row, col);
                if (contract != null) {
                    tooltip = ContractNames.fullName(contract);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e
                    , this.getClass()
                    , "mouse over cell [" + row + ", " + col + "]");
        }

        setToolTipText(tooltip);
    }

    @Override
    protected void handleHeaderClick(MouseEvent e) {

        // Date and Time headers never reach the superclass handler; every other header does.
        String column = getColumnIdentifier(columnModel.getColumnIndexAtX(e.getX()));

        // Date and time columns ignore header clicks
        if (!column.equals("Time") && !column.equals("Date")) {
            super.handleHeaderClick(e);
        }
    }

    @Override
    public void setRowHeight(int height) {

        try {
            // model is still null while the superclass constructor runs, so a call made then gets
            // no padding. Example: height 16 with padding 4 is set as 20.
            if (model != null
                    && model.getViewContext() != null
                    && model.getViewContext().getTableSettings() != null) {
                height += model.getViewContext().getTableSettings().getRowPadding();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass());
        }

        super.setRowHeight(height);
    }
}
