package CVS.opm.estimations;

import CVS.ComponentsV2.ComponentPanel;
import CVS.LifecycleObject;
import CVS.positions.monitor.TooltipDisplay;
import CVS.order.columns.OrderColumn;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.deviations.table.TreeNode2;
import CVS.tooltip.QuoteContext;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;

/**
 * Tooltip controller showing the price estimations of the table items.
 */
public class EstimationTooltipController extends LifecycleObject implements TooltipDisplay
{
    /**
     * Table and provider are set to null on release; show and positionTooltip must not run after
     * that.
     */
    private ScrollableOrderTable table;
    private EstimationsManager provider;
    private TooltipPanel tooltip;

    /**
     * Builds a tooltip controller.
     */
    public EstimationTooltipController(ScrollableOrderTable table, EstimationsManager provider )
    {
        super();

        this.table = table;
        this.provider = provider;
    }

    /**
     * Release the resources.
     */
    @Override
    public void release()
    {
        // Release runs only once; later calls return at once.
        if( isReleased() )
            return;

        // Hidden before the table is dropped, so a visible tooltip is disposed rather than left on
        // screen.
        hideTooltip();

        provider = null;
        table = null;

        super.release();
    }

    /**
     * Show the tooltip.
     *
     * @param row
     *     The table row.
     * @param column
     *     The table column.
     * @param orderColumn
     *     The column from the order table.
     */
    @Override
    public synchronized void show( int row, int column, OrderColumn orderColumn )
    {
        // Swing components are only touched on the event thread; calls from other threads are
        // queued again with the same arguments.
        if( SwingUtils.isOnEventThread() ) {
            try {
                if( (row >= 0) && (column >= 0) ) {
                    // Any other column hides the tooltip, so it shows only over estimated prices.
                    if( orderColumn != OrderColumn.ESTIMATED_PRICE ) {
                        hideTooltip();
                    }
                    else {
                        // Rebuilt only when the cell changes, so moving within the same cell keeps
                        // the current tooltip.
                        if( (tooltip == null) || (tooltip.getRow() != row) || (tooltip.getColumn() != column) ) {
                            TreeNode2 item = table.getTable().getGroupingModel().getItemAt( row );

                            if( item != null ) {
                                // The previous tooltip and its content are disposed before the
                                // field is replaced.
                                hideTooltip();

                                tooltip = new TooltipPanel( row, column );
                                tooltip.setBackground( Color.ORANGE );
                                tooltip.setBorder( BorderFactory.createCompoundBorder(
                                    BorderFactory.createLineBorder( Color.BLACK ), BorderFactory.createEmptyBorder(
                                    5, 5, 5, 5 ) ) );

                                // Fill the tooltip with the item's estimations,
                                // if the item has one.
                                Object estimation = provider == null ? null : provider.getEstimation(item);

                                // Without an estimation the panel stays empty but is still
                                // positioned and shown.
                                if( estimation != null ) {
                                    QuoteContext[] altModels = provider.getAllEstimations(item);
                                    EstimateTooltipContent content = new EstimateTooltipContent(item, altModels);
                                    tooltip.setContent( content );
                                }

                                positionTooltip( row, column, tooltip );
                            }
                            else {
                                hideTooltip();
                            }
                        }
                    }
                }
                else {
                    hideTooltip();
                }
            }
            catch( Throwable th ) {
                ErrorReporter.report( th, getClass(), "OPM - show estimations tooltip" );
            }
        }
        else {
            // The task calls show again on the event thread, where the cell is checked anew
            // against the current tooltip.
            SwingUtils.invokeLater( new ShowTooltipTask( this, row, column, orderColumn ) );
        }
    }

    /**
     * Hide the tooltip.
     */
    public synchronized void hideTooltip()
    {
        // Same threading rule as show: work here only on the event thread, otherwise queue it.
        if( SwingUtils.isOnEventThread() ) {
            try {
                if( tooltip != null ) {
                    ComponentPanel component = tooltip.getContent();

                    if( component != null ) {
                        // The content is disposed before its panel.
                        component.dispose();
                    }

                    tooltip.hide();
                    tooltip.dispose();
                }

                // Always cleared, so the next show builds a new tooltip.
                tooltip = null;
            }
            catch( Throwable th ) {
                ErrorReporter.report( th, getClass(), "OPM - hide estimations tooltip" );
            }
        }
        else {
            SwingUtils.invokeLater( new HideTooltipTask( this ) );
        }
    }

    /**
     * Reset the controller; there is nothing to reset.
     */
    public void reset()
    {
    }

    /**
     * Position the tooltip window relative to the specified cell.
     *
     * @param row
     *     The row index.
     * @param column
     *     The column index.
     * @param tooltip
     *     The tooltip panel.
     */
    private void positionTooltip( int row, int column, TooltipPanel tooltip )
    {
        // Cell to screen, e.g. cell x 300 in the table, view x 100 and viewport screen x 50 give
        // screen x 250.
        if( tooltip != null ) {
            // cell Rectangle relative to the table region
            Rectangle tableCellRect = table.getTable().getCellRect( row, column, true );

            // viewport Rectangle in the table coordinates system
            Rectangle currentViewRect = (table.getViewport().getViewRect());

            // cell Rectangle relative to the viewport region
            Rectangle cellRect = new Rectangle(tableCellRect.x - currentViewRect.x, tableCellRect.y - currentViewRect.y, tableCellRect.width, tableCellRect.height);

            // viewport Point in the global coordinates system
            Point currentViewPoint = table.getViewport().getLocationOnScreen();

            // cell Rectangle relative to the whole screen
            Rectangle cellRectOnScreen = new Rectangle(cellRect.x + currentViewPoint.x, cellRect.y + currentViewPoint.y, tableCellRect.width, tableCellRect.height);

            // visible area (bounds) of the frame
            Rectangle containerBounds = table.getTopLevelAncestor().getBounds();

            // the size of the tooltip panel
            Dimension tooltipSize = tooltip.getSize();

            // the tooltip is initially positioned on the right side of the
            // cell
            Point tooltipPlace = new Point( cellRectOnScreen.x + cellRectOnScreen.width, cellRectOnScreen.y );

            final int TooltipWidth = (int)(tooltipSize.getWidth());

            // Right of the cell is preferred; if that crosses the frame's right edge it flips to
            // the left. Frame 0..800, cell x 600 width 100, tooltip 150: 850 > 800, so x = 450.
            if( tooltipPlace.x + TooltipWidth > containerBounds.x + containerBounds.width ) {
                if( cellRectOnScreen.x - TooltipWidth < containerBounds.x ) {
                    // we do not have space and won't show the tooltip
                    hideTooltip();
                    // No room on either side: the tooltip passed in is the current one, so
                    // hideTooltip disposes it.
                    return;
                }

                tooltipPlace.x = cellRectOnScreen.x - TooltipWidth;
            }

            // Pulled up so the bottom edge matches the frame's bottom edge.
            if( tooltipPlace.y + tooltipSize.height > containerBounds.y + containerBounds.height ) {
                tooltipPlace.y = containerBounds.y + containerBounds.height - tooltipSize.height;
            }

            tooltip.showAtXY( table, tooltipPlace.x, tooltipPlace.y );
        }
    }
}
