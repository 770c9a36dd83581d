package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.util.ColorUtil;
import app.chart.popup.ChartColors;
import app.order.text.OrderStatusHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Visual representation of an order marker on the order pad graph
 *
 */
class OrderMarkerView extends LifecycleObject {
	/**
	 * Order being displayed.
	 */
	private CVSOrder order;
	
	/**
	 * Marker bounds, in pixels.
	 */
	private Rectangle bounds;
	
	
	/**
	 * Marker outline and fill.
	 */
	private GeneralPath fillPath;
	
	private GeneralPath leftEdge;
	
	private GeneralPath rightEdge;
	
	/**
	 * Rebuild marker shape needed.
	 */
    private boolean dirty;
    
	/**
	 * Marker colors.
	 */
    private Color baseColor;
	
    private Color highlightColor;
	
    private Color shadowColor;
	
	
	/**
	 * Creates a new order marker object
	 */
	public OrderMarkerView(CVSOrder order){
		// Field order matters: the constructor calls getDefaultWidth and getDefaultHeight before
		// it returns.
		this.order = order;
		
		// Bounds start at the origin with the default 12 by 12 size. setLocation or translate
		// moves them later.
		bounds = new Rectangle(getDefaultWidth(), getDefaultHeight());
		

        fillPath = new GeneralPath();
        leftEdge = new GeneralPath();; rightEdge = new GeneralPath();
		
		// This makes the first paint build the paths.
		this.dirty = true;
		
		// These colors apply until updateColors sets them from the style settings.
		baseColor = Color.BLUE;
		highlightColor = ColorUtil.lighten(baseColor);
		shadowColor = ColorUtil.darken(baseColor);
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void release(){
		// Release is idempotent: a second call returns at once. Once order is cleared,
		// updateColors can no longer run.
		if (isReleased2()){
			return;
		}
		
		leftEdge.reset();
		rightEdge.reset();
		fillPath.reset();
		
		this.order = null;
		super.release();
	}
	
	public CVSOrder getOrder() {
		return order;
	}
	
	/**
	 * Returns the horizontal position of the order
	 * @return int
	 */
	public int getX(){
		return bounds.x;
	}
	
	/**
	 * Returns the width of order
	 * @return int
	 */
	public int getWidth(){
		return this.bounds.width;
	}

	/**
	 * Returns the height of order
	 * @return int
	 */
	public int getHeight(){
		return this.bounds.height;
	}

	/**
	 * Returns the preferred width of order
	 * @return int
	 */
	public int getDefaultWidth(){
		return 12;
	}

	/**
	 * Returns the preferred height of order
	 * @return int
	 */
	public int getDefaultHeight(){
		return 12;
	}

	/**
	 * Repositions the marker at desired location
	 */
	public void setLocation(int x, int y){
		bounds.setLocation(x, y);
		dirty = true;
	}

	/**
	 * Moves the marker by desired displacement
	 */
	public void translate(int deltaX, int deltaY){
		bounds.translate(deltaX, deltaY);
		dirty = true;
	}

	/**
	 * Builds a diamond inside the box: mid-left, top-centre, mid-right, bottom-centre. The halves
	 * use a shift, so odd sizes round down. For example, width 12 at x 100 gives x points 100, 106
	 * and 112. The edge paths are rebuilt from the same box so all three stay aligned.
	 */
	private void buildShape(GeneralPath path, int nX, int nY, int width, int height) {
		
		path.reset();
		path.moveTo(nX, nY + (height >> 1));
		path.lineTo(nX + (width >> 1), nY);
		path.lineTo(nX + width, nY + (height >> 1));
		path.lineTo(nX + (width >> 1), nY + height);
		path.closePath();
		
		
		// The left edge is only the upper-left side. It takes the highlight color.
		leftEdge.reset();
		leftEdge.moveTo(nX, nY + (height >> 1));
		leftEdge.lineTo(nX + (width >> 1), nY);

		// The right edge is the other three sides, left open. It takes the shadow color, so
		// together the two edges cover the whole outline.
		rightEdge.reset();
		rightEdge.moveTo(nX + (width >> 1), nY);
		rightEdge.lineTo(nX + width, nY + (height >> 1));
		rightEdge.lineTo(nX + (width >> 1), nY + height);
		rightEdge.lineTo(nX, nY + (height >> 1));
	}
	
	
	/**
	 * Paints the order image on graphics context
	 */
	public void paint(Graphics graphics, InteractionMode paintMode) {
		// Paths are rebuilt lazily, once per move, because setLocation and translate only mark the
		// marker dirty.
		if (dirty){
			buildShape( fillPath,  bounds.x, bounds.y, bounds.width, bounds.height);
			dirty = false;
		}

		Graphics2D g2 = (Graphics2D) graphics;
		// Selection mode fills and outlines in one flat color and skips status tinting.
		if (paintMode == InteractionMode.SELECTION){
			g2.setPaint(ChartColors.FOREGROUND);
			g2.fill(fillPath);
			g2.draw(rightEdge);
			g2.draw(leftEdge);			
			return;
		}
		
		Color fillColor = baseColor;

		// A pending order is blended a quarter toward gray.
		if (OrderStatusHelper.isPending(order)){
			fillColor = ColorUtil.blend(baseColor, Color.gray, .25);
		}

		g2.setPaint(fillColor);
		g2.fill(fillPath);
		
		// set shadow and highlight colors
		g2.setPaint(shadowColor);
		g2.draw(rightEdge);
		
		g2.setPaint(highlightColor);
		g2.draw(leftEdge);
	}
	
	/**
	 * Any side other than BUY takes the sell color. The base color is that color darkened, and the
	 * edge colors derive from the base.
	 */
	public void updateColors(OapSettings styleSettings) {
		Color color = order.getBuySell() == Side.BUY ? styleSettings.getBuyColor() : styleSettings.getSellColor();

		baseColor = ColorUtil.darken(color);
		highlightColor = lightenColor(baseColor);
		shadowColor = darkenColor(baseColor);
	}
	
	public Color getColor(){
		return baseColor;
	}

	/**
	 * Changes color brightness
	 * @param color
	 * @return Color
	 */
	private Color lightenColor(Color color){
		  // Near full brightness (above 0.9) the color cannot get much brighter, so saturation
		  // drops by 0.4 instead. Otherwise brightness rises by 0.1, e.g. 0.5 to 0.6.
		  float[] hsbvals = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		  if (hsbvals[2] > 0.9f) {
			  hsbvals[1] -= .40f; // reduce saturation
		  } else {
			  hsbvals[2] += 0.1f; // increase brightness
		  }
		  return Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]);
	}
	
	/**
	 * Changes color brightness
	 * @param color
	 * @return Color
	 */
	private Color darkenColor(Color color){
		  // Near black (below 0.1) saturation rises by 0.4 instead. Otherwise brightness falls by
		  // 0.1, e.g. 0.5 to 0.4.
		  float[] hsbvals = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		  if (hsbvals[2] < 0.1f) {
			  hsbvals[1] += .40f; // increase saturation
		  } else {
			  hsbvals[2] -= 0.1f; // reduce brightness
		  }
		  return Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]);
	}
	
}
