/*
 * Shows a tooltip with the live bid and ask next to a cell of the order table. show and
 * hideTooltip act directly on the Swing event thread and otherwise re-post themselves through
 * invokeLater, so the hidden flag and group only change on that thread under stateLock.
 * showTooltip works out which contract the row stands for, with a compound contract for multi-leg
 * orders and a mode switch for some positions. It then either re-places the tooltip already
 * showing or hands a TooltipLoadTask to runLargeOperationNamed. updateTooltip creates or repoints
 * the one tooltip, refreshTooltip switches its contract, positionTooltip places it on screen, and
 * release tears everything down.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.CVSOrder;
import CVS.order.columns.OrderColumn;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrderTable;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.deviations.table.TreeNode2;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;

/**
 * Controller class for the bid/ask tooltip
 */
public class BidAskTooltipController extends LifecycleObject implements TooltipDisplay {
    
    /**
     * Scroll pane wrapper whose viewport gives the visible area and screen origin used by
     * positionTooltip; set to null by release.
     */
    private ScrollableOrderTable gridModel;
    
    /**
     * Taken once from gridModel; row indices passed to show are looked up in its grouping model.
     */
    OrderTable table;
    
    /**
     * Column passed to the last show call; BidAskTooltip.updateOptionValue reads it through its
     * owner, and hideTooltip clears it.
     */
    OrderColumn group = null;
    
    /* Guards the shown/hidden state */
    private final Object stateLock = new Object();
    
    /**
     * False after show and true after hideTooltip; positionTooltip returns early while it is true,
     * so a hide that arrives before placement stops the tooltip from appearing.
     */
    volatile boolean hidden = false;
    
    /** Time at which this was last hidden */
    volatile long hiddenAt = -1;
    
    /**
     * The single tooltip reused across cells; created lazily by updateTooltip and disposed by
     * release.
     */
    BidAskTooltip tooltip;
    
    /* Guards the scheduling of the tooltip task */
    boolean scheduled = false;
    /**
     * showTooltip reads scheduled under this lock and starts no load task while it is true.
     */
    final Object scheduleLock = new Object();
    
