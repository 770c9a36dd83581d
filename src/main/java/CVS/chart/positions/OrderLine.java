/*
 * Groups one or more orders at one price into a chart marker: a diamond at the price row,
 * optionally extended by a line and arrowhead towards xR. refresh recomputes the label, color and
 * rounded average price from the order list whenever orders are added, and setContext loads the
 * text color, line color and transparency from chart settings. paint rebuilds the shared
 * GeneralPath and drops the cached bounds, so that getBounds, used by updateHover, measures the
 * path just drawn. updateHover creates or releases the tooltip, and paintTooltip places it around
 * the path's bounds. matches and getAveragePrice decide whether another order falls on this line's
 * price; every access to the path is synchronized on it.
 */
package CVS.chart.positions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.InteractionMode;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.orderentry.OrderEntryDataSource;
import app.chart.popup.ChartColors;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import app.order.text.OrderStatusHelper;
import CVS.order.tooltip.OrderTooltip;
import CVS.order.OrderType;
import CVS.order.text.OrderEntryUtilities;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

class OrderLine extends LifecycleObject
{ 
	/**
	 * One shared 1-pixel stroke used while the marker path is drawn; drawMarker restores the
	 * caller's stroke afterwards.
	 */
	private static Stroke solidStroke = new java.awt.BasicStroke( 1f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER);
	private ChartSettings2 context;
	private ObjectList orders;
	private boolean visible;
	private String label;
	/**
	 * Set by refresh: 0 when the net unfilled quantity is zero or positive, 1 when it is negative.
	 */
	private byte sideFlag;
	private OrderTooltip tooltip;
	private boolean hovered;
	/**
	 * Bounds of shape cached for hover hit testing; paint nulls it after each draw so the next
	 * getBounds call reflects the newly built path.
	 */
	private Rectangle bounds;
	private Color color;
	private Color textColor;
	private GeneralPath shape;
	/**
	 * The largest quantity passed to the constructor or addOrder, not a sum of them.
	 */
	private int quantity;
	/**
	 * NaN until recalcAverage runs, and stays NaN when no order yields a value.
	 */
	private double averagePrice;
	private OrderEntryDataSource priceSource;
	/**
	 * Alpha blend applied while the marker is drawn; setAlpha replaces it only when the alpha
	 * changes.
	 */
	private AlphaComposite composite;
	
	/**
	 * context must be non-null, because setContext dereferences it; it is assigned before refresh
	 * so that updateColors inside refresh does not return early.
	 */
	public OrderLine( ChartLayoutHost host, CVSOrder order, int quantity, OrderEntryDataSource priceSource, ChartSettings2 context)
	{
		this.context = context;
		this.priceSource = priceSource;
		this.quantity = quantity;
		this.averagePrice = Double.NaN;
		this.tooltip = null;
		this.visible = false;
		this.hovered = false;
		this.bounds = null;
		this.shape = new GeneralPath();
		this.orders = new ObjectList( 1);
		this.orders.add( order);
		// Needs orders and priceSource already set, because the label, colors and average are all
		// read from them.
		refresh();
		setContext( context);
	}
	
	public void release() 
	{
		if( isReleased2())
			return;
		
		// Once release has run, context is null, so updateColors and updateHover return early, and
		// matches and recalcAverage return through the isReleased2 check.
		orders.release();
		if( shape != null)
		{
			// Same lock as drawMarker, paintTooltip and getBounds, so the path is not reset while
			// another caller rebuilds or measures it.
			synchronized( shape) 
			{
				shape.reset();
			}
		}
		if( tooltip != null)
		{
			tooltip.release();
			tooltip = null;
		}
		priceSource = null;
		context = null;
		super.release();
	}
	
	/**
	 * Appends the order and recomputes label, color and average from the whole list, not just the
	 * new order.
	 */
	public void addOrder( CVSOrder order, int quantity)
	{
		this.quantity = Math.max( this.quantity, quantity);
		orders.add( order);
		refresh();
	}
	
