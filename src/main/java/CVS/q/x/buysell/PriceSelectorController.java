/*
 * Shows a popup price selector next to a table cell, places an order when the user picks one, and
 * hides the popup when the pointer is no longer over either the cell component or the popup. The
 * show methods build a PriceSelectorState and position the shared PriceSelectorPanel2 from it.
 * SelectorListener and MousePressListener report pointer activity back through flag setters. Each
 * cleared flag queues a HideTask that runs hideIfIdle later, so the popup stays open while the
 * pointer moves from one to the other. An order is sent through the OrderPlacer, and the popup is
 * closed afterwards.
 */
package CVS.q.x.buysell;

import CVS.ComponentsV2.renderers.BaseCellRenderer;
import CVS.ComponentsV2.renderers.DualCellRenderer;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.priceselector.Alignment;
import CVS.priceselector.PriceSelection;
import CVS.priceselector.PriceSelectorMode;
import CVS.priceselector.PriceSelectorPanel2;
import CVS.priceselector.SelectorStyle;
import CVS.quotes.monitor.QuoteField;
import CVS.quotes.monitor.QuoteModel;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

class PriceSelectorController extends LifecycleObject
{ 
	private Component component;
	private OrderPlacer priceSource;
	/**
	 * The popup currently shown, or null when none is shown; the show methods compare against it
	 * to avoid rebuilding the same popup.
	 */
	private PriceSelectorState selectorState;
	private PriceSelectorPanel2 selector;
	private MousePressListener mousePressListener;
	/**
	 * Set while the pointer is over the cell component (per MousePressListener); together with
	 * hovered it decides whether hideIfIdle closes the popup.
	 */
	private boolean mouseDown;
	/**
	 * Set while the pointer is over the popup itself.
	 */
	private boolean hovered;
	private SelectorListener selectorListener;
	private HideTask hideTask;
	
	public PriceSelectorController(Component component, OrderPlacer priceSource)
	{ 
	    this.component = component;
		this.priceSource = priceSource;
		hovered = false;
		mouseDown = false;
		
		this.mousePressListener = new MousePressListener(this);
		this.component.addMouseListener(this.mousePressListener);
		
		this.selector = new PriceSelectorPanel2();
		this.selectorListener = new SelectorListener(this);
		this.selector.addListener(this.selectorListener);
		
		// One task instance is reused for every deferred hide check.
		this.hideTask = new HideTask(this);
	}
	
	@Override
    public void release()
    {
        if(isReleased2())
            return;
        // The listener is detached before the panel is released, so the panel cannot call back
        // into a controller that is being torn down.
        this.selector.removeListener(this.selectorListener);
        this.selector.release();
        this.component.removeMouseListener(this.mousePressListener);
        this.mousePressListener = null;
        this.component = null;
        this.priceSource = null;
        super.release();
    }
	
	public boolean isVisible()
	{
		return this.selector.isSelectorShowing();
	}
	
	public void showBuyPriceSelector(BaseCellRenderer render, Rectangle cellBounds, QuoteField columnKey, QuoteModel quote)
	{ 
		try
		{ 
			Side side = Side.BUY;
			// Repeated calls for the same cell are common; the popup is left as is only when side,
			// cell rectangle (by equals), column field and quote (both by identity) all match,
			// otherwise the old popup is hidden first.
			PriceSelectorState state = this.selectorState;
			if(state != null)
			{ 
				if((state.priceOptions.getSide() == side)
					&& state.anchor.equals(cellBounds)
					&& (state.instrument == columnKey)
					&& (state.priceOptions.getQuote() == quote))
				{
					return;
				}
				else
					this.hideSelector(state);
			}
				
			// Starting price and quantity come from the order placer for this column and quote.
			double basePrice = this.priceSource.getPrice(columnKey, quote);
			long baseQuantity = this.priceSource.getQuantity(columnKey, quote);

			state = new PriceSelectorState(this);
			// A right alignment is used for the buy popup, which opens to the right of the cell.
			state.label = new SelectorStyle(render.getCellFont(), Color.WHITE, Color.BLACK, Alignment.RIGHT);
			state.priceOptions = new PriceSelection(PriceSelectorMode.PRICES_AND_BUY, quote, basePrice, baseQuantity, false);
			state.anchor = cellBounds;
			state.bounds = render.computeBounds(cellBounds);
			state.instrument = columnKey;
			this.selectorState = state;
			this.showSelector(state);
		}
		catch(Throwable t)
		{ 
			ErrorReporter.report(t, getClass(), "QM - show price selector for B");
		}
	}

