/*
 * Group row for orders that share a care order, showing the care order's own values when one is
 * present. A CareRow node is held apart in careOrder rather than in the group's child list, though
 * it is still passed up to the ancestors, while every other node joins normally. Each value getter
 * returns the care row's value when recalculateTotals finds one and otherwise the inherited group
 * value. Updates copy the care row's columns into this row and then re-total the profit and value
 * columns from the PositionRow children, formatted in the currency named by the editor's setting.
 */
package CVS.deviations.table;

import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.util.ErrorReporter;
import CVS.order.Side;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;

public class CareGroup extends OrdersGroup
{

    /**
     * The displayed name is wrapped in brackets, e.g. "ABC" becomes "[ABC]"; a null name leaves
     * the inherited name unchanged.
     */
    public CareGroup(String name)
    {
        careOrder = null;
        careGroupName = name;
        if(name != null)
            super.name = "[" + name + "]";
    }

    @Override
    public int addChild(TreeNode2 node, TableState rows)
    {
        int index = -1;
        // A care row replaces any earlier one and returns index -1, since it takes no slot among
        // this group's children.
        if(node instanceof CareRow)
        {
            careOrder = (CareRow)node;
            careOrder.setParent(this);
            addChildToAncestors(node, rows);
        } else
        {
            index = super.addChild(node, rows);
        }
        return index;
    }

    @Override
    public void removeChild(TreeNode2 node)
    {
        // Removing a care row only clears the slot; a later lookup may still find another CareRow
        // among the children.
        if(node instanceof CareRow)
        {
            careOrder = null;
            removeChildFromAncestors(node);
        } else
        {
            super.removeChild(node);
        }
    }

    @Override
    public void onPositionAdded(TreeNode2 item)
    {
        // Adding or changing a position triggers a full copy from the care row plus a profit
        // re-total.
        updateFromFirst();
    }

    @Override
    public void onPositionChanged(TreeNode2 item)
    {
        updateFromFirst();
    }

    @Override
    public void applyToItem(UpdateType type)
    {
        // LAST_TICK refreshes the price columns and profits, ESTIMATED_PRICE copies that one
        // column without re-totalling, and every other type does the full copy.
        switch(type)
        {
        case LAST_TICK:
            refreshLastTick();
            break;

        case ESTIMATED_PRICE:
            calculateEstimation();
            break;

        default:
            updateFromFirst();
            break;
        }
    }