	/**
	 * Any exception is reported rather than thrown, so fields already updated before the failure
	 * keep their new values.
	 */
	private void refresh()
	{
		CVSOrder order;
		int i;
		OrderType type;
		
		try
		{
			int sign;
			int quantitySign = 0;
			
			// net quantity: buys count positive, sells negative
			for( i = 0; i < orders.size(); i++)
			{
				// Null entries are skipped and contribute nothing to the net quantity.
				order = (CVSOrder) orders.get( i);
				
				if( order != null)
				{
					sign = OrderStatusHelper.isBuyOrder( order) ? 1 : -1;
					quantitySign += sign * OrderStatusHelper.getUnfilledQuantity( order);
				}
			}

			// Example: a buy with 3 unfilled and a sell with 5 unfilled give -2, so sideFlag is 1
			// and the label starts as "2".
			if( quantitySign >= 0)
				sideFlag = 0;
			else
				sideFlag = 1;

			this.label = String.valueOf( Math.abs( quantitySign));

			// The type letter is added only for a single order, e.g. "4 L" for a LIMIT; other
			// types get no suffix.
			if( orders.size() == 1)
			{
				type = ((CVSOrder) orders.first()).getExchange();
				if( type == OrderType.LIMIT)
					this.label += " L";
				else if( type == OrderType.STL)
					this.label += " T";
				else if( type == OrderType.STOP)
					this.label += " S";
				else if( type == OrderType.STWL)
					this.label += " W";
			}
			
			updateColors();

			recalcAverage();
		}
		catch( Throwable cause)
		{
			ErrorReporter.report( cause, getClass(), "update");
		}
	}
	
	public void updateTooltipBounds( ChartSettings2 context)
	{
		if( tooltip != null)
			tooltip.applySettings( context.getTooltipSettings());
	}
	
	/**
	 * Text color comes from "Ord Text" and is swapped for a contrast color when it equals the
	 * background; "Ord Transp" is a percentage, e.g. 40 gives alpha 0.4.
	 */
	public void setContext( ChartSettings2 context)
	{
		this.context = context;
		
		ChartPluginSettings settings = this.context.getOrderEntrySettings();
		ChartSettings3 colorSettings = context.getDrawing();
		Color background = colorSettings.getColor( "Background");
		
		textColor = settings.getColor( "Ord Text");
		textColor = contrastColor( textColor, background);
		
		updateColors();
		
		if( tooltip != null)
			tooltip.loadSettings( context.getTooltipSettings());
		
		setAlpha( settings.getInt( "Ord Transp"));
	}
	
	/**
	 * Only exact equality with the background triggers ColorUtil.contrast; a null background
	 * leaves the color unchanged.
	 */
	private Color contrastColor( Color color, Color background)
	{
		if( background != null && background.equals( color))
			color = ColorUtil.contrast( color);
		
		return color;
	}
	
	/**
	 * With several orders, "Agregate" is used unless every order is on the first order's side, in
	 * which case Buy or Sell is used; a single or null first order uses Buy unless it is a sell.
	 */
	private void updateColors()
	{
		ChartSettings2 context = this.context;
		
		if( context == null)
			return;
		
		ChartPluginSettings settings = context.getOrderEntrySettings();
		ChartSettings3 colorSettings = context.getDrawing();
		
		if( orders.size() > 1)
		{
			this.color = settings.getColor( "Agregate");
			CVSOrder order = (CVSOrder) orders.first();
			boolean buy, sameSide = true;
			
			if( order != null)
			{
				buy = OrderStatusHelper.isBuyOrder( order);
				
				for( int i = 0; i < orders.size(); i++)
				{
					if( OrderStatusHelper.isBuyOrder( (CVSOrder) orders.get( i)) != buy)
					{
						sameSide = false;
						break;
					}
				}
				
				if( sameSide)
				{
					if( buy)
						this.color = settings.getColor( "Buy");
					else
						this.color = settings.getColor( "Sell");
				}
			}
		}
		else
		{
			CVSOrder order = (CVSOrder) orders.first();
			
			if( order == null || OrderStatusHelper.isBuyOrder( order))
				this.color = settings.getColor( "Buy");
			else
				this.color = settings.getColor( "Sell");
		}
		
		Color background = colorSettings.getColor( "Background");
		this.color = contrastColor( color, background);
	}

	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible( boolean visible)
	{
		this.visible = visible;
	}
	