	public void showSellPriceSelector(BaseCellRenderer render, Rectangle cellBounds, QuoteField columnKey, QuoteModel quote)
	{ 
		try
		{ 
			Side side = Side.SELL;
			
			PriceSelectorState state = this.selectorState;
			if(state != null)
			{ 
				if((state.priceOptions.getSide() == side)
					&& state.anchor.equals(cellBounds)
					&& (state.instrument == columnKey)
					&& (state.priceOptions.getQuote() == quote))
				{
					return;
				}
				else
					this.hideSelector(state);
			}

			double basePrice = this.priceSource.getPrice(columnKey, quote);
			long baseQuantity = this.priceSource.getQuantity(columnKey, quote);

			state = new PriceSelectorState(this);
			// A left alignment is used for the sell popup, which opens to the left of the cell.
			state.label = new SelectorStyle(render.getCellFont(), Color.WHITE, Color.BLACK, Alignment.LEFT);
			state.priceOptions = new PriceSelection(PriceSelectorMode.PRICES_AND_SELL, quote, basePrice, baseQuantity, false);
			state.anchor = cellBounds;
			state.bounds = render.computeBounds(cellBounds);
			state.instrument = columnKey;
			this.selectorState = state;
			this.showSelector(state);
		}
		catch(Throwable t)
		{ 
			ErrorReporter.report(t, getClass(), "QM - show price selector for S");
		}
	}
	
	public void showBuySellPriceSelector(DualCellRenderer render, Side side, Rectangle cellBounds, QuoteField columnKey, QuoteModel quote)
	{
		try
		{
			PriceSelectorState state = this.selectorState;
			if(state != null)
			{
				if((state.priceOptions.getSide() == side)
					&& state.anchor.equals(cellBounds)
					&& (state.instrument == columnKey)
					&& (state.priceOptions.getQuote() == quote))
				{
					return;
				}
				else
					this.hideSelector(state);
			}
			
			double basePrice = this.priceSource.getPrice(columnKey, quote);
			long baseQuantity = this.priceSource.getQuantity(columnKey, quote);
			
			// For a side other than BUY or SELL, the alignment stays null and the mode stays
			// PRICES_AND_BUY_AND_SELL.
			Alignment alignment = null;
			{
				if (side == Side.BUY)
				{
					alignment = Alignment.RIGHT;
				}
				else if (side == Side.SELL)
				{
					alignment = Alignment.LEFT;
				}
			}

			PriceSelectorMode selectorMode = PriceSelectorMode.PRICES_AND_BUY_AND_SELL;
			{
				if (side == Side.BUY)
				{
					selectorMode = PriceSelectorMode.PRICES_AND_BUY;
				}
				else if (side == Side.SELL)
				{
					selectorMode = PriceSelectorMode.PRICES_AND_SELL;
				}
			}
			
			state = new PriceSelectorState(this);
			state.label = new SelectorStyle(render.getCellFont(), Color.WHITE, Color.BLACK, alignment);
			state.priceOptions = new PriceSelection(selectorMode, quote, basePrice, baseQuantity, false);
			state.anchor = cellBounds;
			// A dual cell holds two areas: BUY anchors to the primary one, and every other side
			// anchors to the secondary one.
			state.bounds = (side == Side.BUY) ? render.computePrimaryBounds(cellBounds) : render.computeSecondaryBounds(cellBounds);
			state.instrument = columnKey;
			this.selectorState = state;
	        this.showSelector(state);
		}
		catch(Throwable t){	ErrorReporter.report(t, getClass(), "QM - show price selector for BS");	}
	}
	