    @Override
    public Side getSide()
    {
        // This getter and those below follow one rule: the care row's value wins, and the group's
        // own value is used only when no care row exists.
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getSide();
        } else
        {
            Side side = super.getSide();
            return side;
        }
    }

    @Override
    public Contract getContract()
    {
        CareRow order = recalculateTotals();
        if(order != null)
            return order.getContract();
        else
            return super.getContract();
    }

    @Override
    public double getLastTickValue()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getLastTickValue();
        } else
        {
            double last_tick = super.getLastTickValue();
            return last_tick;
        }
    }

    @Override
    public double getSettlementValue()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getSettlementValue();
        } else
        {
            double settlement = super.getSettlementValue();
            return settlement;
        }
    }

    @Override
    public NetPosition getCommonGroup()
    {
        // With no care row this falls back to the group's own net position.
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getCommonGroup();
        } else
        {
            NetPosition position = super.getCommonGroup();
            return position;
        }
    }

    @Override
    public double getAveragePrice()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getAveragePrice();
        } else
        {
            double price = super.getAveragePrice();
            return price;
        }
    }

    @Override
    public boolean hasFuturesPosition()
    {
        // This result decides whether recomputeProfit fills the option value column, so with a
        // care row present the care order decides it.
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.hasFuturesPosition();
        } else
        {
            boolean editable = super.hasFuturesPosition();
            return editable;
        }
    }

    @Override
    public boolean hasStocksPosition()
    {
        // Likewise decides whether the stocks value column is filled.
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.hasStocksPosition();
        } else
        {
            boolean selectable = super.hasStocksPosition();
            return selectable;
        }
    }

    @Override
    public Timestamp2 getOrderDate()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getOrderDate();
        } else
        {
            Timestamp2 date = super.getOrderDate();
            return date;
        }
    }

    @Override
    public Timestamp2 getFirstFillDate()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getFirstFillDate();
        } else
        {
            Timestamp2 time = super.getFirstFillDate();
            return time;
        }
    }

    @Override
    public double getFuturesProfitLoss()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getFuturesProfitLoss();
        } else
        {
            double futures_profit_loss = super.getFuturesProfitLoss();
            return futures_profit_loss;
        }
    }

    @Override
    public double getOptionsProfitLoss()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getOptionsProfitLoss();
        } else
        {
            double options_profit_loss = super.getOptionsProfitLoss();
            return options_profit_loss;
        }
    }

    @Override
    public double getStocksProfitLoss()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getStocksProfitLoss();
        } else
        {
            double stocks_profit_loss = super.getStocksProfitLoss();
            return stocks_profit_loss;
        }
    }

    @Override
    public double getTodayProfitLoss()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getTodayProfitLoss();
        } else
        {
            double today_profit_loss = super.getTodayProfitLoss();
            return today_profit_loss;
        }
    }

    @Override
    public double getOptionValue()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getOptionValue();
        } else
        {
            double option_value = super.getOptionValue();
            return option_value;
        }
    }

    @Override
    public double getStockValue()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getStockValue();
        } else
        {
            double stocks_value = super.getStockValue();
            return stocks_value;
        }
    }

    @Override
    public int getTotalQuantity()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getTotalQuantity();
        } else
        {
            int total_quantity = super.getTotalQuantity();
            return total_quantity;
        }
    }

    @Override
    public int getOutrightQuantity()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getOutrightQuantity();
        } else
        {
            int outright_quantity = super.getOutrightQuantity();
            return outright_quantity;
        }
    }

    @Override
    public int getSpreadQuantity()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getSpreadQuantity();
        } else
        {
            int spread_quantity = super.getSpreadQuantity();
            return spread_quantity;
        }
    }

    @Override
    public int getAbsoluteQuantity()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getAbsoluteQuantity();
        } else
        {
            int pending_quantity = super.getAbsoluteQuantity();
            return pending_quantity;
        }
    }

    @Override
    public double getStrike()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getStrike();
        } else
        {
            double strike = super.getStrike();
            return strike;
        }
    }

    @Override
    public Timestamp2 getLastFillDate()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            return order.getLastFillDate();
        } else
        {
            Timestamp2 expiry = super.getLastFillDate();
            return expiry;
        }
    }

    /**
     * Returns the cached care row, or when none is cached scans the children in order and caches
     * the first CareRow found; gives null when there is none or no child list. Every getter calls
     * it, so a care row sitting among the children is picked up lazily.
     */
    public CareRow recalculateTotals()
    {
        if(careOrder == null && children != null)
        {
            int index = 0;
            do
            {
                if(index >= children.size())
                    break;
                TreeNode2 node = children.get(index);
                if(node instanceof CareRow)
                {
                    careOrder = (CareRow)node;
                    break;
                }
                index++;
            } while(true);
        }
        return careOrder;
    }

    private void refreshLinks()
    {
        // Colors come from the editor, true for foreground and false for background; without an
        // editor the colors stay as they are.
        if(editor != null)
        {
            metrics.setForeground(editor.getColor(true, this));
            metrics.setBackground(editor.getColor(false, this));
        }
    }

    private void updateFromFirst()
    {
        refreshLinks();
        CareRow order = recalculateTotals();
        if(order != null)
        {
            // Copies every column from the care row so this row mirrors it; the profit columns are
            // then overwritten by recomputeProfit.
            OrderColumn fields[] = OrderColumn.values();
            for(int field = 0; field < fields.length; field++)
                copyField(fields[field], order);

        }
        // Runs even without a care row, so the profit totals still come from the positions.
        recomputeProfit();
    }

    private void calculateEstimation()
    {
        CareRow order = recalculateTotals();
        if(order != null)
            copyField(OrderColumn.ESTIMATED_PRICE, order);
    }

    private void refreshLastTick()
    {
        CareRow order = recalculateTotals();
        if(order != null)
        {
            // Only the price-related columns that move with a tick are copied; other columns keep
            // their last copied values.
            copyField(OrderColumn.LAST_TICK, order);
            copyField(OrderColumn.SETTLEMENT, order);
            copyField(OrderColumn.PRICE, order);
            copyField(OrderColumn.PROXIMITY, order);
        }
        recomputeProfit();
    }

    private void recomputeProfit()
    {
        try
        {
            // A group without children keeps its previous profit texts.
            if(getChildCount() > 0)
            {
                boolean profits_found = false;
                boolean stocks_value_found = false;
                double futures_profit_loss = 0.0D;
                double options_profit_loss = 0.0D;
                double stocks_profit_loss = 0.0D;
                double today_profit_loss = 0.0D;
                double option_value = 0.0D;
                double stocks_value = 0.0D;
                for(int child = 0; child < getChildCount(); child++)
                {
                    TreeNode2 node = getChild(child);
                    // Only PositionRow children count, and NaN values are skipped so one unknown
                    // value does not turn a total into NaN; e.g. futures P/L of 10.5, NaN and -2
                    // totals 8.5.
                    if(node instanceof PositionRow)
                    {
                        PositionRow position = (PositionRow)node;
                        if(!Double.isNaN(position.getFuturesProfitLoss()))
                            futures_profit_loss += position.getFuturesProfitLoss();
                        if(!Double.isNaN(position.getOptionsProfitLoss()))
                            options_profit_loss += position.getOptionsProfitLoss();
                        if(!Double.isNaN(position.getStocksProfitLoss()))
                            stocks_profit_loss += position.getStocksProfitLoss();
                        if(!Double.isNaN(position.getTodayProfitLoss()))
                            today_profit_loss += position.getTodayProfitLoss();
                        if(!Double.isNaN(position.getOptionValue()))
                        {
                            option_value += position.getOptionValue();
                            // These flags record whether any position gave a real value, telling
                            // an empty total apart from a true zero.
                            profits_found = true;
                        }
                        if(!Double.isNaN(position.getStockValue()))
                        {
                            stocks_value += position.getStockValue();
                            stocks_value_found = true;
                        }
                    }
                }

                CurrencyCode code = CurrencyCode.USD;
                // The currency code comes from the editor's "dc" setting; a missing editor or
                // setting, or an unknown code, falls back to USD.
                String currency = editor != null ? editor.getSetting("dc") : null;
                if(currency != null)
                    code = CurrencyCode.findByCode(currency);
                if(code == null)
                    code = CurrencyCode.USD;
                // Used only as a formatter for the totals.
                Money money = new Money(code, 1.0D);
                String today = money.format(today_profit_loss);
                String total_option_value = money.format(option_value);
                String total_stocks_value = money.format(stocks_value);
                String futures = null;
                String options = null;
                String option_value_str = null;
                String stocks = null;
                String stocks_value_str = null;
                // Profit texts stay null when the total is exactly zero, e.g. positions of +5 and
                // -5 leave the cell empty; today's P/L is set every time, even at zero.
                if(!Double.isNaN(futures_profit_loss) && Double.compare(futures_profit_loss, 0.0D) != 0)
                    futures = money.format(futures_profit_loss);
                if(!Double.isNaN(options_profit_loss) && Double.compare(options_profit_loss, 0.0D) != 0)
                    options = money.format(options_profit_loss);
                if(!Double.isNaN(stocks_profit_loss) && Double.compare(stocks_profit_loss, 0.0D) != 0)
                    stocks = money.format(stocks_profit_loss);
                // With a futures position but no real option value the cell shows "-"; without a
                // futures position the text is null.
                if(hasFuturesPosition())
                    option_value_str = profits_found ? total_option_value : "-";
                if(hasStocksPosition())
                    stocks_value_str = stocks_value_found ? total_stocks_value : "-";
                setText(OrderColumn.FUTURES_PROFIT_LOSS, futures);
                setText(OrderColumn.OPTIONS_PROFIT_LOSS, options);
                setText(OrderColumn.OPTION_VALUE, option_value_str);
                setText(OrderColumn.STOCKS_PROFIT_LOSS, stocks);
                setText(OrderColumn.STOCKS_VALUE, stocks_value_str);
                setText(OrderColumn.TODAY_PROFIT_LOSS, today);
            }
        }
        catch(Throwable throwable)
        {
            // Errors are reported and swallowed, so any column not yet set keeps its earlier text.
            ErrorReporter.report(throwable, getClass(), "OPM - recompute profit for care group");
        }
    }

    /**
     * Cached care row, set by addChild or found by recalculateTotals and cleared by removeChild.
     */
    private CareRow careOrder;
    /**
     * The name as passed, without the brackets.
     */
    private String careGroupName;
}