	/**
	 * x is the marker's center column, xR the end of the optional extension line, and y the price
	 * row in pixels.
	 */
	public void paint( Graphics graphics, InteractionMode mode, int x, int xR, int y, boolean eod, Rectangle bounds, Font font)
	{
		if( !visible)
			return;

		Graphics2D g2 = (Graphics2D) graphics;
		
		drawMarker( g2, mode, x, xR, y, eod, bounds, font, label);
		
		// Drops the cached bounds so the next hover test measures the path just drawn.
		clearBounds();
	}
	
	private void drawMarker( Graphics2D g2, InteractionMode mode, int x, int xR, int y, boolean endOfData, Rectangle bounds, Font font, String text)
	{
		int width, height;
		
		// SELECTION mode draws in ChartColors.FOREGROUND instead of the order color.
		if( mode == InteractionMode.SELECTION)
			g2.setColor( ChartColors.FOREGROUND);
		else
			g2.setColor( color);

		width = 5;
		height = 5;
		int gap = 5;
		boolean clippedAtTop = false;
		
		// keep the marker inside the visible area; clipped sides get tick marks
		if( y - height < bounds.y)
		{
			// Example: bounds.y 100 moves y to 108, so the top tip lands at 103, inside the area.
			y = topEdge( bounds, height);
			clippedAtTop = true;
		}
		
		boolean clippedAtBottom = false;
		
		// Runs after the top clamp, so in an area too short for both, the bottom position wins and
		// both tick sets are drawn.
		if( y + width > bounds.y + bounds.height)
		{
			// Example: bounds.y 100 and height 200 move y to 291, so the bottom tip lands at 296.
			y = bottomEdge( bounds, width);
			clippedAtBottom = true;
		}
		
		// The diamond reaches 5 pixels left, right, up and down from (x, y).
		int leftX = x - gap;
		int rightX = x + gap;
		int topTipY = y - height;
		int bottomTipY = y + width;
		
		// Saves the caller's stroke and composite so they can be restored after drawing.
		Stroke stroke = g2.getStroke();
		
		g2.setStroke( solidStroke);
		
		Composite composite = g2.getComposite();
		
		g2.setComposite( this.composite);
		
		if( shape != null)
		{
			synchronized( shape) 
			{
				shape.reset();
				shape.moveTo( leftX, y);
				shape.lineTo( x, topTipY);
				shape.lineTo( rightX, y);
				shape.lineTo( x, bottomTipY);
				shape.lineTo( leftX, y);
				shape.closePath();
				
				// The extension runs from the diamond's right point to xR only when xR is right of
				// x; the 5-pixel arrowhead at xR is left off when endOfData is set.
				if( xR > x) 
				{
					shape.moveTo( rightX, y);
					shape.lineTo( xR, y);
					
					if( !endOfData) 
					{
						shape.moveTo( xR - 5, y - 5);
						shape.lineTo( xR, y);
						shape.lineTo( xR - 5, y + 5);
						shape.closePath();
					}
				}
				
				// Drawing and then filling the same path gives both the outline and the filled
				// diamond and arrowhead in one color.
				g2.draw( shape);
				g2.fill( shape);
			}
		}
		
		// Tick marks are drawn outside shape, so they do not count towards the hover bounds.
		if( clippedAtTop)
			drawTopTicks( g2, mode, x, bounds.y, height, width);
		
		if( clippedAtBottom)
			drawBottomTicks( g2, mode, x, bounds.y + bounds.height - 1, height, width);
		
		g2.setComposite( composite);
		g2.setStroke( stroke);
	}