    /**
     * gridModel must not be null, since its table is fetched immediately.
     */
    public BidAskTooltipController(ScrollableOrderTable gridModel) {
        this.gridModel = gridModel;
        this.table = this.gridModel.getTable();
    }
    
    
    @Override
    public void show(int row, int column, OrderColumn group) {
        // Off the event thread the same arguments are wrapped in a TooltipShowTask and replayed
        // later, so all state changes happen on the event thread.
        if (SwingUtils.isOnEventThread()) {
            synchronized (stateLock) {
                hidden = false;
                this.group = group;
                showTooltip(row, column);
            }
        } else {
            SwingUtils.invokeLater(new TooltipShowTask(this, row, column, group));
        }
    }
    
    
    /**
     * hiddenAt is stamped only when a tooltip exists to hide; without one only the flag and group
     * change.
     */
    public void hideTooltip() {
        if (SwingUtils.isOnEventThread()) {
            synchronized (stateLock) {
                hidden = true;
                group = null;
                if (tooltip != null) {
                    tooltip.hide();
                    hiddenAt = System.currentTimeMillis();
                }
            }
        } else {
            SwingUtils.invokeLater(new TooltipHideTask(this));
        }
    }
    
    
    public void clearState() {
    }
    
    
    /**
     * Shows the tooltip for the cell at (row, column)
     * @param row row the mouse is over in the OPM table
     * @param column column of the OPM table
     */
    private void showTooltip(int row, int column) {
        try {
            // A row index with no item, for example after the grid shrank, hides the tooltip
            // instead of showing stale data.
            TreeNode2 displayRow = this.table.getGroupingModel().getItemAt(row);
            if (displayRow == null) {
                hideTooltip();
                return;
            }
            Contract contract = displayRow.getContract();
            /* Indicates whether contract is multi-legged or not */
            boolean isMultiLeg = false;
            
            /* If order is multi-legged, look up the compound contract of its legs */
            if (displayRow instanceof OrderItem) {
                //Multi leg order
                CVSOrder order = ((OrderItem)displayRow).getRawOrder();
                // Leg contracts are joined with ':' between them, so legs X, Y and Z give the
                // lookup name "X:Y:Z".
                if (order != null && order.getLegCount() >= 2) {
                    isMultiLeg = true;
                    /* Contract name pattern for a multi-leg contract */
                    StringBuilder buff = new StringBuilder();
                    for (int i=0; i<order.getLegCount(); i++) {
                        buff.append(order.getContract(i));
                        
                        if (i < order.getLegCount() - 1) {
                            //Not the last leg; annotate with separator ':'
                            buff.append(':');
                        }
                    }
                    
                    // A name of one character or less leaves the row's own contract in place; if
                    // findContract returns null the tooltip is hidden by the check below.
                    if (buff.length() > 1) {
                        //Compound contract, from leg parameters
                        contract = ContractFactory.getInstance().findContract(buff.toString());
                    }
                }
            }            
            if (contract == null) {
                hideTooltip();
                return;
            }
            String last = displayRow.getText(OrderColumn.LAST_TICK);
            // Rows whose last-tick text contains the marker "(D10)" take the position-item mode
            // switch below; null or blank text counts as not marked.
            boolean isDeriv10Contract = last != null && last.trim().length() != 0 && (last.contains("(D10)"));
            
            boolean pitDeriv10Offset = OrderEntrySettings.getInstance().isPitAndElectronicOffset();
            
            // Only a position group shown in the contract column gets the mode-2 switch, and only
            // for non-perpetual contracts; a null result from applyMode keeps the original
            // contract.
            if (displayRow instanceof PositionGroup && OrderColumn.CONTRACT == displayRow.getColumn()) {
                //Position Group
                if (pitDeriv10Offset && !contract.isPerpetual()) {
                    Contract pitContract = ContractFactory.getInstance().applyMode(contract, (byte) 2);
                    if (pitContract != null) {
                        contract = pitContract;
                    }
                }
            } else if (displayRow  instanceof PositionItem && pitDeriv10Offset && isDeriv10Contract) {
                //Position Item
                Contract derivativeContract = ContractFactory.getInstance().applyMode(contract, (byte) 0);
                // The mode-0 result is taken only if it is perpetual; otherwise the row's contract
                // stays.
                if (derivativeContract != null && derivativeContract.isPerpetual()) {
                    contract = derivativeContract;
                }
            } //else no adjustment needed
            
            final Contract contractOption = contract;
            
            //if tooltip is already showing...
            if (tooltip != null && tooltip.getRow() == row && tooltip.getColumn() == column
            && (contractOption.equals(tooltip.getContract()) || (tooltip.getContract() == null && isMultiLeg) )) {
                // Same cell and same contract, or a multi-leg row whose tooltip has no contract,
                // needs no new subscription: a visible tooltip is left alone, a hidden one is only
                // re-placed.
                if (tooltip.isShowing() && !hidden) {
                    //Do nothing, as no changes have been made
                    return;
                } else {
                    //Position tooltip
                    positionTooltip(row, column);
                    return;
                }
            }
            
            // Cell or contract changed, so the old tooltip is hidden before the new contract is
            // loaded.
            if (tooltip != null) {
                tooltip.hide();
            }
            TooltipLoadTask loadTask = new TooltipLoadTask(this, false, row, column, isMultiLeg, contractOption);
            synchronized (scheduleLock) {
                if (!scheduled) {
                    // The load runs through runLargeOperationNamed under the name "OPM" rather
                    // than on the event thread.
                    SwingUtils.runLargeOperationNamed(loadTask, "OPM");
                }
            }
        } catch (Throwable t) {
            // Errors are reported and swallowed so a bad row never breaks mouse handling in the
            // grid.
            ErrorReporter.report(t, getClass());
        }
    }
    
    
    
    
    /**
     * Positions tooltip at row, column
     * @param row
     * @param column
     */
    final void positionTooltip(int row, int column) {
        try {
            synchronized (stateLock) {
                // The tooltip is read once under stateLock so the checks and the placement below
                // use the same instance.
                BidAskTooltip tooltip2 = tooltip;
                if (hidden) {
                    return;
                }
                if (tooltip2 != null) {
                    // getLocationOnScreen throws IllegalComponentStateException for a component
                    // that is not showing, so placement is skipped then.
                    if (!gridModel.getViewport().isShowing()) {
                        return;
                    }
                    Rectangle unitRect = table.getCellRect(row, column, true);
                    Rectangle viewRect = gridModel.getViewport().getViewRect();
                    // The cell rectangle is in table coordinates; subtracting the view origin and
                    // adding the viewport's screen location gives screen coordinates, e.g. cell y
                    // 400, view y 300, viewport screen y 100 gives 200.
                    Rectangle normalizedRect = new Rectangle(unitRect.x - viewRect.x, unitRect.y - viewRect.y, unitRect.width, unitRect.height);
                    Point viewLoc = gridModel.getViewport().getLocationOnScreen();
                    Rectangle positionRect = new Rectangle(normalizedRect.x + viewLoc.x, normalizedRect.y + viewLoc.y, unitRect.width, unitRect.height);
                    Rectangle owningBounds = table.getTopLevelAncestor().getBounds();
                    Dimension dimension = tooltip2.getSize();
                    
                    // Default spot is just right of the cell, aligned with its top.
                    Point bestLocation = new Point(positionRect.x + positionRect.width, positionRect.y);
                    //Check for size issues..
                    int width = (int) dimension.getWidth();
                    // Example: window spans x 0 to 800, cell x 600 width 100, tooltip width 150;
                    // 700 + 150 exceeds 800, and 600 − 150 = 450 fits, so x becomes 450.
                    if (bestLocation.x + width > owningBounds.x + owningBounds.width) {
                        //Move to left
                        if (positionRect.x - width < owningBounds.x) {
                            //Doesn't fit anywhere..let's hide
                            hideTooltip();
                            return;
                        }
                        bestLocation.x = positionRect.x - width;
                    }
                    
                    // A tooltip that would run past the window bottom is shifted up so its bottom
                    // edge meets the window bottom.
                    if (bestLocation.y + dimension.height > owningBounds.y + owningBounds.height) {
                        //Move up
                        bestLocation.y = owningBounds.y + owningBounds.height - dimension.height;
                    }
                    
                    tooltip2.showAtXY(table, bestLocation.x, bestLocation.y);
                    // Long.MAX_VALUE marks the tooltip as shown until the next hideTooltip stamps
                    // a real time.
                    hiddenAt = Long.MAX_VALUE;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception while displaying tooltip");
        }
    }
    
    
    /**
     * Creates the tooltip window, or points the existing one at the given cell
     */
    final void updateTooltip(int row, int column) {
        try {
            // Reusing the tooltip means repointing row, column and gridRow, the row
            // BidAskTooltip.updateOptionValue reads.
            if (tooltip != null) {
                tooltip.row = row;
                tooltip.column = column;
                tooltip.gridRow = table.getGroupingModel().getItemAt(row);
            } else {
                // Constructing a BidAskTooltip also schedules its repeating unregister task every
                // 5000 ms.
                tooltip = new BidAskTooltip(this, row, column);
                tooltip.setBackground(Color.ORANGE);
                tooltip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception while initializing the tooltip");
        }
    }
    
    
    /**
     * Switches the contract associated with the tooltip
     */
    final void refreshTooltip(Contract contractToDisplay) {
        // Needs a non-null tooltip and contract; a new contract goes through setContract, which
        // unsubscribes the old quote and subscribes the new one.
        if (!contractToDisplay.equals(tooltip.getContract())) {
            tooltip.setContract(contractToDisplay);
        } else {
            //If it's the same contract, then just update the option value
            tooltip.updateOptionValue();
        }
    }
    
    
    @Override
    public void release() {
        // Guarded so a second release does nothing.
        if (isReleased2()) {
            return;
        }
        
        // Hidden first, then disposed; BidAskTooltip.dispose calls hideTooltip again, which only
        // repeats the same flag change.
        hideTooltip();
        if (tooltip != null) {
            tooltip.dispose();
            tooltip = null;
        }
        gridModel = null;
        table = null;
        
        super.release();
    }
    
}
