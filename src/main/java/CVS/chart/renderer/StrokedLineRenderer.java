/*
 * Draws a data series as one stroked polyline, using the Line Color, Line Width and Line Style
 * properties that applyAttributes registers. paintSeries maps each numeric point to the centre of
 * its horizontal slot. It adds a lead-in from the point before the view and a lead-out toward the
 * point after it, both cut at the view's edges. When no lead-out is drawn, it extends the line
 * through the style's pending points. updateStroke runs at construction and on every attach, and
 * caches the stroke and colour that paintSeries reads; getValueAt hit-tests against the path the
 * last paint left.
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
import CVS.properties.PropertyFactory;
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
import java.util.Vector;

public class StrokedLineRenderer extends  PlotItem{
	protected Color lineColor ;
	protected Stroke stroke ;
	protected GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
	
	public StrokedLineRenderer(String name, DataSetProvider ds) {
		super(name, ds);
		lineColor = null ;
		stroke = null ;
		// Caches the stroke and colour before the first paint.
		updateStroke() ;
	}
	
	/**
	 * Also rereads Line Color, which undoes any darkening done while painting; an Interrupted
	 * style dashes three widths on and one off, so width 2 gives the pattern 6, 2.
	 */
	protected void updateStroke() {
		PropertyContainer attrs = getAttributes() ;
		Integer lineWidth = (Integer)attrs.getProperty("Line Width").getValue() ;
		String lineStyle = (String)attrs.getProperty("Line Style").getValue() ;
		lineColor = (Color)attrs.getProperty("Line Color").getValue() ;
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
	public void draw(Graphics g, InteractionMode li, GraphicsState element, PaintFlags tipx) {
		paintSeries(g, li, element,dataSource, tipx) ;			
	}
	
	protected void paintSeries(Graphics g, InteractionMode li, GraphicsState element, DataSetProvider ds, PaintFlags debugx){
		try {
			Rectangle bounds = element.getBounds() ;
			int hspace = element.getOffsetX() ;
			int vspace = element.getOffsetY() ;
			double minVal = element.getValueLow() ;
			double maxVal = element.getValueHigh() ;
			Color barColor = element.getColor() ;
			boolean itemShown = element.isVisible() ;
			boolean itemActive = element.isEnabled() ;
		
			int y0 = bounds.y ;
			int y1 = bounds.y+bounds.height ;
			double y = maxVal-minVal ;

			// Pixels per data unit: with height 100, low 0 and high 50, factor is 2, and value 20
			// lands at y1 - 40.
			double factor = (y1-y0)/y ;
			Graphics2D g2 = (Graphics2D)g ;
			Stroke oldStroke = g2.getStroke() ;			
			// Replaces the stored colour, not just the paint, so it stays darkened until
			// updateStroke rereads the attributes.
			if (barColor != null && barColor.equals(lineColor)) lineColor = ColorUtil.darken(lineColor) ;
			// Selection mode always paints in the foreground colour, whatever the line colour is.
			if (li==InteractionMode.SELECTION) g2.setPaint(ChartColors.FOREGROUND) ;
			else g2.setPaint(lineColor) ;
			g2.setStroke(stroke) ;
			try {
			// Clears the previous pass first, so hit-testing never sees stale geometry after an
			// early return below.
			path.reset() ;
			
			if (ds==null) return ;
			
			SeriesAccessor series = ds.getSeries() ;
			if (series == null) return ;
		
			ObjectListView data = series.getPlotModel() ;
			// Holds the plot model's lock while reading its size and elements, so indices stay
			// valid for the whole pass.
			synchronized (data) {
			    if (data.size() > 0) {
					// The raw value at offset -1 from the first item is the point just before the
					// view; a NaN initVal means no lead-in.
					Object vinit = series.getRawValue(data.first(), -1) ;
					double initVal = Double.NaN ;
					if (vinit!=null) initVal = ds.getPointValue(vinit) ;			
					int idx = 0 ;
					Object value = null;
					double fv = Double.NaN;
					for (int k = 0 ; k<data.size(); k++) {
						value = data.get(k) ;						
						fv = ds.getPointValue(value) ;
						// The first numeric point gives idx and fv, where the lead-in ends.
						if (!Double.isNaN(fv)) { idx = k ; break ;}
					}
					int nidx = data.size()-1 ;
					double lv = Double.NaN ;
					for (int k = data.size()-1; k>=0; k--) {
						value = data.get(k) ;
						lv = ds.getPointValue(value) ;
						// The last numeric point gives lv, where the lead-out starts.
						if (!Double.isNaN(lv)) { nidx = k ; break ;}
					}
					Object vend = null ;
					// The raw value at offset +1 from the last item is the point after the view; a
					// NaN endVal means no lead-out.
					if (data.size() > 0) vend = series.getRawValue(data.last(), 1) ;
					double endVal = Double.NaN ;
					if (vend!=null) endVal = ds.getPointValue(vend) ;
		
					int x = bounds.x ;			
					int xlast = -1 ;
					int ylast = -1 ;
		
					// This branch runs when no point in view is numeric: a single line bridges the
					// neighbours across the full width.
					if (Double.isNaN(fv) && Double.isNaN(lv)) {
						// no value in view: bridge the values before and after it across the whole width
						if (!Double.isNaN(initVal) && !Double.isNaN(endVal)) {
							// Point k is centred at bounds.x + k*(hspace+vspace) + hspace/2, so
							// this is the centre of slot -1: with x 0, hspace 10 and vspace 2 it
							// is -7.
							int xInit = bounds.x-(hspace >> 1)-vspace ;
							int yInit = y1-(int)((initVal-minVal)*factor) ;      
		
							int xFinal = bounds.x + (hspace+vspace)*data.size()+ (hspace>>1) ;
							int yFinal = y1-(int)((endVal-minVal)*factor) ;
							int missx = bounds.x ;
							// Linear interpolation at the left edge: from (-10, 80) to (30, 40), x
							// 0 gives (80*30 + 40*10)/40 = 70.
							int missy = ((yInit * (xFinal - missx) + yFinal * (missx - xInit)) / (xFinal - xInit)) ;				
							int xEnd = bounds.x + bounds.width - 1 ;
							int fy = ((yInit * (xFinal - xEnd) + yFinal * (xEnd - xInit)) / (xFinal - xInit)) ;
							PathUtils.moveToSafe(path, x,missy) ;
							PathUtils.lineToSafe(path, xEnd,fy);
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
							// Equal x values would divide by zero, so the lead-in is skipped.
							if (xFinal != xInit) {
								int missx = bounds.x ;
								int missy = ((yInit * (xFinal - missx) + yFinal * (missx - xInit)) / (xFinal - xInit)) ;													
								PathUtils.moveToSafe(path, missx,missy) ;
								PathUtils.lineToSafe(path, xFinal,yFinal);
								// Marks the path as started, so the first point joins the lead-in
								// with lineTo.
								xlast = missx ; 
							}
						}
						x = bounds.x ;			
						// Null entries are skipped and take no slot, so later points shift left;
						// NaN entries keep their slot and are bridged by a straight line.
						for (int k = 0 ; k<data.size(); k++) {
							Object newValue = data.get(k) ;
							if (newValue!=null) {
								double value1 = ds.getPointValue(newValue) ;
								if (!Double.isNaN(value1)) {
									int px = x+(hspace >> 1);
									int py = y1-(int)((value1-minVal)*factor) ;							
									if (xlast != -1) PathUtils.lineToSafe(path, px,py);
									else PathUtils.moveToSafe(path, px,py) ;
									xlast=px ;
								}
								x += hspace+vspace ;
							}
						}
						// A lead-out needs a value after the view and at least one plotted point;
						// it ends at the right edge, bounds.x + width - 1.
						if (!Double.isNaN(endVal) && xlast != -1) {
							int xInit = xlast;
							int yInit = y1 -(int)((lv-minVal)*factor) ;
							int xFinal = bounds.x + (hspace + vspace) * data.size() + (hspace>>1);
							int yFinal = y1 -(int)((endVal - minVal) * factor) ;
							if (xFinal != xInit) {
								int xEnd = bounds.x + bounds.width - 1 ;
								int missy = ((yInit * (xFinal - xEnd) + yFinal * (xEnd - xInit)) / (xFinal - xInit)) ;													
								PathUtils.lineToSafe(path, xEnd,missy);
							}
						} else {
							// Reached when no lead-out is drawn; pending points continue at the
							// slot after the last one, by the same null and NaN rules.
							ObjectListView futureData = series.getStyle().getPendingPoints() ;							
	                        if (futureData.size() > 0) {															
								for (int k = 0 ; k<futureData.size(); k++) {
									Object newValue = futureData.get(k) ;
									if (newValue!=null) {
										double value1 = ds.getPointValue(newValue) ;
										if (!Double.isNaN(value1)) {
											int px = x+(hspace >> 1);
											int py = y1-(int)((value1-minVal)*factor) ;							
											if (xlast != -1) PathUtils.lineToSafe(path, px,py);
											else PathUtils.moveToSafe(path, px,py) ;
											xlast=px ;
										}
										x += hspace+vspace ;
									}
								}
							}
						}
					}
				
					// The whole line is stroked once, in the paint chosen before the try.
					g2.draw(path); 					
			    }
			}
			} finally {
				g2.setStroke(oldStroke) ;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		catch (Throwable t) {
			// Index errors end the paint without a report; any other throwable is reported under
			// the name paint.
			ErrorReporter.report(t, getClass(), "paint") ;
		}
	}
	
	@Override
	protected void applyAttributes(PropertyVisitor v) {
		// Registers the three properties that updateStroke, getLayer and paintSeries look up by
		// these exact names, so renaming one breaks those lookups.
		PropertyFactory factory = PropertyFactory.getInstance() ; 

		Property color = factory.colorProperty("Line Color", new Color(0, 165, 0));
		// Each property notifies the data-access object when it changes.
		color.addChangeListener(getDataAccess()) ;
		v.visit(color);		
		
		Property width = factory.intProperty("Line Width", 2, 1, 5);
		width.addChangeListener(getDataAccess()) ;
		v.visit(width);	
		
		Vector styles = new Vector(2) ;
		styles.addElement("Continuous") ;
		styles.addElement("Interrupted") ;		
		// Only Interrupted changes the stroke; any other choice draws a solid line.
		Property model = factory.stringProperty("Line Style", "Continuous", styles.elements());
		model.addChangeListener(getDataAccess()) ;
		v.visit(model);				
	}
	
	@Override
	protected void attach(Property p) {
		// Rebuilds the cached stroke and colour whichever property is attached.
		updateStroke() ;
	}
	
	@Override
	public int getLayer() {
		// The current line width serves as the layer value.
		return ((Integer)attributes.getModel().getProperty("Line Width").getValue()).intValue() ; 
	}
	
	@Override
	public Object getValueAt(int x, int y) {
		// Hit-tests against the path from the last paint, then resolves the value nearest to x.
		if (!hitsPath(x,y, path)) return null ;					   
		return getNearestValue(x) ;
	}	

	@Override
	public Object clone() {
		// The copy is a new renderer on the same name and data source; of the attributes, only the
		// property kind is copied here.
		StrokedLineRenderer copy = new StrokedLineRenderer(name, dataSource) ;
		copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind()) ;
		return copy ;
	}		
}