	/**
	 * Draws nothing until updateHover has created a tooltip; it first tries above the path's
	 * top-left corner within the clip.
	 */
	public void paintTooltip( Graphics graphics, Font font)
	{
		GeneralPath shape = this.shape;
		
		if( tooltip == null || shape == null)
			return;
		
		tooltip.setFont( font);
		
		Rectangle clipBounds = graphics.getClipBounds();
		Rectangle bounds, tooltipBounds = tooltip.getBounds();

		if( shape != null) 
		{
			synchronized( shape)
			{
				bounds = shape.getBounds();
			}
			
			tooltip.positionWithin( bounds.x, bounds.y - tooltipBounds.height, clipBounds);
			tooltipBounds = tooltip.getBounds();
			
			// move the tooltip aside if it covers the marker
			if( tooltipBounds.contains( bounds.x, bounds.y)) 
			{
				if( bounds.x - tooltipBounds.width >= clipBounds.x)
					tooltip.positionWithin( bounds.x - tooltipBounds.width, bounds.y - tooltipBounds.height, clipBounds);
				else
					tooltip.positionWithin( bounds.x + bounds.width, bounds.y - tooltipBounds.height, clipBounds);
			}
		}
		
		tooltip.paintContents( graphics);
	}

	private int bottomEdge( Rectangle bounds, int height)
	{
		return bounds.y + bounds.height - height - 4;
	}

	private int topEdge( Rectangle bounds, int height)
	{
		return bounds.y + height + 3;
	}

	/**
	 * Draws a two-row bar from x-7 to x+7 (for the sizes drawMarker passes) with two-pixel ends
	 * hanging down; drawBottomTicks mirrors it upwards.
	 */
	private void drawTopTicks( Graphics graphics, InteractionMode mode, int x, int y, int width, int height)
	{
		if( mode == InteractionMode.SELECTION)
			graphics.setColor( ChartColors.FOREGROUND);
		else
			graphics.setColor( textColor);
		
		graphics.drawLine( x - width - 2, y, x + height + 2, y);
		graphics.drawLine( x - width - 2, y + 1, x + height + 2, y + 1);
		graphics.drawLine( x - width - 2, y, x - width - 2, y + 2);
		graphics.drawLine( x - width - 1, y, x - width - 1, y + 2);
		graphics.drawLine( x + height + 1, y, x + height + 1, y + 2);
		graphics.drawLine( x + height + 2, y, x + height + 2, y + 2);
	}

	private void drawBottomTicks( Graphics graphics, InteractionMode mode, int x, int y, int width, int height)
	{
		if( mode == InteractionMode.SELECTION)
			graphics.setColor( ChartColors.FOREGROUND);
		else
			graphics.setColor( textColor);
		
		graphics.drawLine( x - width - 2, y, x + height + 2, y);
		graphics.drawLine( x - width - 2, y - 1, x + height + 2, y - 1);
		graphics.drawLine( x - width - 2, y, x - width - 2, y - 2);
		graphics.drawLine( x - width - 1, y, x - width - 1, y - 2);
		graphics.drawLine( x + height + 1, y, x + height + 1, y - 2);
		graphics.drawLine( x + height + 2, y, x + height + 2, y - 2);
	}
	
	public boolean isPointOver( int aPointx, int aPointy) 
	{
		ChartSettings2 context = this.context;
		
		if( context == null)
			return false;
		
		return false;
	}
	
	/**
	 * Returns true when a repaint is needed: on entering with at least one working order (tooltip
	 * created) and on leaving (tooltip released). Entering with no working order marks the line as
	 * hovered but returns false and creates no tooltip.
	 */
	public boolean updateHover( int aPointx, int aPointy) 
	{
		boolean result = false;
		ChartSettings2 context = this.context;
		
		if( context == null)
			return false;
		
		if( getBounds().contains( aPointx, aPointy)) 
		{
			if( !hovered) 
			{
				hovered = true;
				
				int working = 0;
				
				for( int i = 0; i < orders.size(); i++)
				{
					if( OrderStatusHelper.isWorking( (CVSOrder) orders.get( i)))
					{
						working = 1;
						break;
					}
				}
				
				if( working != 0)
				{
					AccountDescription account;
					String groupCode = null;
					
					// The group code is passed only when the current account state is an
					// AccountGroup2; otherwise it stays null.
					account = OrderEntryController.getInstance().getCurrentAccountState();
					
					if( account instanceof AccountGroup2) 
						groupCode = account.getId();
					
					this.tooltip = new OrderTooltip( orders.getView(), groupCode, context.getTooltipSettings());
					result = true;
				}
			}
		}
		else if( hovered) 
		{
			hovered = false;
			
			if( tooltip != null) 
			{
				tooltip.release();
				tooltip = null;
			}
			result = true;
		}
		return result;
	}
	
