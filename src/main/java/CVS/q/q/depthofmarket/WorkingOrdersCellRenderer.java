/*
 * Renders the "bidOrders" and "askOrders" columns of the ladder table by reconfiguring one shared
 * OrderBookLabel per side for each cell. Font and alignment come from the table model's cell
 * style, and the order node comes from the JTable's model. A dragged order is drawn where the
 * cursor price meets the row's price on that side, and an aggregate order is drawn where a placed
 * proxy sits at that price. Any other column falls back to the default renderer. After
 * releaseResources, a render call hits a null field, the error is reported, and the default
 * renderer is returned.
 */
package CVS.q.q.depthofmarket;

import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.ladder.view.CancelButtonRenderer;
import CVS.ladder.view.LadderInteraction;
import CVS.ladder.view.LadderStyle;
import CVS.ladder.view.OrderBookLabel;
import CVS.ladder.view.OrderNode;
import CVS.ladder.view.PlacingOrderProxy;
import CVS.ladder.view.PlacingOrdersProxies;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// cell renderer for working orders
class WorkingOrdersCellRenderer
  extends DefaultTableCellRenderer
{
    // --------------------------------------------------
    // data members
    
    // book model
    private DomTable tableModel;
    
    // bid/ask prices by row
    private DepthOfMarketTableModel sideLookup;
    
    // pair of elements of DOM
    private OrderBookLabel bidCell;    
    /**
     * Each side has one label that is reused for every row, so every per-cell value (sell order,
     * aggregate order, buy order, colors, focus) is reset or set on each call; leaving one out
     * would carry the previous row's value over.
     */
    private OrderBookLabel askCell;
    
    // links/settings
    private LadderInteraction colorSettings;
    private PlacingOrdersProxies workingOrders;
    private DomSettings settings;
    
    // --------------------------------------------------
    // constructor
    
    public WorkingOrdersCellRenderer(DomTable tableModel,                                      
                                     DepthOfMarketTableModel sideLookup,
                                     OrderBookLabel bidCell,
                                     OrderBookLabel askCell,
                                     LadderInteraction colorSettings,
                                     PlacingOrdersProxies workingOrders,
                                     DomSettings settings)
    {
        // References are stored as given, with no null checks; a null argument surfaces later as a
        // reported exception on each render.
        super();
        
        this.tableModel = tableModel;
        this.sideLookup = sideLookup;
        this.bidCell    = bidCell;
        this.askCell    = askCell;
        this.colorSettings = colorSettings;
        this.workingOrders = workingOrders;
        this.settings      = settings;
    }
    
    /**
     * Links are nulled so the renderer no longer holds the table and settings. workingOrders is
     * released but not nulled, so a second call releases it again.
     */
    public void releaseResources()
    {
        this.tableModel    = null;
        this.sideLookup    = null;
        this.bidCell       = null;
        this.askCell       = null;
        this.colorSettings = null;
        this.workingOrders.release();
        this.settings      = null;
    }
    
    // --------------------------------------------------
    // processing
    
    // returns cell renderer
    @Override
    public synchronized Component getTableCellRendererComponent(JTable table,
                                                                Object value,
                                                                boolean isSelected,
                                                                boolean hasFocus,
                                                                int row, int column)
    {
        // field aliases
        DomTable tableModel                   = this.tableModel;
        DepthOfMarketTableModel sideLookup    = this.sideLookup;
        LadderInteraction colorSettings = this.colorSettings;
        DomSettings settings                  = this.settings;
        
        // This stays null for every column except the two order columns, and that null is what
        // selects the default renderer at the end.
        OrderBookLabel ownerComponent = null;
        
        try
        {
            // The column name comes from the DomTable model, whereas getCancelOrderButton asks the
            // JTable for it.
            String columnName = tableModel.getColumnName(column);

            // find owner component
            if (columnName != null)
            {
                // depends from column
                if (columnName.equals("bidOrders"))
                {
                    ownerComponent = bidCell;
                }
                else if (columnName.equals("askOrders"))
                {
                    ownerComponent = askCell;
                }
            }

            // check owner component
            if (ownerComponent != null)
            {
                // clear
                ownerComponent.setSellOrder(null);

                // set cell style
                LadderStyle style = tableModel.getFontUpdater().getCellStyle(row, column);

                // vars
                Font font = style.getFont();
                // The style's getLineWidth value is used as the label's horizontal alignment
                // constant.
                int alignment = style.getLineWidth();

                {                
                    // set font
                    ownerComponent.setFont(font);

                    // set alignment
                    ownerComponent.setHorizontalAlignment(alignment);
                }

                // draw dragged order
                if (columnName != null)
                if (colorSettings.getOrder() != null)
                {
                    // coincidence flags
                    boolean bid = false; 
                    // The dragged order is drawn only when the row's price on this column's side
                    // equals the cursor price and the cursor has moved off the order's own price.
                    // With bid 100.25, cursor 100.25 and price 100.00 it is drawn; with cursor and
                    // price both at 100.25 it is not.
                    boolean ask = false;

                    // check bid
                    bid = sideLookup.getBidPrice(row) == colorSettings.getCursorPrice() &&
                          columnName.equals("bidOrders");

                    // check ask
                    ask = sideLookup.getAskPrice(row) == colorSettings.getCursorPrice() &&
                          columnName.equals("askOrders");                

                    // apply updates

                    // if equal bid price
                    if (bid)
                    {
                        // The price equality repeats the test that set bid; the condition this
                        // branch adds is cursor ≠ price.
                        if (sideLookup.getBidPrice(row) == colorSettings.getCursorPrice()
                            && colorSettings.getCursorPrice() != colorSettings.getPrice())
                        {
                            ownerComponent.setSellOrder(colorSettings.getOrder());
                        }
                    }
                    else if (ask) // if equal ask price
                    {
                        if (sideLookup.getAskPrice(row) == colorSettings.getCursorPrice() &&
                            colorSettings.getCursorPrice() != colorSettings.getPrice())
                        {
                            ownerComponent.setSellOrder(colorSettings.getOrder());
                        }
                    }    
                }

                // clear aggregate order
                ownerComponent.setAggregateOrder(null);

                // bind order node
                PlacingOrdersProxies workingOrders = this.workingOrders;

                // The aggregate order comes from the proxy at this row's price on the column's
                // side, and is shown only when that proxy is placed.
                if (columnName != null)
                if (!workingOrders.isEmpty())
                {
                    // select order column
                    boolean bid = columnName.equals("bidOrders");
                    boolean ask = columnName.equals("askOrders");

                    // select proxy
                    PlacingOrderProxy orderProxy = null;

                    // find proxy of order
                    if (bid)
                    {
                        orderProxy = workingOrders.findProxy(sideLookup.getBidPrice(row));    
                    }
                    else if (ask)
                    {
                        orderProxy = workingOrders.findProxy(sideLookup.getAskPrice(row));
                    }

                    // apply label related to proxy
                    if (orderProxy != null)
                    if (orderProxy.isPlaced())
                    {
                        // update component
                        ownerComponent.setAggregateOrder(orderProxy.getOrder());
                    }
                }

                // retrieve order node
                OrderNode orderNode = (OrderNode)table.getModel().getValueAt(row, column);

                // bind order
                if (orderNode != null)
                if (!workingOrders.isEmpty())
                {
                    // scan all proxies
                    for (PlacingOrderProxy proxy : workingOrders.getProxies())
                    {
                        // check
                        if (proxy != null)
                        {
                            // check for each id
                            for (String orderId : proxy.getLog())
                            {
                                // check orders
                                for (CVSOrder order : orderNode.getPrice())
                                {
                                    // check equality
                                    if (orderId.equals(order.getThisOrderId()))
                                    {
                                        // force scan
                                        orderNode.refreshAll();                                        
                                        // apply
                                        ownerComponent.setBuyOrder(orderNode);
                                        // The loops compare each proxy log id with each order's
                                        // getThisOrderId. The first match ends the scan, so the
                                        // proxy order and the log order decide which match
                                        // applies.
                                        ownerComponent.setBackground(style.getBackground());
                                        ownerComponent.setForeground(style.getForeground());
                                        ownerComponent.setFocused(hasFocus);
                                        // This returns early. The pending-cancel scan and the
                                        // side color override below are skipped for this cell.
                                        return ownerComponent;
                                    }
                                }
                            }
                        }
                    }
                }

                // scan cancel orders that are pending cancel and replacing
                if (orderNode != null)
                {
                    // Orders tagged REPLACING_ORDER and in PENDING_CANCEL are fed back through
                    // applyUpdate before the node is bound to the label.
                    for (CVSOrder order : orderNode.getPrice())
                    {
                        // check
                        if (order.getTag(OrderLinkType.REPLACING_ORDER) != null &&
                            order.getState() == OrderStatus.PENDING_CANCEL)
                        {
                            orderNode.applyUpdate(order);
                        }
                    }
                }            

                // orderNode may be null here, and the label is then bound to null.
                ownerComponent.setBuyOrder(orderNode);

                // apply color
                ownerComponent.setBackground(style.getBackground());

                // add foreground
                ownerComponent.setForeground(style.getForeground());

                // catch
                try
                {
                    // The side color override applies only when the "Enable" property is absent
                    // and a node exists: BUY gets "buy color" and every other side gets "sell
                    // color". A ClassCastException from the casts keeps the style background. Any
                    // other exception goes to the outer catch, which skips setFocused but still
                    // returns the label.
                    if (settings.getProperties().getProperty("Enable") == null &&
                        orderNode != null)
                    {
                        // gain colors
                        Color origBuyColor = (Color)orderNode.getModel().getColorScheme()
                                .getProperty("buy color").getValue();
                        Color origSellColor = (Color)orderNode.getModel().getColorScheme()
                                .getProperty("sell color").getValue();

                        // draw color
                        ownerComponent.setBackground(orderNode.getSide() == Side.BUY ? origBuyColor : origSellColor);
                    }
                }
                catch (ClassCastException ignore)
                {
                }

                // set state
                ownerComponent.setFocused(hasFocus);
            }
        }
        catch (Throwable t)
        {
            // Because ownerComponent is already set for an order column, a failure partway still
            // returns that label, configured only up to the failing step.
            ErrorReporter.report(t, getClass(), "DoM - renderer for the working orders");
        }
        
        // return
        return ownerComponent != null ? ownerComponent :
               super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
    
    /**
     * Returns the marker of the side label for an order column, and null for any other column or
     * on error.
     */
    public CancelButtonRenderer getCancelOrderButton(JTable table, int row, int column)
    {
        CancelButtonRenderer marker = null;
        
        try
        {
            OrderBookLabel bookLabel = null;

            String columnName = table.getColumnName(column);

            // find owner component
            if (columnName != null)
            {
                // depends from column
                if (columnName.equals("bidOrders"))
                {
                    bookLabel = bidCell;
                }
                else if (columnName.equals("askOrders"))
                {
                    bookLabel = askCell;
                }
            }

            // get marker
            if (bookLabel != null)
            {
                marker = bookLabel.getMarker();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "DoM - get cancel order button for the specified cell");
        }
        
        return marker;
    }
} // end of class
