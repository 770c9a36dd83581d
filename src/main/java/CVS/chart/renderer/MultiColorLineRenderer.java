/*
 * Draws a data series as a polyline split into runs, and strokes each run in the colour that
 * colorAt gives its points. Each draw pass rebuilds the stroke from Line Width and Line Style and
 * finds the first and last numeric points. It adds a lead-in from the point before the view and a
 * lead-out toward the point after it. Whenever the colour changes, it strokes the path collected
 * so far and starts a new one at the last point. The path field is shared state: draw refills it,
 * and getValueAt hit-tests against whatever the last draw left in it, which is only the final run.
 */
package CVS.chart.renderer;

import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;
import app.chart.popup.ChartColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class MultiColorLineRenderer extends PlotItem{
	protected Color lineColor ;
	protected Stroke stroke ;
	protected GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
	
	public MultiColorLineRenderer(String name, DataSetProvider ds) {
		super(name, ds);
		lineColor = null ;
		stroke = null ;
		// Builds an initial stroke so draw still has one if the Line Style property is missing at
		// paint time.
		updateStroke() ;
	}
	
	/**
	 * An Interrupted style dashes three widths on and one off, so width 2 gives the pattern 6, 2
	 * starting at phase 0; any other style gives a solid line.
	 */
	protected void updateStroke() {
		PropertyContainer attrs = getAttributes() ;
		Integer lineWidth = (Integer)attrs.getProperty("Line Width").getValue() ;
		String lineStyle = (String)attrs.getProperty("Line Style").getValue() ;
		int width = lineWidth.intValue();
		if (lineStyle.equals("Interrupted")) {
			float[] f=new float[2] ;
			f[0]=3*width; f[1]=width ;
			stroke = new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,width,
				       f, 0.0f);
		} else stroke = new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);		
	}
	
	@Override
	public boolean isAntialiased() { return true ; }
	
	@Override
	public void draw(Graphics g, InteractionMode li, GraphicsState element, PaintFlags alert) {
		Graphics2D g2 = (Graphics2D)g ;
		Stroke oldStroke = g2.getStroke() ;
		try {
		    PropertyContainer attrs = getAttributes() ;
		    
		    Property color = attrs.getProperty("Line Color");	
		    Color barColor = element.getColor() ;
		    if (color != null) {
		    	// Darkens the stored line colour when it equals the element's colour; the paint
		    	// set here is always overwritten before any stroke below.
		    	if (barColor != null && barColor.equals(lineColor)) lineColor = ColorUtil.darken(lineColor) ;
		    	if (li==InteractionMode.SELECTION) g2.setPaint(ChartColors.FOREGROUND) ;
		    	else g2.setPaint(lineColor) ;
		    }

		    Rectangle bounds = element.getBounds() ;
		    int hspace = element.getOffsetX() ;
		    int vspace = element.getOffsetY() ;
		    double minVal = element.getValueLow() ;
		    double maxVal = element.getValueHigh() ;
		    boolean itemShown = element.isVisible() ;
			boolean itemActive = element.isEnabled() ;

		    int y0 = bounds.y ;
		    int y1 = bounds.y+bounds.height ;		    
		    double y = maxVal-minVal ;

		    // Pixels per data unit: with bounds.y 0, height 100, low 0 and high 50, factor is 2,
		    // so value 20 maps to y 100 - 40 = 60.
		    double factor = (y1-y0)/y ;

		    int width = ((Integer)attrs.getProperty("Line Width").getValue()).intValue() ;
		    Property style = attrs.getProperty("Line Style");
		    // When Line Style is missing, the stroke from updateStroke or from the previous pass
		    // is kept.
		    if (style != null) {
		    	if (((String)style.getValue()).equals("Interrupted")) {
		    		float[] f=new float[2] ;
		    		f[0]=3*width; f[1]=width ;
		    		stroke = new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,width,f, 0.0f);
		    	} else
		    		stroke = new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);		    	
		    }
		    g2.setStroke(stroke) ;
		    path.reset() ;

		    Color lastColor = null ;
		    DataSetProvider ds = dataSource ;
		    if (ds==null) return ;
		    SeriesAccessor series = ds.getSeries() ;   
			if (series == null) return ;
			
		    ObjectListView data = series.getPlotModel() ;        
		    // Holds the plot model's lock for the whole pass, so sizes and indices read here stay
		    // consistent with each other.
		    synchronized (data) {
		    	if (data.size() > 0) {
		    		// The raw value at offset -1 from the first item is the point just before the
		    		// view; a NaN initVal means no lead-in is drawn.
		    		Object vinit = series.getRawValue(data.first(), -1) ;
		    		double initVal = Double.NaN ;
		    		if (vinit != null) initVal = ds.getPointValue(vinit) ;			
		    		int idx = 0 ;
		    		Object value = null;
		    		double fv = Double.NaN;
		    		// Finds the first numeric point, giving its slot idx and value fv; the lead-in
		    		// takes the colour of the point before the view.
		    		for (int k = 0 ; k<data.size(); k++) {
		    			value = data.get(k) ;
		    			fv = ds.getPointValue(value) ;
		    			if (!Double.isNaN(fv)) {
		    				idx = k ; 
		    				lastColor = colorAt(vinit);
		    				break ;
		    			}
		    		}		
		    		int nidx = data.size()-1 ;
		    		double lv = Double.NaN ;
		    		// Finds the last numeric point, whose value lv is where the lead-out starts.
		    		for (int k = data.size()-1; k>=0; k--) {
		    			value = data.get(k) ;
		    			lv = ds.getPointValue(value) ;
		    			if (!Double.isNaN(lv)) { 
		    				nidx = k ; 
		    				break ;
		    			}
		    		}		
		    		Object vend = null ;
		    		Color nextColor = null ;
		    		// The point just after the view supplies endVal and nextColor for the
		    		// lead-out.
		    		if (data.size() > 0) vend = series.getRawValue(data.last(), 1) ;		    	
		    		double endVal = Double.NaN ;
		    		if (vend != null) {
		    			endVal = ds.getPointValue(vend) ;
		    			nextColor = colorAt(vend);		    			
		    		}

		    		int x = bounds.x ;			
		    		int xlast = -1 ;
		    		int ylast = -1 ;

		    		// This branch runs when no point in view is numeric, because both scans ended
		    		// on NaN.
		    		if (Double.isNaN(fv) && Double.isNaN(lv)) {
		    			// no value in view: bridge the values before and after it across the whole width
		    			if (!Double.isNaN(initVal) && !Double.isNaN(endVal)) {
		    				// Slots are hspace+vspace wide, and point k is centred at bounds.x +
		    				// k*(hspace+vspace) + hspace/2, so xInit is the centre of slot -1:
		    				// with x 0, hspace 10 and vspace 2 it is -7, point 0 is at 5 and point
		    				// 1 is at 17.
		    				int xInit = bounds.x-(hspace >> 1)-vspace ;
		    				int yInit = y1-(int)((initVal-minVal)*factor) ;      
		    				int xFinal = bounds.x + (hspace+vspace)*data.size()+ (hspace>>1) ;
		    				int yFinal = y1-(int)((endVal-minVal)*factor) ;
		    				int missx = bounds.x ;
		    				// Linear interpolation clipped to the left edge: from (-10, 80) to
		    				// (30, 40), x 0 gives (80*30 + 40*10)/40 = 70.
		    				int missy = ((yInit * (xFinal - missx) + yFinal * (missx - xInit)) / (xFinal - xInit)) ;				
		    				int xEnd = bounds.x + bounds.width - 1 ;
		    				int fy = ((yInit * (xFinal - xEnd) + yFinal * (xEnd - xInit)) / (xFinal - xInit)) ;
		    				PathUtils.moveToSafe(path, x,missy) ;
		    				PathUtils.lineToSafe(path, xEnd,fy);
		    				lastColor = nextColor ;
		    			}		
		    		} else {		    			
		    			// A hidden element drops the lead-in, and a disabled one drops the
		    			// lead-out.
		    			if (!itemShown) initVal = Double.NaN ;
						if (!itemActive) endVal = Double.NaN ;
		    			if (!Double.isNaN(initVal)) {
		    				int xInit = bounds.x-(hspace >> 1)-vspace ;
		    				int yInit = y1-(int)((initVal-minVal)*factor) ;												

		    				int xFinal = bounds.x + (hspace+vspace)*idx+ (hspace>>1) ;
		    				int yFinal = y1-(int)((fv-minVal)*factor) ;
		    				// Equal x values would divide by zero in the interpolation, so the
		    				// lead-in is skipped.
		    				if (xFinal != xInit) {
		    					int missx = bounds.x ;
		    					int missy = ((yInit * (xFinal - missx) + yFinal * (missx - xInit)) / (xFinal - xInit)) ;													
		    					PathUtils.moveToSafe(path, missx,missy) ;
		    					PathUtils.lineToSafe(path, xFinal,yFinal);
		    					// Marks the path as started, so the loop joins the first point to
		    					// the lead-in with lineTo.
		    					xlast = missx ; 
		    					if (li==InteractionMode.SELECTION) g2.setPaint(ChartColors.FOREGROUND) ;
		    					else g2.setPaint(lastColor) ;
		    					g2.draw(path);
		    				}		    					
		    			}	

		    			x = bounds.x ;			
		    			int lastX = bounds.x + (hspace+vspace)*idx + (hspace >> 1) ;
		    			int lastY = y1-(int)((fv-minVal)*factor) ;
		    			// Colour is checked before point k is added, so the segment into a point
		    			// of a new colour belongs to the new run; k 0 keeps the lead-in colour,
		    			// and a null colour never splits.
		    			for (int k = 0 ; k<data.size(); k++) {
		    				Object newValue = data.get(k) ;		
		    				Color nextColx = colorAt(newValue);	    				
		    				if (k>0) {
		    					// colour changes: draw what has been collected and continue from the last point
		    					if (nextColx!=null && !sameColor(lastColor, nextColx)) {	    				
		    						if (li==InteractionMode.SELECTION) g2.setPaint(ChartColors.FOREGROUND) ;
		    						else g2.setPaint(lastColor) ;	    							  
		    						g2.draw(path);
		    						path.reset() ;
		    						// Restarting at the last drawn point keeps consecutive runs
		    						// joined. Before the first numeric point, lastX and lastY are
		    						// that point, where the lead-in ends.
		    						PathUtils.moveToSafe(path, lastX,lastY) ;
		    						lastColor = nextColx ;
		    					}
		    				}
		    				double value1 = ds.getPointValue(newValue) ;
		    				if (!Double.isNaN(value1)) {
		    					int px = x+(hspace >> 1);
		    					int py = y1-(int)((value1-minVal)*factor) ;							
		    					if (xlast != -1) PathUtils.lineToSafe(path, px,py);
		    					else PathUtils.moveToSafe(path, px,py) ;
		    					xlast=px ;
		    					lastX = px ;
		    					lastY = py ;
		    				}
		    				// Every entry takes a slot; a NaN point is skipped, and the next
		    				// numeric point joins the previous one with a straight line.
		    				x += hspace+vspace ;
		    			}

		    			// The lead-out runs from the last plotted point toward the centre of the
		    			// slot after the view, clipped at the right edge.
		    			if (!Double.isNaN(endVal)) {
		    				if (xlast != -1) {
		    					int xInit = xlast;
		    					int yInit = y1 -(int)((lv-minVal)*factor) ;
		    					int xFinal = bounds.x + (hspace + vspace) * data.size() + (hspace>>1);
		    					int yFinal = y1 -(int)((endVal - minVal) * factor) ;
		    					if (xFinal != xInit) {								
		    						int xEnd = bounds.x + bounds.width - 1 ;
		    						int missy = ((yInit * (xFinal - xEnd) + yFinal * (xEnd - xInit)) / (xFinal - xInit)) ;	
		    						// If the following point has another colour, the current run
		    						// is flushed and the lead-out starts a new run at the last
		    						// point, in nextColor.
		    						if (nextColor != null && !sameColor(nextColor, lastColor)) {	 
		    							if (li==InteractionMode.SELECTION) g2.setPaint(ChartColors.FOREGROUND) ;
		    							else g2.setPaint(lastColor) ;
		    							g2.draw(path);
		    							path.reset() ;
		    							PathUtils.moveToSafe(path, xInit,yInit) ;
		    							lastColor = nextColor ;
		    						}
		    						PathUtils.lineToSafe(path, xEnd,missy);		    						
		    					}
		    				}
		    			}
		    		}
		    		// Strokes whatever run is still collected, including the bridge drawn in
		    		// nextColor when no point was in view.
		    		if (li == InteractionMode.SELECTION) g2.setPaint(ChartColors.FOREGROUND) ;
		    		else g2.setPaint(lastColor) ;
		    		g2.draw(path); 					
		    	}
		    }
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		catch (Throwable t) {
			// Other throwables are reported under the name paint, while an index error, caught
			// above, ends the paint without a report.
			ErrorReporter.report(t, getClass(), "paint") ;
		}
		finally {
			// Restores the caller's stroke, including after the early returns for a missing data
			// source or series.
			g2.setStroke(oldStroke) ;
		}
	}
	
	/**
	 * Two nulls count as equal; otherwise the packed ARGB values are compared, so a colour that
	 * differs only in alpha counts as different.
	 */
	private boolean sameColor(Color c1, Color c2) {
		if (c1 == null && c2 == null) return true ;
		if (c1 == null || c2 == null) return false ;
		return c1.getRGB() == c2.getRGB() ;
	}
	
	@Override
	protected void applyAttributes(PropertyVisitor v) {}
	
	@Override
	protected void attach(Property p) {
		// Any attached property, whichever it is, rebuilds the stroke.
		updateStroke() ;
	}

	@Override
	public int getLayer() {
		// The current line width serves as the layer value.
		return ((Integer)attributes.getModel().getProperty("Line Width").getValue()).intValue() ; 
	}

	@Override
	public Object getValueAt(int x, int y) {
		// Hit-tests against the path from the last draw, then resolves the value nearest to x.
		if (!hitsPath(x,y, path)) return null ;					   
		return getNearestValue(x) ;
	}	

	@Override
	public Object clone() {
		StrokedLineRenderer copy = new StrokedLineRenderer(name, dataSource) ;
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind()) ;
		return copy ;
	}
	
	/**
	 * In this class every value maps to white, so unless a subclass overrides this, no colour
	 * split ever happens.
	 */
	public Color colorAt(Object value) { return Color.WHITE ; }
	
}