	private void clearBounds()
	{
		bounds = null;
	}
	
	/**
	 * Computed lazily from the path and reused until the next paint clears it.
	 */
	private Rectangle getBounds() 
	{
		GeneralPath shape = this.shape;
		
		if( bounds == null && shape != null)
		{
			synchronized( shape) 
			{
				bounds = shape.getBounds();
			}
		}
		
		return bounds;
	}

	/**
	 * Released lines match nothing. Aggregated lines accept working non-limit orders or orders
	 * with a NaN price, without any price comparison. Otherwise the order is rejected when its
	 * status differs from the first order's (filled or partially filled, or working), and is then
	 * compared by value with getAveragePrice.
	 */
	public boolean matches( CVSOrder order, double value)
	{
		if( isReleased2())
			return false;
		
		OrderEntryDataSource priceSource = this.priceSource;
		
		if( isAggregated())
		{
			boolean working = OrderStatusHelper.isWorking( order);
			boolean notLimit = !OrderEntryUtilities.isLimitType( order.getExchange());
			return working && notLimit || Double.isNaN( order.getPrice());
		}
		
		if( hasStopOrder() && !OrderStatusHelper.isFilledOrPartiallyFilled( order))
			return false;
		
		if( hasLimitOrder() && !OrderStatusHelper.isWorking( order))
			return false;
		
		double myValue = Double.NaN;
		
		// Limit-type orders and orders not filled or partially filled are compared by their price.
		// Others use the getQuantity of the first entry that priceSource returns for them, and
		// with no priceSource they never match.
		if( OrderEntryUtilities.isLimitType( order.getExchange()) || !OrderStatusHelper.isFilledOrPartiallyFilled( order))
			myValue = order.getPrice();
		else if( priceSource != null)
		{
			myValue = Double.NaN;
			
			ObjectListView p = priceSource.getPositionsFor( order);
			
			if( p != null)
			{
				OrderEntry entry = (OrderEntry) p.first();
				
				if( entry != null)
					myValue = entry.getQuantity();
			}
		}
		else
			return false;
		
		Contract contract = order.getContract();
		
		if( contract == null)
			return Double.compare( myValue, getAveragePrice()) == 0;
		else
			return contract.compareValues( myValue, getAveragePrice()) == 0;
	}
	
	/**
	 * True when the first order is filled or partially filled; an empty list gives false.
	 */
	public boolean hasStopOrder()
	{
		CVSOrder order = (CVSOrder) orders.first();
		
		if( order == null)
			return false;
		
		return OrderStatusHelper.isFilledOrPartiallyFilled( order);
	}
	
	/**
	 * True when the first order is working; an empty list gives false.
	 */
	public boolean hasLimitOrder()
	{
		CVSOrder order = (CVSOrder) orders.first();
		
		if( order == null)
			return false;
		
		return OrderStatusHelper.isWorking( order);
	}

	/**
	 * True when the first order is working and not of a limit type; getAveragePrice and matches
	 * then take their aggregated paths.
	 */
	private boolean isAggregated()
	{
		CVSOrder order = (CVSOrder) orders.first();
		
		if( order == null)
			return false;
		
		boolean working = OrderStatusHelper.isWorking( order);
		boolean notLimit = !OrderEntryUtilities.isLimitType( order.getExchange());
		return working && notLimit;
	}
	
