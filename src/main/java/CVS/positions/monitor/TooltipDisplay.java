package CVS.positions.monitor;

import CVS.order.columns.OrderColumn;

/**
 * A thin interface for showing tooltips
 */
public interface TooltipDisplay {

    /**
     * Shows the tooltip for the cell at row, column; group may be null.
     */
    void show(int row, int column, OrderColumn group);

}