	public void hidePriceSelector()
	{
	    PriceSelectorState state = this.selectorState;
	    if(state != null)
	    {
	        this.hideSelector(state);
	        this.selectorState = null;
	    }
	}
	
	private void showSelector(PriceSelectorState state)
	{ 
		try
		{ 
		    // The panel is filled before it is positioned, because its width, height and price row
		    // bounds are only known once it holds the selection.
		    this.selector.show(state.label, state.priceOptions);
		    
			Point p = this.component.getLocationOnScreen();
			
			// Screen position = component origin + cell offset + sub-area offset, e.g. (100,200) +
			// (50,20) + (5,0) gives (155,220); for a buy popup with a sub-area width of 30, x
			// becomes 185.
			int positionx = p.x + state.anchor.x + state.bounds.x;
			int positiony = p.y + state.anchor.y + state.bounds.y;
			// buy opens to the right of the cell, sell to the left
			positionx = ((state.priceOptions.getSide() == Side.BUY)
							? (positionx + state.bounds.width)
							: positionx - this.selector.getSelectorWidth()
							);
			// The popup is shifted up so the row of the current price lines up with the cell: a
			// price row at y=40 moves y from 220 to 180; with no row or a zero-height row, the
			// popup is centred on the cell instead.
			Rectangle currPriceBounds = this.selector.getPriceBounds(state.priceOptions.getPrice());
			
			if(currPriceBounds != null)
			{
				if(currPriceBounds.height == 0)
				    positiony -= (this.selector.getSelectorHeight() / 2);
				else
				    positiony -= currPriceBounds.y;
			}
			else
			    positiony -= this.selector.getSelectorHeight() / 2;

			this.selector.showRelativeTo(this.component, positionx, positiony);
		}
		catch(Throwable t)
		{ 
			 ErrorReporter.report(t, getClass(), "QM - show price selector");
		}
	}

	/**
	 * The state argument is not consulted; the single shared panel is hidden whatever popup it
	 * holds.
	 */
	private void hideSelector(PriceSelectorState state)
	{ 
		try
		{ 
			this.selector.hideSelector();
		}
		catch(Throwable t)
		{ 
			ErrorReporter.report(t, getClass(), "QM - hide price selector");
		}
	}

	/**
	 * Runs later through HideTask, after pending events have had a chance to set a flag again,
	 * such as the pointer leaving the cell and entering the popup.
	 */
	final void hideIfIdle()
	{
        if(!this.mouseDown && !this.hovered)
            this.hidePriceSelector();
	}

	final void onHoverStart()
	{this.hovered = true;}
	
    final void onHoverEnd()
    {
        this.hovered = false;
        // The hide is deferred instead of done at once, so that a hover start that arrives next
        // can keep the popup open.
        SwingUtils.invokeLater(this.hideTask);
    }

    final void onMousePress()
    {this.mouseDown = true;}

    final void onMouseRelease()
    {
        this.mouseDown = false;
        SwingUtils.invokeLater(this.hideTask);
    }
    
    /**
     * Needs a current selectorState for the column field; if it is null, the resulting exception
     * is reported like any other failure.
     */
    final void placeOrder(PriceSelection selection, Side side, double price)
    {
        try
        {
            final CVS.quotes.QuoteModel quote = selection.getQuote();
            // Without a quote there is no contract to trade, so nothing is sent, but the popup is
            // still closed below.
            if(quote != null)
            {
                final QuoteField instrument = this.selectorState.instrument;
                final Contract contract = quote.getUnderlying();
                final long quantity = selection.getQuantity();
                this.priceSource.sendOrder(side, quantity, contract, price, instrument);
            }
        }
        catch(final Throwable t)
        {ErrorReporter.report(t, getClass(), "QM - place order from price selector");}
        // Placed outside the try block so the popup closes after every attempt, whether it
        // succeeded, failed or was skipped.
        this.hidePriceSelector();
    }
    
}