	/**
	 * Each order yields one value: its price for limit types, calculateProfitLoss when working, or
	 * the first position entry's getQuantity when filled or partially filled. Orders yielding
	 * nothing are skipped. The mean of the values is rounded; when no order yields a value, the
	 * first order's calculateProfitLoss is used instead.
	 */
	private void recalcAverage()
	{
		if( isReleased2())
			return;
		
		OrderEntryDataSource priceSource = this.priceSource;
		averagePrice = Double.NaN;
		
		double sum = 0, value;
		int count = 0;
		CVSOrder order;
		boolean notLimit;
		
		OrderEntryAPI api = OrderEntryAPI.getInstance();
				
		for( int i = 0; i < orders.size(); i++)
		{
			order = (CVSOrder) orders.get( i);
				
			if( order == null)
				continue;
			
			notLimit = !OrderEntryUtilities.isLimitType( order.getExchange());
			value = Double.NaN;
			
			if( notLimit)
			{
				if( OrderStatusHelper.isWorking( order))
					value = api.calculateProfitLoss( order, true);
				else if( OrderStatusHelper.isFilledOrPartiallyFilled( order) && priceSource != null)
				{
					value = Double.NaN;
					ObjectListView p = priceSource.getPositionsFor( order);
					
					if( p != null)
					{
						OrderEntry entry = (OrderEntry) p.first();
						
						if( entry != null)
							value = entry.getQuantity();
					}
				}
			}
			else
				value = order.getPrice();
				
			if( !Double.isNaN( value))
			{
				sum += value;
				count++;
			}
		}
		
		if( count > 0)
			averagePrice = sum / count;
		else
		{
			averagePrice = Double.NaN;
			order = (CVSOrder) orders.first();
			
			if( order != null)
				averagePrice = api.calculateProfitLoss( order, true);
		}
		
		// Example: limit prices 10.0 and 10.5 average to 10.25; with a unit of 0.5,
		// Math.round(20.5) is 21, giving 10.5.
		averagePrice = roundToTick( averagePrice);
	}
	
	// rounds to the contract's price unit; returns the value unchanged when no unit is known
	private double roundToTick( double value)
	{
		try
		{
			// A missing price source or contract throws here and is caught below, leaving the
			// value unrounded.
			char symbol = priceSource.getContract().getPriceSymbol();
			
			if( Double.isNaN( value) || symbol == ' ')
				return value;
			
			double unit = PriceCodec.getUnit( symbol);
			
			if( Double.isNaN( unit) || Double.compare( unit, 0.0) <= 0)
				return value;
			
			return Math.round( value / unit) * unit;
		}
		catch( Throwable ignore) 
		{
			return value;
		}
	}
	
	/**
	 * Aggregated lines recompute from the first order on every call, unrounded; all others return
	 * the cached rounded average.
	 */
	public double getAveragePrice()
	{
		if( isAggregated())
		{
			CVSOrder order = (CVSOrder) orders.first();
			
			if( order != null)
				return OrderEntryAPI.getInstance().calculateProfitLoss( order, true);
		}
		
		return averagePrice;
	}
	
	public int getQuantity()
	{
		return quantity;
	}

	public double getLowerBound()
	{
		// One tick of the first order's contract on either side of the average; with no orders or
		// no contract the tick is 0 and both bounds equal the average.
		return (getAveragePrice() - getTickSize());
	}
	
	public double getUpperBound()
	{
		return (getAveragePrice() + getTickSize());
	}
	
	private double getTickSize()
	{
		if( orders.size() == 0)
			return 0.0;
		
		CVSOrder order = (CVSOrder) orders.first();
		Contract contract = null;
		
		try
		{
			// An exception from getContract is treated the same as having no contract.
			contract = order.getContract();
		}
		catch( Throwable ignore)
		{
		}
		
		if( contract == null)
			return 0.0;
		
		return contract.getTickSize();
	}

	/**
	 * value is a percentage: 75 gives alpha 0.75; values outside 0 to 100 make
	 * AlphaComposite.getInstance throw IllegalArgumentException.
	 */
	public void setAlpha( int value) 
	{
		float blend = (float) value / (float) 100;
		
		if( composite == null || Float.compare( composite.getAlpha(), blend) != 0)
			this.composite = AlphaComposite.getInstance( AlphaComposite.SRC_OVER, blend);
	}
}
