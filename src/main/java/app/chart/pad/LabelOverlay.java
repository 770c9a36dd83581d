package app.chart.pad;

import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import CVS.order.tooltip.OrderTooltip;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A popup responsible for rendering the text contents of a single order.
 **/
class LabelOverlay extends PopupPositioner {
	/**
	 * The underlying rendering engine handling order display.
	 */
	private OrderTooltip renderer;

	/**
	 * Constructs a new popup displaying a single order.
	 */
	public LabelOverlay(CVSOrder order_, OapSettings settings_){
		// the tooltip is built from a list, so the single order
		// is wrapped in a temporary one
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ObjectList list = new ObjectList(1);
		list.add(order_);
		
		this.renderer = new OrderTooltip(list, settings_.getContext());
		
		list.release();
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void release(){
		// Release is idempotent. The renderer this popup built is released before the base class.
		if (isReleased2()){
			return;
		}
		this.renderer.release();
		super.release();
	}
	
	/**
	 * Returns popup bounds.
	 */
	@Override
	public Rectangle getBounds(){
		// Bounds come from the renderer, so they follow its last positionWithin call.
		return renderer.getBounds();
	}
	
	/**
	 * Repositions the popup near the specified point
	 */
	@Override
	public void moveTo(int x, int y){
		// The renderer places the popup near the point while keeping it inside the clip bounds.
		renderer.positionWithin(x, y, getClipBounds());
	}

	/**
	 * Displays the popup contents
	 */
	@Override
	public void paint(Graphics graphics){
		// The base paints first, so the order text lands on top.
		super.paint(graphics);
		renderer.paintContents(graphics);
	}
}
