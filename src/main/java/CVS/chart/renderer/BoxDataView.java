/*
 * Draws a dashed rectangle for each item that the data source, which must be a TextProvider, marks
 * as included. The rectangle covers the value range of that item and the getCount()-1 items before
 * it, with the item's name centred above or below it. The colour comes from the "Color" property;
 * loadColor caches it in barColor at construction and again each time attach is called. getValueAt
 * hit-tests the mouse position against the item's point value rather than the rectangle. If the
 * source is not a TextProvider, or has no series, nothing is drawn.
 */
package CVS.chart.renderer;

import CVS.collections.ObjectListView;
import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import CVS.chart.TextProvider;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import app.chart.popup.ChartColors;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class BoxDataView extends PlotItem {

	private Color barColor;
    private HighPrice valueAccessor;
    private LowPrice rangeAccessor;
    private GeneralPath outline;
    private BasicStroke dashStroke;

    /**
     * Inherits from PlotItem with label
     */
    public BoxDataView(String label, DataSetProvider dataSource) {
        super(label, dataSource);
        valueAccessor = new HighPrice();
        rangeAccessor = new LowPrice();
        outline = new GeneralPath();
        // A 1 px stroke dashed 2 px on, 2 px off, used only for the rectangle outline.
        dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{2,2}, 0);
        loadColor();
    }

    protected void loadColor() {
		barColor = (Color)getAttributes().getProperty("Color").getValue();
	}

    @Override
    public void draw(Graphics g, InteractionMode mode, GraphicsState el, PaintFlags snr) {

        try {
            Rectangle r = el.getBounds();
        	int itemWidth = el.getOffsetX();
        	int barWidth = el.getOffsetY();
        	double chartLow = el.getValueLow();
        	double chartHigh = el.getValueHigh();
        	Color elementColor = el.getColor();
        	
        	int x0 = r.x;
            int y0 = r.y;
            int h = r.y + r.height;

            double sy = (h - y0)/(chartHigh - chartLow);

            TextProvider sds = null;
        	try{
        		// A source that is not a TextProvider makes the cast throw, so drawing stops. A
        		// null source casts to null and is caught by the check below.
        		sds = (TextProvider)dataSource;
        	} catch (Exception ex) {
        		return;
            }

            if( sds == null) {
            	return;
            }

            SeriesAccessor series = dataSource.getSeries();
            if( series == null) {
            	return;
            }

            ObjectListView plotModel = series.getPlotModel();
            
            for(int i = 0; i < plotModel.size(); i++) {
            	Object objIdx = plotModel.get(i);

                if( !sds.isIncluded(objIdx) ) {
                	// An excluded item still advances x0 by one slot, so later rectangles stay
                	// aligned with their items.
                	x0 = x0 + (itemWidth + barWidth);
                	continue;
                }
            	
                int deltaPeriods = sds.getCount();
            	// 1: text goes above the box, 0: below it
            	int objLocation = 1;
            	// When the point value falls on the same pixel row as valueAccessor's value for
            	// this item, the label goes above; otherwise, and when the point value is NaN, the
            	// label goes below only in the second case, since NaN keeps the default of above.
            	double lastPrice = sds.getPointValue(objIdx);
            	if( !Double.isNaN(lastPrice) ) {
            		int yLast = h - (int)((lastPrice - chartLow)*sy);
                    int yLow = h - (int)((valueAccessor.value(objIdx) - chartLow)*sy);
                    objLocation = yLast == yLow ? 1 : 0;
            	}

                Color color = barColor;
                if(elementColor != null) {
                	if(elementColor.equals(color)) {
        				color = ColorUtil.darken(color);
        			}
                }

                if(mode == InteractionMode.SELECTION) {
                	g.setColor(ChartColors.FOREGROUND);
                } else {
                	g.setColor(color);
                }

            	// The starting extremes are chosen so that the first item in the window sets both
            	// bounds.
            	double high = Double.MAX_VALUE, low = -Double.MAX_VALUE;
            	for(int k=0; k<deltaPeriods; k++) {
            		// Reads backwards from i, so the window is item i and the deltaPeriods-1 items
            		// before it; each item must be a PriceBar. The box spans the largest
            		// valueAccessor value down to the smallest rangeAccessor value.
            		Object obj = plotModel.get(i-k);            		
            		
            		PriceBar data = (PriceBar)obj;
            		high = Math.min(high, rangeAccessor.value(data));
            		low = Math.max(low, valueAccessor.value(data));
            	}
            	
            	int y1 = h - (int)((low - chartLow)*sy);
                int y2 = h - (int)((high - chartLow)*sy);
                // The two half-width terms cancel, so x1 is the left edge of the earliest slot
                // minus 1, and x1 + w equals x0 + itemWidth. For example, with x0 100, itemWidth
                // 6, barWidth 2 and 3 periods: x1 = 83 and w = 23, ending at 106.
                int x1 = x0 + (itemWidth>>1) - (itemWidth + barWidth)*(deltaPeriods-1) - (itemWidth>>1) - 1;
                // The outline extends 2 px beyond the price range at the top and at the bottom.
                int y = y1 - 2;
                int w = itemWidth*deltaPeriods + barWidth*(deltaPeriods-1) + 1;
                int h2 = y2 - y1 + 4;

                outline.reset();
                outline.moveTo(x1, y);
                outline.lineTo(x1 + w, y);
                outline.lineTo(x1 + w, y + h2);
                outline.lineTo(x1, y + h2);
                outline.closePath();

                Graphics2D g2 = (Graphics2D)g;
                // The previous stroke is restored so the dashes do not leak into later drawing on
                // the same Graphics.
                Stroke s = g2.getStroke();

                g2.setStroke(dashStroke);
                g2.draw(outline);
                g2.setStroke(s);

                String text = sds.getName(objIdx);
                FontMetrics fm = g.getFontMetrics();
                int l = fm.stringWidth(text);

                // Labels are centred horizontally over the box. Above the box, the text sits about
                // 2 px over the top edge y1; below it, the text starts 2 px under the bottom edge
                // y2.
                if(objLocation != 0) {
                	g.drawString(text,
                                 x1 + ((w - l)>>1),
                                 y1 - fm.getHeight() + fm.getAscent()-2 );
                } else {
                	g.drawString(text,
                                 x1 + ((w - l)>>1),
                                 y2 + fm.getAscent() + 2 );
                }
                /* add width */
                x0 = x0 + (itemWidth + barWidth);
            }
        } catch (IndexOutOfBoundsException t) {
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
    }

    @Override
    protected void applyAttributes(PropertyVisitor cb) {

        PropertyFactory fact = PropertyFactory.getInstance();

        Property p =
        fact.colorProperty("Color", Color.YELLOW);
        p.addChangeListener(getDataAccess());
        cb.visit( p );
    }

    @Override
    protected void attach(Property p) {

    	// Refreshes the cached colour so later draws use the current "Color" value.
    	loadColor();
       
    }

    /** Returns the raw data value nearest to the given rank if the vertical position is near its previous close, otherwise null. */
    @Override
    public Object getValueAt(int rank, int pos) {

        // Unlike draw, this method has no try block, so errors propagate to the caller.
        Object anchor = getNearestValue(rank);
        if( anchor == null ) {
        	return anchor;
        }

        GraphicsState el = getGraphicsState();
        Rectangle r = el.getBounds();

        double close = dataSource.getPointValue(anchor);
        if( Double.isNaN(close) ) {
        	return null;
        }

        double chartLow = el.getValueLow();
        double chartHigh = el.getValueHigh();

        int y0 = r.y;
        int h = r.y + r.height;
        double sy = (h - y0)/(chartHigh - chartLow);

        // The hit band is 5 px either side of the point value's row; a row of 120 accepts
        // positions 115 to 125.
        int yPreviousClose = h - (int)((close - chartLow)*sy);
        int tol = 5;
        if( yPreviousClose - tol <= pos && pos <= yPreviousClose + tol )  {
            return anchor;
        }
        return null;
    }

    /** Returns a clone of this instance keeping all properties */
    @Override
    public Object clone() {
    	
    	// Copies only the property kind into a fresh view with the same name and source; any error
    	// propagates, unlike in BarsDataView.clone.
    	BoxDataView v = new BoxDataView(name, dataSource);
        v.getAttributes().setPropertyKind( getAttributes().getPropertyKind() );
        return v;
    }
}
