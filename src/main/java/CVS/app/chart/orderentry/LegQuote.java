/*
 * Groups one or more chart orders that sit at the same price into a single label, and supplies
 * everything an OrderRenderer needs to draw and hit-test that label through the ChainSource
 * getters at the end of the class. Each change to the order set runs refresh, which rebuilds the
 * label text and net side, then the colours and the fade state, then the average price and status
 * flags, in that order. Colours and the font come from the ChartSettings2 passed to setContext.
 * The hit box is set only by paint, so hit tests and position getters reflect the last paint.
 * Hovering creates an OrderTooltip; leaving the label, clicking, disable and release discard it.
 */
package CVS.app.chart.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.InteractionMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry3.ChainSource;
import CVS.orderentry3.LabelStyle;
import CVS.orderentry3.OrderRenderer;
import CVS.order.tooltip.OrderTooltip;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.accounts.combo.BitFlags;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class LegQuote extends LifecycleObject implements ChainSource
{
    private boolean visible;
    private Side side;
    private String label;
    private OrderTooltip tooltip;
    private boolean enabled, hovered;
    private Color textColor;
    private Color ordTextColor, aggregateColor;
    private Color backgroundColor;
    /**
     * Paint anchor saved by paint and read by paintTooltip; it sits 7 px above the y that paint
     * receives.
     */
    private int labelX, labelY;
    private OrderRenderer mouseHandler;
    /**
     * Flags rebuilt by computeAveragePrice: flag 1 for placed orders, flag 2 for unplaced ones,
     * both for iceberg orders. Null until the first rebuild, when getStatus substitutes new
     * BitFlags(3).
     */
    private BitFlags orderStatus;

    /**
     * Starts with the order given to the constructor, or with the other label's orders in the copy
     * constructor; setOrder appends to it.
     */
    private ObjectList orders;

    private ChartSettings2 context;

    private Font font;

    /**
     * Rounded mean price of the orders, or NaN when no order yields a price and there is no
     * fallback.
     */
    private double averagePrice;

    private boolean allAggregated; //all orders are pending or live

    private OrderEntryDataSource priceSource;
    
    /**
     * context and priceSource are assigned before refresh because updateColors reads context and
     * roundToTick reads priceSource. setContext runs afterwards to load the background-checked
     * text colour and the font, which repeats updateColors.
     */
    public LegQuote(final CVSOrder order, OrderEntryDataSource priceSource, ChartSettings2 context)
    {
        this.context = context;
        this.priceSource = priceSource;
        
        mouseHandler = new OrderRenderer(this);
        averagePrice = Double.NaN;
        tooltip = null;
        enabled = true;
        visible = false;
        orderStatus = null;
        hovered = false;
        orders = new ObjectList(1);
        orders.add(order);
        refresh();
        setContext(context);
    }

    /**
     * Copies display state from another label but builds its own OrderRenderer, starts without a
     * tooltip and fills a new order list, so setOrder on either label leaves the other's list
     * unchanged.
     */
    public LegQuote(final LegQuote old)
    {
        this.side = old.side;
        this.label = old.label;
        this.textColor = old.textColor;
        this.ordTextColor = old.ordTextColor;
        this.aggregateColor = old.aggregateColor;
        this.backgroundColor = old.backgroundColor;
        this.labelX = old.labelX;
        this.labelY = old.labelY;
        this.averagePrice = old.averagePrice;
        this.context = old.context;
        this.priceSource = old.priceSource;

        mouseHandler = new OrderRenderer(this);
        // Clears the value copied above so that the average comes only from refresh, computed over
        // the copied orders.
        averagePrice = Double.NaN;
        tooltip = null;
        enabled = old.enabled;
        visible = old.visible;
        orderStatus = old.orderStatus;
        hovered = old.hovered;

        orders = new ObjectList(1);
        orders.addAll(old.getOrders().getView());

        refresh();
        setContext(context);
    }
    
    /**
     * The isReleased2 guard turns repeated calls into no-ops. Because context and priceSource are
     * nulled here, setContext, updateColors, getFont and roundToTick cannot run after release;
     * updateOrders and handleHover check isReleased2 first for that reason.
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;
    	mouseHandler.release();
        orders.release();
        
        if(tooltip != null)
        {
            tooltip.release();
            tooltip = null;
        }
        
        priceSource = null;
        context = null;
    	super.release();
    }
    
    /**
     * Orders that fail isNotUnplacedDeletedState are ignored and leave the label unchanged;
     * accepted ones are appended and every derived field is rebuilt.
     */
    public void setOrder(CVSOrder order)
    {
        if(!OrderStatusHelper.isNotUnplacedDeletedState(order))
            return;
        orders.add(order);
    	refresh();
    }
    
    public ObjectList getOrders()
    {
        return orders;
    }

    /**
     * Step order matters. updateLabel sets side, netQuantity and quantityText; updateColors sets
     * the colours and allAggregated; computeAveragePrice sets the average and flags. A throwable
     * is reported and swallowed, so the steps after the failing one keep their previous values.
     */
    private void refresh()
    {
        try
        {
            updateLabel(this.detailLevel);

            updateColors();

            computeAveragePrice();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "update");
        }
    }

    /**
     * Refreshes each order object in place with the latest details from the API, looked up by
     * account, current trading mode and order id. The list keeps the same objects, and orders the
     * API no longer knows keep their old data. Without an API instance nothing is refreshed.
     */
    public void updateOrders()
    {
        if(isReleased2())
            return;

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if(api == null)
            return;

        for(int i = 0; i < orders.size(); i ++)
        {
            CVSOrder orderEntry = (CVSOrder)orders.get(i);
            if(orderEntry == null)
                continue;

            CVSOrder ord = api.getOrderDetailsFor(orderEntry.getAccount(),
                    OrderEntryController.getInstance().getTradingMode(), orderEntry.getThisOrderId());
            if(ord != null)
                orderEntry.copyFromOrder(ord);
        }

        refresh();
    }
    
    /**
     * Rereads every colour and the font from the new settings and reloads an open tooltip's
     * settings. The "Font size" property is cast to Integer, so any other value type throws here.
     */
    public void setContext(ChartSettings2 context)
    {
        this.context = context;

        ChartPluginSettings orderEntrySettings = context.getOrderEntrySettings();

        Color background = context.getDrawing().getColor("Background");
        ordTextColor = orderEntrySettings.getColor("Ord Text");
        ordTextColor = contrastIfSame(ordTextColor, background);

        backgroundColor = context.getDrawing().getColor("Background");

        updateColors();
        
        if(tooltip != null)
        {
            tooltip.loadSettings(context.getTooltipSettings());
        }

        // The font built below is replaced whenever getFont is called, because getFont derives the
        // font from the drawing's info font settings.
        final int fontSize =
            ((Integer)context.getDrawing().getProperties().getProperty(
            "Font size").getValue()
            ).intValue();

        final Font baseFont =
            FontFactory.getFontByFamily(
                FontFamily.FAMILY_VERDANA,
                fontSize,
                FontStyle.STYLE_BOLD
            );
        font = baseFont;
    }


    /**
     * Swaps in ColorUtil.contrast only on exact equality; a null otherColor, or a colour that is
     * merely close, is returned unchanged.
     */
    private Color contrastIfSame(Color color, Color otherColor)
    {
        if(otherColor != null && otherColor.equals(color))
            color = ColorUtil.contrast(color);
        return color;
    }

    /**
     * With several orders the text colour is the Buy or Sell colour when every order checked has
     * the same side, otherwise the "Agregate" colour. With one order, or with none, Buy is the
     * default and Sell is used only for a non-buy order.
     */
    private void updateColors()
    {
        ChartPluginSettings orderEntrySettings = context.getOrderEntrySettings();

        if(orders.size() > 1)
        {
            boolean aggregate = true;
            this.textColor = orderEntrySettings.getColor("Agregate");
            CVSOrder firstOrder = (CVSOrder)orders.first();
            if(firstOrder != null)
            {
                boolean allSameSide = true;
                boolean side = OrderStatusHelper.isBuyOrder(firstOrder);
                // The loop stops at the first order whose side differs from the first order's
                // side. The pending-or-live test runs before that check, so it covers orders up to
                // and including the mismatch but none after it.
                for(int i = 0; i < orders.size(); i ++)
                {
                    CVSOrder ordEntry = (CVSOrder)orders.get(i);
                    if(!OrderStatusHelper.isPendingOrLive(ordEntry))
                        aggregate = false;
                    boolean orderSide = OrderStatusHelper.isBuyOrder(ordEntry);
                    if(orderSide!= side)
                    {
                        allSameSide = false;
                        break;
                    }
                }
                if(allSameSide)
                {
                    if(side)
                        this.textColor = orderEntrySettings.getColor("Buy");
                    else
                        this.textColor = orderEntrySettings.getColor("Sell");
                }
            }
            allAggregated = aggregate;
        }
        else
        {
            CVSOrder firstOrder = (CVSOrder)orders.first();
            if(firstOrder != null && !OrderStatusHelper.isBuyOrder(firstOrder))
                this.textColor = orderEntrySettings.getColor("Sell");
            else
                this.textColor = orderEntrySettings.getColor("Buy");
            // An empty list leaves allAggregated at its previous value.
            if(firstOrder != null)
                allAggregated = OrderStatusHelper.isPendingOrLive(firstOrder);
        }
        
        // aggregateColor is derived before the background check, and then each colour is checked
        // against the background on its own.
        this.aggregateColor = ColorUtil.contrast(this.textColor);

        Color background = context.getDrawing().getColor("Background");
        textColor = contrastIfSame(textColor, background);
        aggregateColor = contrastIfSame(aggregateColor, background);
    }

    public Color getTextColor()
    {
        return textColor;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public Side getSide()
    {
        return side;
    }

    /**
     * Sets the hit box before the renderer paints, because the renderer reads the position through
     * getLabelX, getY and getHeight, which return this box. Example: x=200, y=50 at short labels
     * gives bounds (196, 42, 100, 16) and the anchor (200, 43); icon-only narrows the width to 30.
     */
    public void paint(Graphics g, int x, int y)
    {
        if(!visible)
            return;

        int width =100;

        if(getDetailLevel() == LabelStyle.ICON_ONLY)
            width = 30;

        bounds.setBounds(x-4, y -8, width, 16);
        mouseHandler.paint((Graphics2D)g);
        y = y -7;
        
        labelX = x;
        labelY = y;
    }

    /**
     * Hit box from the last paint, all zeros before the first one.
     */
    private Rectangle bounds = new Rectangle();

    public void paintBackground(Graphics g, InteractionMode mode, int labelX, int labelY, final Font font)
    {
    }

    public void paintForeground(Graphics g, InteractionMode mode, int labelX, int labelY, final Font font)
    {
    }

    /**
     * Tests the renderer's drawn shape, while containsPoint tests only its label area.
     */
    public boolean contains(int x, int y)
    {
        return mouseHandler.hitsShape(x, y);
    }

    public boolean containsPoint(int x, int y)
    {
        return mouseHandler.hitsLabel(x, y);
    }

    /**
     * Returns true only when the hover state changes, so the caller repaints on that edge alone;
     * moving within the label returns false and keeps the existing tooltip. The tooltip receives
     * an account id only when the current account state is an AccountGroup2.
     */
    public boolean handleHover(final int x, final int y)
    {
        if(isReleased2())
            return false;

        if(!enabled)
        {
            return false;
        }

        if(contains(x, y))
        {
            if(!hovered)
            {
                hovered = true;

                AccountDescription accountState =
                    OrderEntryController.getInstance().getCurrentAccountState();

                String account = null;
                if(accountState instanceof AccountGroup2)
                    account = accountState.getId();

                tooltip = new OrderTooltip(orders.getView(), account,
                		context.getTooltipSettings());
                return true;
            }
        }
        else if(hovered)
        {
            hovered = false;
            if(tooltip != null)
            {
                tooltip.release();
                tooltip = null;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Ignores the coordinates: any click while a tooltip is open closes it and reports the click
     * as consumed.
     */
    public boolean handleClick(final int x, final int y)
    {
        if(tooltip != null)
        {
            tooltip.release();
            tooltip = null;
            
            return true;
        }
        return false;
    }

    /**
     * For a non-limit first order, any working non-limit order matches whatever its price.
     * Otherwise the order price is compared with the average, using the contract's comparison when
     * a contract exists and exact Double.compare when it does not, under which NaN equals NaN.
     */
    public boolean matchesOrder(CVSOrder order)
    {
        if(!OrderStatusHelper.isNotUnplacedDeletedState(order))
            return false;

        if(isFirstOrderMarket())
        {
            boolean isWorking = OrderStatusHelper.isWorking(order);
            boolean isMarketPrice = !OrderEntryUtilities.isLimitType(order.getExchange());
            return isWorking && isMarketPrice;
        }

        Contract contract = order.getContract();
        if(contract == null)
            return Double.compare(order.getPrice(), this.getAveragePrice()) == 0;
        else
            return contract.compareValues(order.getPrice(), getAveragePrice()) == 0;
    }

    /**
     * For a non-limit first order the value is recomputed through calculateProfitLoss on every
     * call instead of being read from the cached average.
     */
    public double getAveragePrice()
    {
        if(isFirstOrderMarket())
        {
            CVSOrder order = (CVSOrder)orders.first();
            if(order != null)
            {
                OrderEntryAPI orderAPI = OrderEntryAPI.getInstance();
                double price = orderAPI.calculateProfitLoss(order, true);
                return price;
            }
        }

        return averagePrice;
    }

    /**
     * Limit-type orders contribute their own price, and working or unplaced non-limit orders the
     * value from calculateProfitLoss. NaN prices are left out of the mean. Example: prices 100.0
     * and 101.0 give 100.5 before tick rounding.
     */
    private void computeAveragePrice()
    {
        this.averagePrice = Double.NaN;
        double totalPrice = 0.0;
        int ordersCount = 0;

        // flag 1 marks placed orders, flag 2 unplaced ones
        orderStatus = new BitFlags(0);

        // These two flags are reset on each rebuild and then latch true, so the lookups below stop
        // once a match is found.
        hasOrders = false;
        hasOrderGroup = false;

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // Without an API the average stays NaN and the status flags stay empty.
        if(api == null)
            return;

        for(int i =0; i < orders.size(); i++)
        {
            CVSOrder order = (CVSOrder)orders.get(i);

            boolean notUnplaced = OrderStatusHelper.isNotUnplacedDeletedState(order);

            if(!notUnplaced)
                continue;

            
            if(!hasOrderGroup)
                hasOrderGroup = order.getTag(OrderLinkType.ORDER_GROUP) != null;

            if(!hasOrders)
                hasOrders = (api.getOrderForEntry(order,
                        OrderEntryController.getInstance().getTradingMode()) != null);

            if(!hasIceberg)
                hasIceberg = OrderStatusHelper.isTimedOrder(order);

            if(OrderStatusHelper.isUnplaced(order))
                this.orderStatus.setFlag(2, true);
            else
                this.orderStatus.setFlag(1, true);

            if(order.hasContingency(OrderFeature.ICEBERG) || 
                    order.hasContingency(OrderFeature.ADV_ICEBERG))
            {
                this.orderStatus.setFlag(1, true);
                this.orderStatus.setFlag(2, true);
            }

            boolean isMarketPrice = !OrderEntryUtilities.isLimitType(order.getExchange());
            double price = Double.NaN;
            if(isMarketPrice)
            {
                if(OrderStatusHelper.isWorking(order) ||
                        OrderStatusHelper.isUnplaced(order))
                {
                    price = api.calculateProfitLoss(order, true);
                }
                else
                {
                    if(OrderStatusHelper.isFilledOrPartiallyFilled(order))
                    {

                        price = Double.NaN;
                        ObjectListView p = priceSource.getPositionsFor(order);
                        if(p != null)
                        {
                            OrderEntry entry = (OrderEntry)p.first();
                            if(entry != null)
                                price = entry.getQuantity();
                        }
                    }
                }
            }
            else
                price = order.getPrice();

            if(!Double.isNaN(price))
            {
                totalPrice += price;
                ordersCount += 1;
            }
        }

        // When no order gave a price, the first order's calculateProfitLoss result is used, even
        // if that order was skipped above.
        if(ordersCount > 0)
        {
            this.averagePrice = totalPrice / ordersCount;
        }
        else
        {
            this.averagePrice = Double.NaN;
            CVSOrder firstOrder = (CVSOrder)orders.first();
            if(firstOrder != null)
            {
                this.averagePrice = api.calculateProfitLoss(firstOrder, true);
            }
        }

        averagePrice = roundToTick(averagePrice);
    }

    /**
     * Rounds to the tick unit of the price source's contract symbol, not the order's. Example:
     * unit 0.25 and value 100.6 give round(402.4) = 402, times 0.25, which is 100.5. A missing
     * contract, a blank symbol, a NaN value, or a NaN or non-positive unit return the value
     * unchanged.
     */
    private double roundToTick(double value)
    {
        if (priceSource.getContract()==null)
        	return value;
    	
    	char priceSymb = priceSource.getContract().getPriceSymbol();
        if (Double.isNaN(value) || priceSymb==' ')
        	return value;
        
        double unit = PriceCodec.getUnit(priceSymb);
        if (!Double.isNaN(unit) && Double.compare(unit, 0)>0)
        	value = Math.round(value/unit)*unit;
        
        return value;
    }

    /**
     * Treats any type that isLimitType rejects as market priced; an empty list counts as not
     * market priced.
     */
    private boolean isFirstOrderMarket()
    {
        CVSOrder firstOrder = (CVSOrder)orders.first();
        if(firstOrder == null)
            return false;

        return !OrderEntryUtilities.isLimitType(firstOrder.getExchange());
    }

    /**
     * Returns the first working or unplaced order in list order, or null when none qualifies.
     */
    public CVSOrder findFirstOrder()
    {
        for(int i=0; i< orders.size(); i++)
        {
            CVSOrder order = (CVSOrder)orders.get(i);
            if(OrderStatusHelper.isWorking(order) || OrderStatusHelper.isUnplaced(order))
                return order;
        }
        return null;
    }

    // 1 = icon only, 2 = short labels, 3 = detailed labels
    byte detailLevel = 2;

    /**
     * Only stores the level, so the label keeps its current text until the next refresh.
     */
    public void setDetailLevel(byte levelType)
    {
        detailLevel = levelType;
    }

    /**
     * Rebuilds the label at once at the given level without storing it, so the next refresh
     * returns to detailLevel.
     */
    public void applyDetailLevel(byte levelType)
    {
        updateLabel(levelType);
    }

    /**
     * Values other than 1, 2 and 3 leave the label and quantity fields unchanged.
     */
    private void updateLabel(byte level)
    {
        if(level == 3)
            buildDetailedLabel(true);
        else if(level == 2)
            buildDetailedLabel(false);
        else if(level == 1)
            buildSimpleLabel();
    }

    /**
     * Signed net unfilled quantity, positive for buys and negative for sells; quantityText holds
     * its absolute value formatted for the contract.
     */
    private int netQuantity = 0;
    private String quantityText = "";

    /**
     * Example: buy 5 unfilled and sell 2 unfilled give a total of 3, side BUY and quantity "3". A
     * total of zero counts as BUY. When a throwable occurs, whatever the buffer holds so far
     * becomes the label.
     */
    private void buildDetailedLabel(boolean unhide)
    {
        StringBuffer buffer = new StringBuffer();

        try
        {
            int total = 0;
            String icebergQty = null;
            Contract contract = null;

            for(int i = 0; i < orders.size(); i ++)
            {
                CVSOrder ord = (CVSOrder)orders.get(i);
                boolean notUnplaced = OrderStatusHelper.isNotUnplacedDeletedState(ord);
                if(!notUnplaced)
                    continue;

                // The contract for quantity formatting comes from the first counted order and
                // stays null when every order is skipped.
                if (contract==null)
                	contract = ord.getContract();
                total += OrderStatusHelper.getUnfilledQuantity(ord) *
                		(OrderStatusHelper.isBuyOrder(ord) ? 1 : -1);

                boolean hasIceberg = ord.hasContingency(OrderFeature.ICEBERG);
                boolean hasAdvIce = ord.hasContingency(OrderFeature.ADV_ICEBERG);

                // The first iceberg or QTS order supplies the bracketed text, its quantity
                // description or its QTS count; any later such order turns it into "*".
                if(hasIceberg || hasAdvIce)
                {
                    icebergQty = (icebergQty == null) ?
                    		ord.describeQuantity() : "*";
                }

                boolean isQTS = ord.hasContingency(OrderFeature.QTS);
                if(isQTS)
                {
                    String qtsQty = String.valueOf(ord.getQtsCount());
                    icebergQty = (icebergQty == null) ?
                    		qtsQty : "*";
                }
            }

            netQuantity = total;

            quantityText = OrderEntryUtilities.formatQty(contract, Math.abs(total));

            if(total >= 0)
                side = Side.BUY;
            else
                side = Side.SELL;

            if(unhide)
            {
                buffer.append(side == Side.BUY ?
                        Messages.getMessage("OrderEntry", "Buy") + " " :
                        Messages.getMessage("OrderEntry", "Sell") + " ");
            }
            buffer.append(quantityText);

            if(icebergQty != null)
            {
                buffer.append("(").append(icebergQty).append(")");
            }

            if(unhide)
            {
                buffer.append(" @");

                char priceSymbol = ' ';
                
                CVSOrder firstOrder = (CVSOrder)orders.first();
                if(firstOrder != null)
                	priceSymbol = OrderStatusHelper.getContract(firstOrder).getPriceSymbol();
                		
                double averagePrice = getAveragePrice();
                if(!Double.isNaN(averagePrice))
                {
                    buffer.append(PriceCodec.formatValue(priceSymbol, averagePrice)).append(" ");
                }

                // An order type is shown only when all orders share one type other than LIMIT; a
                // mix collapses to LIMIT and adds nothing. This loop covers every order, including
                // those the quantity loop skipped.
                OrderType firstOrderType = OrderType.LIMIT;
                for(int i=0; i< orders.size(); i++)
                {
                    CVSOrder order = (CVSOrder)orders.get(i);

                    OrderType orderType = order.getExchange();
                    if(i == 0)
                    {
                        firstOrderType = orderType;
                        continue;
                    }
                    if(orderType != firstOrderType)
                    {
                        firstOrderType = OrderType.LIMIT;
                        break;
                    }
                }

                if(firstOrderType != OrderType.LIMIT)
                {
                    String orderType = OrderTextFormatter.describeOrderType(
                            firstOrderType);

                    buffer.append(orderType).append(" ");
                }

                // The stop price appears only for a single order, and only when it is not NaN.
                if(orders.size() == 1)
                {
                    double stopPrice = firstOrder.getStopPrice();
                    if(!Double.isNaN(stopPrice))
                    {
                        buffer.append(PriceCodec.formatValue(priceSymbol, stopPrice)).append(" ");
                    }
                }

            }
            else if(orders.size() > 0)
            {
                // Short mode appends a single-letter suffix for a shared LIMIT, STL, STOP or STWL
                // type; other shared types and mixed types add none.
                OrderType firstType =
                    ((CVSOrder)orders.first()).getExchange();
                boolean sametype = true;
                for(int i = 1; i < orders.size(); i ++)
                {
                    if(firstType != ((CVSOrder)(orders.get(i))).getExchange())
                    {
                        sametype = false;
                        break;
                    }
                }

                if(sametype)
                {
                    if(firstType == OrderType.LIMIT) buffer.append(" L");
                    else if(firstType == OrderType.STL) buffer.append(" T");
                    else if(firstType == OrderType.STOP) buffer.append(" S");
                    else if(firstType == OrderType.STWL) buffer.append(" W");
                }
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "update detailed label");
        }
        label = buffer.toString();
    }

    /**
     * Computes the same net quantity and text as the detailed builder but leaves label and side as
     * they were.
     */
    private void buildSimpleLabel()
    {
        int total = 0;

        Contract contract = null;

        for(int i = 0; i < orders.size(); i ++)
        {
            CVSOrder ord = (CVSOrder)orders.get(i);
            boolean notUnplaced = OrderStatusHelper.isNotUnplacedDeletedState(ord);
            if(!notUnplaced)
            	continue;
            
            if (contract == null)
            	contract = ord.getContract();
            
            total += OrderStatusHelper.getUnfilledQuantity(ord) * 
            			(OrderStatusHelper.isBuyOrder(ord) ? 1 : -1);
        }
        
        netQuantity = total;
        quantityText = OrderEntryUtilities.formatQty(contract, Math.abs(total));
    }

    public synchronized void enable()
    {
    	enabled = true;
    }

    /**
     * Also discards any open tooltip, so a disabled label stops showing one.
     */
    public synchronized void disable()
    {
    	enabled = false;
    	
    	if(tooltip != null)
        {
            tooltip.release();
            tooltip = null;
        }
    }

    /**
     * First places the tooltip so its bottom edge sits at the anchor, kept inside the clip. If
     * clipping moves it over the anchor, it is shifted one tooltip width to the left.
     */
    public synchronized void paintTooltip(Graphics g, Font font)
    {
        if(tooltip != null)
        {
            tooltip.setFont(font);

            Rectangle origin = g.getClipBounds();

            Rectangle b = tooltip.getBounds();

            tooltip.positionWithin(labelX, labelY - b.height, origin);

            b = tooltip.getBounds();
            if(b.contains(labelX, labelY))
            {
                tooltip.positionWithin(labelX - b.width,
                        labelY - b.height, origin);
            }

            tooltip.paintContents(g);
        }
    }

    public int getBoundsX()
    {
        return bounds.x;
    }

    public int getBoundsY()
    {
        return bounds.y;
    }

    public int getBoundsHeight()
    {
        return bounds.height;
    }

    public boolean hasIceberg()
    {
        return hasIceberg;
    }

    private boolean hasOrders = false;
    private boolean hasOrderGroup = false;

    public boolean hasOrders()
    {
        return hasOrders;
    }

    public boolean hasOrderGroup()
    {
        return hasOrderGroup;
    }
    
    /**
     * Before computeAveragePrice has run, returns a fresh BitFlags(3) instead of null.
     */
    public BitFlags getStatus()
    {
        return orderStatus != null ? orderStatus : new BitFlags(3);
    }

    private boolean hasIceberg = false;

    /**
     * Returns null while side is unset, which holds until the first label build.
     */
    public Side getSideValue()
    {
        if(side == Side.BUY)
            return Side.BUY;
        else if(side == Side.SELL)
            return Side.SELL;
        return null;
    }
    
    /**
     * Any stored level other than 1 or 3 maps to SHORT_LABELS.
     */
    public LabelStyle getDetailLevel()
    {
        if(detailLevel == 1) return LabelStyle.ICON_ONLY;
        else if(detailLevel == 3) return LabelStyle.DETAILED_LABELS;
        else return LabelStyle.SHORT_LABELS;
    }

    public boolean isAggregated()
    {
        return allAggregated;
    }

    /**
     * Recomputes and stores the font from the drawing's info font settings on each call, replacing
     * the font that setContext built; it reads context, so it fails after release.
     */
    public Font getFont()
    {
        this.font = FontUtils.getEffectiveFont(context.getDrawing().getInfoFontSettings());
        return font;
    }

    /**
     * The side argument is not consulted; the result is the single text colour from updateColors.
     */
    public Color getColor(Side orderSide)
    {
        return textColor;
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public boolean isEnabled()
    {
        return true;
    }
    
    public String getQuantityText()
    {
        return quantityText;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDetailedLabel()
    {
        return label;
    }

    public boolean isSelectable()
    {
        return true;
    }

    // ChainSource: how OrderRenderer draws this label

    @Override
    public Font getLabelFont()
    {
        return getFont();
    }

    /** Drawn translucent unless all orders are pending or live. */
    @Override
    public boolean isFaded()
    {
        return !isAggregated();
    }

    /**
     * Returns the hit box x, which lies 4 px left of the paint anchor, not the labelX field.
     */
    @Override
    public int getLabelX()
    {
        return getBoundsX();
    }

    @Override
    public int getY()
    {
        return getBoundsY();
    }

    @Override
    public int getHeight()
    {
        return getBoundsHeight();
    }

    @Override
    public LabelStyle getLabelStyle()
    {
        return getDetailLevel();
    }

    @Override
    public Color getBaseColor()
    {
        return getColor(getSideValue());
    }

    /**
     * Returns the base colour unchanged.
     */
    @Override
    public Color tint(Color base)
    {
        return base;
    }

    /**
     * Supplies only the formatted quantity, while getShortLabel supplies the full label text.
     */
    @Override
    public String getText()
    {
        return getQuantityText();
    }

    /** Timed orders get the clock glyph. */
    @Override
    public boolean hasAccessory()
    {
        // hasIceberg is set from isTimedOrder and is never reset by computeAveragePrice, so once
        // true it stays true.
        return hasIceberg();
    }

    @Override
    public BitFlags getFlags()
    {
        return getStatus();
    }

    /**
     * True between the hover entry and exit that handleHover detects.
     */
    @Override
    public boolean isHighlighted()
    {
        return hovered;
    }

    /** Orders with a matching order get the link glyph. */
    @Override
    public boolean isLinked()
    {
        return hasOrders();
    }

    /** Orders of an order group get the group badge. */
    @Override
    public boolean isBadged()
    {
        return hasOrderGroup();
    }

    @Override
    public String getShortLabel()
    {
        return getLabel();
    }

    @Override
    public boolean hasIcon()
    {
        return isSelectable();
    }

    /**
     * Uses the chart background colour as the outline.
     */
    @Override
    public Color getOutlineColor()
    {
        return getBackgroundColor();
    }
}
