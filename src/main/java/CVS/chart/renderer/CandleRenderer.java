/*
 * Paints each plotted item of a data source as a candlestick and answers hit tests against the
 * same geometry. draw reads the renderer's attributes and maps values to pixels using the
 * GraphicsState bounds and value range. It picks each candle's colour by comparing open with
 * close, or the previous close with close, and passes the pixel coordinates to one of four candle
 * painters. applyAttributes defines the attributes and defaults that draw, getLayer and isEnabled
 * read by name; attach keeps the Wicks Color editor disabled while Enable Wicks Color is false. An
 * attached AxisScaleManager, while active, overrides the value getLayer returns.
 */
package CVS.chart.renderer;

import CVS.ProductConfig;
import CVS.chart.GraphicsState;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.PaintFlags;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import app.chart.axis.AxisListener;
import app.chart.axis.AxisScaleManager;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CandleRenderer extends PlotItem implements AxisListener {
	/**
	 * Set and cleared by the AxisListener attach and detach methods; while it is active, getLayer
	 * returns its size.
	 */
	private AxisScaleManager selection;

	public CandleRenderer(String name, DataSetProvider dataSource) {
		super(name, dataSource);
	}

	@Override
	public void draw(Graphics g, InteractionMode paintMode,
			GraphicsState state, PaintFlags flags) {
		try {

			// Offset X serves as the candle width and offset Y as the gap; each slot advances by
			// their sum.
			Rectangle box = state.getBounds();
			int cw = state.getOffsetX();
			int gap = state.getOffsetY();
			
			double min = state.getValueLow();
			double max = state.getValueHigh();
			Color frameColor = state.getColor();

			
			int boundsX = 0;
			int boundsY = 0;
			int boundsHeight = 0;
			
			boundsX = box.x;
			boundsY = box.y;
			// Holds the bottom pixel row, box.y + box.height, from which values are measured
			// upward.
			boundsHeight = box.y + box.height;
			
			// Pixels per value unit. Example: box.y 10, height 200 and a range of 100 to 200 give
			// scale 2, so a value of 150 lands at row 210 - 50 * 2 = 110.
			double scale = (boundsHeight - boundsY) / (max - min);
			
			// custom colors
			PropertyContainer properties = getAttributes();
			Property highCandleColor = properties.getProperty("High Candle Color");
			Property lowCandleColor = properties.getProperty("Low Candle Color");
			Property wicksColor = properties.getProperty("Wicks Color");
			
			Color upColor = (Color)highCandleColor.getValue();
	        Color downColor = (Color)lowCandleColor.getValue();
	        Color wickColor = (Color)wicksColor.getValue();
	        // Selection painting draws every part in the one foreground colour.
	        if (paintMode == InteractionMode.SELECTION) {
	        	upColor = ChartColors.FOREGROUND;
	        	downColor = ChartColors.FOREGROUND;
	        	wickColor = ChartColors.FOREGROUND;
	        }

			// get attributes
	        Boolean wicks = (Boolean)properties.getProperty("Enable Wicks Color").getValue();
	        Property modeProp = properties.getProperty("Candle Size Mode");
			Property sizeProp = properties.getProperty("Candle Size");
			// In Static mode Candle Size chooses large or small; Scalable sets scalable. Any other
			// mode leaves both false and ends in the small painter.
			String mode = modeProp.getValue().toString();
			boolean large = false;
			boolean scalable = false;
			if ("Static".equals(mode)) {
				String size = sizeProp.getValue().toString();
				if ("Large".equals(size))
					large = true;
			}
			else if ("Scalable".equals(mode)) {
				scalable = true;
			}
	        
	        
			// Only "Previous" selects previous-close mode; null or any other value means "Open".
			// refProp always holds one of these two literals, and the identity comparisons below
			// rely on that.
			String ref = (String)properties.getProperty("Reference").getValue();
			String refProp;
			if (ref != null && ref.equals("Previous"))
				refProp = "Previous";
			else 
				refProp = "Open";
			

			
			
			// A colour equal to the frame colour is darkened so it stays distinct. Body colours
			// are adjusted only when the reference is Previous, wicks are off, or the size is not
			// large; the wick colour is checked in every case.
			if (frameColor != null && paintMode != InteractionMode.SELECTION) {
				if (refProp == "Previous" || !wicks.booleanValue() || !large) {
					if (frameColor.equals(upColor)) {
						upColor = ColorUtil.darken(upColor);
					}
					if (frameColor.equals(downColor)) {
						downColor = ColorUtil.darken(downColor);
					}
				}
				if (frameColor.equals(wickColor)) {
					wickColor = ColorUtil.darken(wickColor);
				}
			}
	        

			DataSetProvider data = dataSource;
			
			if (data == null)
			    return;
			
			SeriesAccessor dataSet = data.getSeries();
			if (dataSet == null)
			    return;
			
			ObjectListView plot = dataSet.getPlotModel();
			
			double previous = Double.NaN;

			if (refProp == "Previous") {
				// Seeds previous with the close of the item just before the first plotted one.
				// Without such an item previous stays NaN, and the first candle gets the up
				// colour.
				Object prev = dataSet.getRawValue(plot.first(), -1);
				if (prev != null)
					previous = data.getCloseValue(prev);
			}

			int a = 0; int b = 0; int c = 0; int d = 0;
			
			for (int plotIndex = 0; plotIndex < plot.size(); ++plotIndex) {
				Object item = plot.get(plotIndex);
				double open = data.getOpenValue(item);
				double close = data.getCloseValue(item);
				// Items without a close still take up a slot, so later candles keep their x
				// positions. A missing open falls back to the close, which gives a flat body.
				if (Double.isNaN(close)) {
				    boundsX += (cw + gap);
				    continue;
				}
				if (Double.isNaN(open)) {
					open = close;
				}
				
				if (flags != null) 
				    flags.beginItem("b" + plotIndex);			    
				
				
				double high = data.getHighValue(item);
				double low = data.getLowValue(item);
				// The wick ends are the extremes of all four prices with NaNs skipped, so a
				// missing high or low still yields a wick end.
				double tall = MathUtil.maxIgnoringNaN(high, open, close, low);
				double short_ = MathUtil.minIgnoringNaN(low, open, close, high);

				int wickOffset;
	            // x is the candle centre, half a width into the slot; for example, cw 9 puts it 4
	            // pixels in.
	            wickOffset = cw >> 1;

				int x = boundsX + wickOffset;
				// Pixel rows: b is the open, c the close, a the top of the wick and d the bottom.
				// Because tall is at least short_, a is the smaller row.
				b = boundsHeight - (int)((open - min) * scale);
				c = boundsHeight - (int)((close - min) * scale);
				a = boundsHeight - (int)((tall - min) * scale);
				d = boundsHeight - (int)((short_ - min) * scale);

				// A colour supplied by the state wins. Otherwise Previous mode compares the
				// previous close with this close: a fall gets the down colour, and a rise, an
				// equal close or a missing previous gets the up colour. Open mode compares open
				// with close the same way.
				Color colorX = state.colorFor(item);
				if (colorX == null) {
	                if (refProp == "Previous") {
	                    if (!Double.isNaN(previous) && Double.compare(previous, close) > 0)
	                        colorX = downColor;
	                    else
	                        colorX = upColor;
	                }
	                else {
	    				if (Double.compare(open, close) > 0) 
	    					colorX = downColor;
	    				else
	    					colorX = upColor;
	                }
				}
	            
				// With wicks off, or in Previous mode, the outline and wicks take the body colour.
				if (!wicks || refProp == "Previous")
				    wickColor = colorX;
				
				boolean isEmpty = false;
				// In Previous mode a rising candle (open below close) is drawn hollow, with only
				// its outline and wicks.
				if (refProp == "Previous") {
					if (Double.compare(open,close) < 0)
						isEmpty = true;
				}
				
				// Console and servlet builds always use the filled simple candle; otherwise
				// scalable, large and small are tried in that order.
				if(ProductConfig.isConsoleOrServlet()){
				    drawSimpleCandle(g, x, b, c, a, d, colorX, cw);
				}else if(scalable){
					drawScalableCandle(g, x, b, c, a, d, colorX, wickColor, isEmpty, cw);	
				}else if (large)
					drawLargeCandle(g, x, b, c, a, d, colorX, wickColor, isEmpty);
				else 
				    drawSmallCandle(g, x, b, c, a, d, colorX, wickColor, isEmpty);
				
				boundsX += (cw + gap);
				
				if (flags != null) 
				    flags.endItem("b" + plotIndex);
				
				// This close becomes the reference for the next drawn candle. Items with a NaN
				// close skip this step, so they do not reset it.
				previous = close;
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"paint");
		}
	}
	
	/**
	 * Draws a candle whose body and wick widths scale with the candle width.
	 */
	private void drawScalableCandle(Graphics g, int x, int y1, int y2, int wickTop, int wickBottom, Color colorBar, Color colorOutline, boolean empty, int cw) {
		try {
			//if it reaches min size do 3-bar
			if (cw <= 3) {
				drawSmallCandle(g, x, y1, y2, wickTop, wickBottom, colorBar, colorOutline, empty);
			}
			else {
				
				// An odd width lets the body sit symmetrically around x; the change affects only
				// this local copy.
				if (cw%2 == 0)
					cw--;
				
				// Example: cw 16 becomes 15, giving size 5 and halfSize 2. The body then fills
				// columns x-2 to x+2, with the outline at x-3 and x+3.
				int size = cw / 3; //size of bars ***
				int halfSize = size/2; 
				int min = Math.min(y1, y2);
				int max = Math.max(y1, y2);
				// Midpoint of the wick, used only when high and low share a row.
				int center = (wickBottom + wickTop)/2;

				//check if high and low normalized are the same
				boolean different = true;
				// When high and low map to the same row, no wicks are drawn and the side lines get
				// no extra pixel. For example, halfSize 2 gives a body from center-1 to center+1.
				if (wickTop == wickBottom) {
					different = false;
					//flat bar: draw a small body around the center
					min = center - halfSize + halfSize / 2  ;
					max = center + halfSize - halfSize / 2 ;
				}
				
				if (!empty) {
					g.setColor(colorBar);
					//fill body
					for (int i = -halfSize; i <= halfSize; i++) 
						g.drawLine(x + i, min, x + i, max);
				}
				
				//draw outline
				g.setColor(colorOutline);
				// On a normal candle the side lines sit one pixel outside the filled columns; on
				// the flat bar they sit on its outermost columns.
				int L = x - halfSize - ((different)?1:0);
				int R = x + halfSize + ((different)?1:0);

				g.drawLine(L, min, L, max);
				g.drawLine(R, min, R, max);
				g.drawLine(x - halfSize, min, x + halfSize, min);
				g.drawLine(x - halfSize, max, x + halfSize, max);
				
				//wicks ***
				int sizeWick = size/10;
				// The wick half-width is size/10 raised to an odd number: size 5 gives 1 and size
				// 20 gives 3. The wick then spans 2*sizeWick+1 columns.
				if (sizeWick % 2 != 1)
					sizeWick++;
				//draw wicks only when high and low differ
				if (different) {
					// Size 6 or less with sizeWick 1 draws a single centre column. Size 7 instead
					// draws three columns, x-1 to x+1.
					if (sizeWick ==1 && size <= 6) {
						//only one line
						g.drawLine(x, wickTop, x, min);
						g.drawLine(x, max, x, wickBottom);
					}
					else {
						for (int i = -sizeWick; i <= sizeWick; i++) {
							g.drawLine(x+i, wickTop, x+i, min);
							g.drawLine(x+i, max, x+i, wickBottom);
						}	    						
					}
				}
			}
		}
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"paint scalable candle");
		}
	}
	
	
	/**
	 * Fixed six-column candle: body columns x-2 to x+1, side lines at x-3 and x+2 with top and
	 * bottom edges, and two-column wicks at x-1 and x. A hollow candle skips only the body fill.
	 */
	private void drawLargeCandle(Graphics g, int x, int y1, int y2, int a, int d, Color colorX, Color colorW, boolean empty) {
		try {
			int c, b;
		    if (!empty) {
					g.setColor(colorX);
					g.drawLine(x - 2, y1, x - 2, y2);
					g.drawLine(x - 1, y1, x - 1, y2);
					g.drawLine(x , y1, x , y2);
					g.drawLine(x + 1, y1, x + 1, y2);
			}
					// left-right
				g.setColor(colorW);
				g.drawLine(x - 3,y1, x - 3, y2 );
				g.drawLine(x + 2,y1, x + 2, y2 );
				g.drawLine(x - 3,y1, x + 2 , y1);
				g.drawLine(x - 3,y2, x + 2 , y2);
				
				// c becomes the upper body edge and b the lower, whatever the order of open and
				// close. The wicks then run from a down to the body and from the body down to d.
				if (y1 > y2) {
					c = y2;
					b = y1;
				}
				else {
					c = y1;
					b = y2;
				}
				
				g.drawLine (x, a, x , c);
				g.drawLine (x-1, a, x-1, c);
				g.drawLine (x, b, x , d);
				g.drawLine (x-1, b, x-1, d);
		}
	
		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"paint large candle");
		}
	}

	/**
	 * Three-column form of drawLargeCandle: body at x, side lines at x-1 and x+1, no top or bottom
	 * edge, and a one-column wick.
	 */
	private void drawSmallCandle(Graphics g, int x, int y1, int y2, int a, int d, Color colorX, Color colorW, boolean empty) {
		try {
			int c, b;

		    if (!empty) {
				g.setColor(colorX);
				g.drawLine(x , y1, x , y2);
			}
				// left-right
			g.setColor(colorW);
			g.drawLine(x - 1,y1, x - 1, y2 );
			g.drawLine(x + 1 , y1 , x + 1, y2 );
				
			if (y1 > y2) {
				c = y2;
				b = y1;
			}
			else {
				c = y1;
				b = y2;
			}
			
			g.drawLine (x, a, x , c);
			g.drawLine (x, b, x , d);
		}

		catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"paint small candle");
		}
	}
	
	/**
	 * Draws a wick line from high to low, then a filled body w wide starting at x - w/2. When open
	 * and close share a row the rectangle has zero height and fillRect paints nothing, leaving
	 * just the line.
	 */
	private void drawSimpleCandle(Graphics g, int x, int yO, int yC, int yMax, int yMin, Color color, int width) {
		try {
			int w = width;
			g.setColor(color);
			g.drawLine(x, yMax, x, yMin);
			g.fillRect(x - w/2, Math.min(yO, yC), w, Math.abs(yO - yC));
		} catch (Throwable ex) {
			ErrorReporter.report(ex,getClass(),"paint simple candle");
		}
	}

	
	@Override
	protected void applyAttributes(PropertyVisitor pv) {
		// Declares every attribute the renderer reads by name. Defaults: up colour white (blue on
		// Qt-based builds), down red, wick black, wicks enabled, size Large, reference Open, mode
		// Static.
		PropertyFactory  pf = PropertyFactory.getInstance();
		Color clr = Color.WHITE;
		if (ProductConfig.isQtBased())
			clr = Color.BLUE;
		pv.visit(pf.colorProperty("High Candle Color", clr));
		pv.visit(pf.colorProperty("Low Candle Color", Color.RED));
		Property wicksColor = pf.colorProperty("Wicks Color", Color.BLACK);
		pv.visit(wicksColor);
		// Wicks Color starts disabled; attach recomputes this from Enable Wicks Color.
		wicksColor.setDisabled(true);
		Property prop = pf.boolProperty("Enable Wicks Color", true);
		prop.addChangeListener(getDataAccess());
		pv.visit(prop);
		Vector c = new Vector(3);
		c.addElement("Small");
		c.addElement("Large");
		pv.visit(pf.stringProperty("Candle Size", "Large", c.elements()));
		Vector r = new Vector(2);
		r.addElement("Open");
		r.addElement("Previous");
		pv.visit(pf.stringProperty("Reference", "Open", r.elements()));
		Vector size = new Vector(2);
		size.addElement("Static");
		size.addElement("Scalable");
		pv.visit(pf.stringProperty("Candle Size Mode", "Static", size.elements()));
	}
	
	@Override
	protected void attach(Property p) {
		// Keeps the wick colour editor disabled while the wicks flag is false; other properties
		// are ignored.
		if (p.getName().equals("Enable Wicks Color")) {
			Boolean bool = (Boolean)p.getValue();
			getAttributes().getProperty("Wicks Color").setDisabled(!bool.booleanValue());
		}
	}
	
	@Override
	public int getLayer() {
		// The fixed values match the painters' spans: three columns (x-1 to x+1) for the small one
		// and six (x-3 to x+2) for the large one.
		if (selection != null && selection.isActive())
			return selection.getSize();
		else if ("Small".equals(attributes.getModel().getProperty("Candle Size").getValue().toString()))
			return 3;
		return 6;
	}

	@Override
	public Object getValueAt(int x, int y) {

	    // Takes the item nearest to x, then accepts it only if y lies within 5 pixels of its wick
	    // span. For example, with a at 100 and d at 140, any y from 95 to 145 hits.
	    Object rv = getNearestValue(x);
	    if (rv == null)
	        return rv;

	    GraphicsState context = getGraphicsState();
	    
	    Rectangle box = context.getBounds();
	    
	    double high = dataSource.getHighValue(rv);
	    double low = dataSource.getLowValue(rv);
	    double close = dataSource.getCloseValue(rv);
	    double open = dataSource.getOpenValue(rv);	
		double tall = MathUtil.maxIgnoringNaN(high, open, close, low);
		double short_ = MathUtil.minIgnoringNaN(low, open, close, high);
		
		double min = context.getValueLow();
		double max = context.getValueHigh();

		int boundsY = box.y;
		int boundsHeight = box.y + box.height;
		// Same value-to-pixel mapping as draw, so the hit box matches the painted candle.
		double scale = (boundsHeight - boundsY) / (max - min);
		int a = boundsHeight - (int)((tall - min) * scale);
		int d = boundsHeight - (int)((short_ - min) * scale);
		
		int tolerance = 5;
		if (a - tolerance <= y && y <= d + tolerance)
			return rv;
		return null;

	}
	
	@Override
	public Object clone() {
    	// Besides the name and data source, only the property kind is copied here.
    	CandleRenderer dr = new CandleRenderer(name, dataSource); 
    	dr.getAttributes().setPropertyKind(this.getAttributes().getPropertyKind());
    	return dr;
    }

	
	/**
	 * Implementation for AxisListener interface.
	 */
	@Override
	public void attach(AxisScaleManager selection) {
		this.selection = selection;
	}
	
	@Override
	public void detach(AxisScaleManager selection) {
		// Clears the manager, whichever one is passed.
		this.selection = null;
	}

	@Override
	public boolean isEnabled() {
		// True only in Scalable size mode.
		if ("Scalable".equals(getAttributes().getProperty("Candle Size Mode").getValue().toString())) {
			return true;
		}
		return false;
	}
	
		
}
