/*
 * Shows and hides hover tooltips for an order table: a contract description for the contract
 * column and wrapped text for the special-instructions column. show and hide work only on the
 * Swing event thread and otherwise post ShowTooltipTask or HideTooltipTask to it. One TooltipPopup
 * is created on first use and reused; popupKey records the content last built into it, so hovering
 * the same cell again only repositions it or leaves it alone. The hidden flag, set by hide and
 * cleared by show, makes positionPopup do nothing until show runs again.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.order.columns.ContractTimeZone;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.OrderFieldFormatter;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrderTable;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.deviations.table.TreeNode2;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.i18n.Messages;
import CVS.quotes.ContractConverter;
import CVS.quotes.StrategyManager;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class TooltipManager extends LifecycleObject implements TooltipDisplay
{
    private ScrollableOrderTable scrollPane;
    private OrderTable table;
    private TooltipPopup popup;
    /**
     * Content last built into the popup, a Contract for the contract column or the instruction
     * String, compared with the hovered content to choose between reuse and rebuild.
     */
    private Object popupKey = null;
    /**
     * Contract resolved in the current show call; cleared at the start of each show, so it stays
     * null for special instructions.
     */
    private Object currentItem = null;
    private boolean allowNested = false;
    private boolean hidden = true;
    private final Object lock = new Object();
    /**
     * Row whose contract content fillPopup built last; -1 before the first fill.
     */
    private int lastRow = -1;

    public TooltipManager(ScrollableOrderTable _scrollPane)
    {
        super();
        scrollPane = _scrollPane;
        table = scrollPane.getTable();
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Hides before the popup reference is dropped so an open popup is taken down.
        hide();

        popup = null;
        popupKey = null;
        currentItem = null;
        allowNested = false;

        scrollPane = null;
        table = null;

        super.release();
    }

    @Override
    public void show(int rowAtPoint, int colAtPoint, OrderColumn col)
    {
        // Off the event thread the request is reposted as ShowTooltipTask and this call returns at
        // once.
        if (SwingUtils.isOnEventThread())
        {
            synchronized (lock)
            {
                currentItem = null;

                try
                {
                    // feature flag that enables descriptions taken from nested position nodes
                    CVS.Provisioning p = CVS.Provisioning.getInstance();
                    allowNested = p.hasFeature(3458764513820606464L);
                }
                catch(Throwable e)
                {
                    // Any failure reading the feature turns nested descriptions off.
                    allowNested = false;
                }

                // Cleared before dispatch because the builders call positionPopup, which does
                // nothing while hidden; other columns show nothing but still leave hidden false.
                hidden = false;

                if (OrderColumn.CONTRACT == col)
                    showContract(rowAtPoint, colAtPoint);
                else if (OrderColumn.SPECIAL_INSTRUCTIONS == col)
                    showSpecialInstructions(rowAtPoint, colAtPoint);
            }
        }
        else
            SwingUtils.invokeLater(new ShowTooltipTask(this, rowAtPoint, colAtPoint, col));
    }

    public void hide()
    {
        if (SwingUtils.isOnEventThread())
        {
            synchronized(lock)
            {
                hidden = true;

                if (popup != null)
                    popup.hide();
            }
        }
        else
            SwingUtils.invokeLater(new HideTooltipTask(this));
    }

    /**
     * Clearing the key makes the next hover rebuild the content instead of reusing it.
     */
    public void resetKey()
    {
        popupKey = null;
    }

    private void updatePopup(Object item, int rowAtPoint, int colAtPoint)
    {
        // Created once, orange with a black line and 5 pixel padding; later calls only move it to
        // the new cell.
        if (popup == null)
        {
            popup = new TooltipPopup(this, rowAtPoint, colAtPoint);
            popup.setBackground(Color.ORANGE);

            Border border1 = BorderFactory.createLineBorder(Color.BLACK);
            Border border2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            popup.setBorder(BorderFactory.createCompoundBorder(border1, border2));
        }
        else
        {
            popup.row = rowAtPoint;
            popup.column = colAtPoint;

            // When the new contract differs from the built content, the open popup is closed and
            // unsuppressed so it can be shown again.
            if (currentItem != null && !currentItem.equals(popupKey))
            {
                popup.closePopup();
                popup.setSuppressed(false);
            }
        }
    }

    private void positionPopup(int rowAtPoint, int colAtPoint, TooltipPopup popup)
    {
        try
        {
            if (hidden)
                return;

            if (popup != null)
            {
                // Converts the cell rectangle to screen coordinates by subtracting the viewport's
                // scroll position and adding the viewport's screen origin.
                java.awt.Rectangle cellRect = table.getCellRect(rowAtPoint, colAtPoint, true);
                java.awt.Rectangle viewRect = scrollPane.getViewport().getViewRect();
                java.awt.Rectangle viewCellRect = new java.awt.Rectangle(cellRect.x - viewRect.x, cellRect.y - viewRect.y, cellRect.width, cellRect.height);
                java.awt.Point screenLoc = scrollPane.getViewport().getLocationOnScreen();
                java.awt.Rectangle rcCell = new java.awt.Rectangle(viewCellRect.x + screenLoc.x, viewCellRect.y + screenLoc.y, cellRect.width, cellRect.height);
                java.awt.Rectangle parentBounds = table.getTopLevelAncestor().getBounds();
                Dimension size = popup.getSize();
                // Default placement is below and right of the cell's bottom-right corner.
                java.awt.Point showXY = new Point(rcCell.x + rcCell.width, rcCell.y + rcCell.height);

                // check right edge
                int showXY_X2 = (int)(showXY.x + size.getWidth());
                int parentRight = parentBounds.x + parentBounds.width;
                // Example: with the window spanning x 0 to 300, a cell at x 250 of width 40 and a
                // popup 200 wide, the right end 490 passes 300; since 250 - 200 = 50 lies inside
                // the window, the popup moves to x 50 and ends at the cell's left edge. If that
                // start would fall left of the window, it stays on the right.
                if (showXY_X2 > parentRight)
                {
                    // overlaps
                    if ((rcCell.x - size.getWidth()) >= parentBounds.x)
                    {
                        // use cell left bound as right
                        showXY = new java.awt.Point(rcCell.x - (int)size.getWidth(), showXY.y);
                    }
                }

                // check bottom edge
                int showXY_Y2 = (int)(showXY.y + size.getHeight());
                int parentBottom = parentBounds.y + parentBounds.height;
                // Flips above the cell so its bottom meets the cell's top; unlike the right edge,
                // there is no check that this fits.
                if (showXY_Y2 > parentBottom)
                {
                    // overlaps
                    showXY = new java.awt.Point(showXY.x, rcCell.y - (int)size.getHeight());
                }

                popup.showAtXY(table, showXY.x, showXY.y);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Exception while displaying tooltip");
            hide();
        }
    }

    private void showContract(int rowAtPoint, int colAtPoint)
    {
        try
        {
            // The row index is resolved through the grouping model, so group rows give group
            // nodes.
            TreeNode2 item = table.getGroupingModel().getItemAt(rowAtPoint);

            if (item == null)
            {
                hide();
                return;
            }

            // The contract column's text is looked up and converted with toGui; a null from either
            // step hides the tooltip.
            String str = item.getText(OrderColumn.CONTRACT);
            Contract contract1 = ContractFactory.getInstance().findContract(str);

            if (contract1 != null)
                contract1 = ContractConverter.toGui(contract1);

            Contract contract = contract1;

            if (contract == null)
            {
                hide();
                return;
            }

            // Nested descriptions apply only to option contracts on position rows; order rows and
            // order groups turn them off for this show.
            allowNested &= (contract instanceof OptionContract) && !(item instanceof OrderItem || item instanceof OrdersGroup);
            currentItem = contract;

            // Same cell and same contract: a visible popup is left alone, and a closed one is only
            // placed again.
            if (popup != null && popup.getRow() == rowAtPoint && popup.getColumn() == colAtPoint && currentItem.equals(popupKey))
            {
                if (popup.isShowing())
                    return;
                else
                    positionPopup(rowAtPoint, colAtPoint, popup);
            }
            else
            {
                hide();
                // hide set hidden, which would make positionPopup skip, so it is cleared again
                // before rebuilding.
                hidden = false;
                updatePopup(item, rowAtPoint, colAtPoint);
                fillPopup(item, contract);
                positionPopup(rowAtPoint, colAtPoint, popup);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Exception while creating the contract tooltip");
            hide();
        }
    }

    // contract can be complex (formula, strategy) or simple
    private void fillPopup(TreeNode2 item, Contract contract)
    {
        if (contract == null || item == null)
            return;

        TooltipPopup popup = this.popup;

        if (popup == null)
            return;

        // The content is kept only when the popup's row matches the last row filled and it
        // already shows this contract.
        if (popup.getRow() == lastRow && currentItem != null && currentItem.equals(popupKey))
            return;

        lastRow = popup.getRow();
        popupKey = currentItem;

        popup.removeAll();

        try
        {
            if (contract instanceof FormulaInstrument)
            {
                // one line per leg
                ObjectListView legs = ((FormulaInstrument)contract).getOrderedLegs();
                popup.setLayout(new GridLayout(legs.size(), 1, 5, 5));

                // Legs are passed with no tree node, so formula legs never use nested position
                // tooltips.
                for (Contract leg : (Iterable<Contract>) legs)
                    popup.add(createContractPanel(null, leg));
            }
            else if (contract instanceof Strategy)
            {
                Contract resolved = ContractFactory.getInstance().resolveWithDefaults(contract);//should be strategy

                ObjectListView legs = ((Strategy)resolved).getLegs();
                popup.setLayout(new GridLayout(legs.size(), 1, 5, 5));

                try//display strategy formula
                {
                    StrategyManager cache = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache();
                    ResolvedExpression formula = null;
                    Strategy strategy = ((Strategy)resolved);

                    // A formula is fetched only for strategies with a category and no adjustable
                    // legs; otherwise formatFormula gets null and no leg has a buy or sell prefix.
                    if (strategy.getCategory() != null && !Strategies.containsAdjustable(strategy))
                        formula = cache.getPrimaryFormula(strategy);

                    // one line per leg, prefixed with buy/sell and quantity when a formula is known
                    for (int idx = 0; idx < legs.size(); ++idx)
                    {
                        String formulaToShow = formatFormula(formula, idx);
                        Contract cContract = (Contract)legs.get(idx);

                        if (null != cContract)
                            popup.add(createQuoteLabel(cContract, formulaToShow));
                    }
                }
                catch(Throwable e)
                {
                    // Reported here so that validate and onAction below still run on whatever
                    // labels were added.
                    ErrorReporter.report(e, getClass(), "display strategy formula");
                }
            }
            else
            {
                //display just the tree label
                ComponentPanel panel = createContractPanel(item, contract);
                popup.setLayout(new BorderLayout());
                popup.add(panel, BorderLayout.CENTER);
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass());
        }

        // Relayout and onAction run even after a failure while building, using whatever was added
        // by then.
        popup.validate();
        popup.onAction();
    }

    private ComponentPanel createQuoteLabel(Contract contract, String formula)
    {
        String contractName;

        // Joins name, month name, year and, for ContractDetails, option type and timestamp with
        // single spaces in a pooled builder, which is recycled on success.
        StringBuilder sb = StringBuilderPool.borrow();

        try
        {
            sb.append(contract.getInstrument().getName());
            String space = " ";

            FutureMonthCode futuresMonthE = contract.getPricing();

            if (futuresMonthE != null)
            {
                sb.append(space);
                sb.append(futuresMonthE.getMonthName());
            }

            YearCode maturity = contract.getSettings();

            if (maturity != null)
            {
                sb.append(space);
                sb.append(String.valueOf(maturity.getYear()));
            }

            if (contract instanceof ContractDetails)
            {
                ContractDetails details = (ContractDetails)contract;
                sb.append(space);
                sb.append(details.getOptionType());
                sb.append(space);
                sb.append(String.valueOf(details.getTimestamp()));
            }

            contractName = sb.toString();
            StringBuilderPool.recycle(sb);
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass());
            contractName = contract == null ? "" : contract.toString();
        }

        ComponentPanel panel = new ComponentPanel();
        panel.setOpaque(false);
        // An empty formula prefix still leaves a leading space before the name.
        JLabel label = new JLabel(formula + " " + contractName);
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);
        panel.setHeight2(20);
        return panel;
    }

    private String formatFormula(ResolvedExpression formula, int idx)
    {
        String ret = "";

        try
        {
            // Rounds the leg's coefficient and maps its sign to the localized Buy or Sell word
            // with the magnitude: 2.4 gives Buy 2, -1.6 rounds to -2 and gives Sell 2, and 0
            // counts as Buy 0. A null formula or one with no coefficients gives an empty string.
            if (formula != null && formula.getCoefCount() > 0)
            {
                double val = formula.getCoef(idx);
                int longval = (int)Math.round(val);

                if (longval >= 0)
                {
                    ret += Messages.getMessage("General", "Buy");
                    ret += " ";
                    ret += longval;
                }
                else
                {
                    ret += Messages.getMessage("General", "Sell");
                    ret += " ";
                    ret += -longval;
                }
            }
        }
        catch(Throwable e)
        {
            // A failure is reported and leaves the prefix empty, since ret changes only after the
            // calls that can throw.
            ErrorReporter.report(e, getClass(), "display strategy formula");
        }

        return ret;
    }

    private ComponentPanel createContractPanel(TreeNode2 item, Contract contract)
    {
        String description;
        String checkDelayMsg = null;

        try
        {
            if (contract instanceof Strategy)
                contract = ContractConverter.toGui(contract);

            description = ContractFactory.describe(contract);

            // For perpetual contracts the delay note is getLifetime divided by 60000 with integer
            // division: 900000 gives data delayed 15 minutes.
            if (contract.isPerpetual())
            {
                long lifeTime = contract.getLifetime();
                long delay = lifeTime / 60000;
                checkDelayMsg = "data delayed " + delay + " minutes";
            }
        }
        catch(Throwable e)
        {
            description = contract.toString();
        }

        ComponentPanel panel = new ComponentPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JLabel label = new JLabel(description);

        // With nested descriptions allowed, a position group's label takes the tooltip of the leaf
        // reached by following first children when that leaf holds the same contract; otherwise
        // the node's own tooltip is used. A null tooltip keeps the description.
        if (allowNested && item != null)
        {
            if (item instanceof PositionGroup)
            {
                PositionGroup positionGroup = (PositionGroup) item;
                TreeNode2 child = null;

                do//look for the nested leaf, should be the first child
                {
                    try
                    {
                        child = positionGroup.getChild(0);

                        if (!(child instanceof PositionGroup))
                        {
                            if (child instanceof PositionItem)
                                break;

                            child = null;
                            break;
                        }

                        positionGroup = (PositionGroup) child;
                    }
                    catch(Throwable exc)
                    {
                        // A failure, such as a group with no children, ends the descent and the
                        // group's own tooltip is used.
                        break;
                    }
                } while (child instanceof PositionGroup);

                // use the leaf only when it holds the same contract
                if (child instanceof PositionItem)
                {
                    Contract ctr = child.getContract();
                    if (ctr != null && ctr.equals(contract))
                        item = child;
                }
            }

            String title = item.getTooltip(OrderColumn.CONTRACT);

            if (title != null)
                label.setText(title);
        }

        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        panel.add(label);

        // Perpetual contracts get a second line with the delay note built above.
        if (contract.isPerpetual())
        {
            JLabel delayLabel = new JLabel(checkDelayMsg);
            delayLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            panel.add(Box.createHorizontalGlue());
            panel.add(delayLabel);
        }

        return panel;
    }

    private void showSpecialInstructions(int rowAtPoint, int colAtPoint)
    {
        try
        {
            TreeNode2 item = table.getGroupingModel().getItemAt(rowAtPoint);

            if (item == null)
            {
                hide();
                return;
            }

            String instructions = item.getText(OrderColumn.SPECIAL_INSTRUCTIONS);

            // Rows without instruction text hide the tooltip; an empty string still builds an
            // empty popup.
            if (instructions == null)
            {
                hide();
                return;
            }

            // Reuse needs the same cell and equal instruction text.
            if (popup != null && popup.getRow() == rowAtPoint && popup.getColumn() == colAtPoint && instructions.equals(popupKey))
            {
                if (popup.isShowing())
                    return;
                else
                    positionPopup(rowAtPoint, colAtPoint, popup);
            }
            else
            {
                hide();
                hidden = false;
                updatePopup(instructions, rowAtPoint, colAtPoint);
                // The key is set here rather than in fillPopup, so lastRow stays unchanged.
                popupKey = instructions;
                popup.removeAll();

                ComponentPanel panel = createTextPanel(instructions);
                popup.setLayout(new BorderLayout());
                popup.add(panel, BorderLayout.CENTER);

                popup.validate();
                popup.onAction();
                positionPopup(rowAtPoint, colAtPoint, popup);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Exception while creating the contract tooltip");
            hide();
        }
    }

    private ComponentPanel createTextPanel(String text)
    {
        final int maxCharsPerLine = 40;
        // Non-blank text longer than 40 characters goes to wrapText with a limit of 40 and space
        // as the break character; text of 40 characters or fewer, or with no formatter available,
        // is kept as is.
        if ((text != null) && (text.trim().length() > 0) && (text.length() > maxCharsPerLine))
        {
            OrderFieldFormatter formatter = ContractTimeZone.getInstance();
            if (formatter != null)
            {
                text = formatter.wrapText(text, maxCharsPerLine, ' ');
            }
        }

        ComponentPanel panel = new ComponentPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        if (text != null)
        {
            // Each line becomes its own label stacked vertically; null text gives an empty panel.
            Scanner s = new Scanner(text);

            while (s.hasNextLine())
            {
                String line = s.nextLine();

                JLabel label = new JLabel(line);
                label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
                panel.add(label);
            }

            s.close();
        }

        return panel;
    }
}
