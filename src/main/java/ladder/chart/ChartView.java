package ladder.chart;

import CVS.LifecycleObject;
import CVS.collections.DoubleSlice;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Draws a DataProvider series as a right-aligned line, scaled between the given minimum and
 * maximum.
 */
public class ChartView extends LifecycleObject {
	
	//Config
	private Color color;
	private GeneralPath path;
	private Stroke stroke;
	
	//Data
	private DataProvider provider;
	
	/**
	 * Basic Constructor
	 */
	public ChartView(DataProvider provider, Color color) {
		
		this.provider = provider;
		this.color = color;
		this.path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		this.stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	}
	
	@Override
	public void release() {
		
		if(isReleased2()) {
			return;
		}
		
		this.provider = null;
		
		super.release();
	}
	
	/**
	 * Perform paint pass
	 * @param g				The graphics context
	 * @param x				The X offset
	 * @param y				The Y offset
	 * @param width			The width
	 * @param height		The height
	 * @param minimum		The minimum
	 * @param maximum		The maximum
	 */
	public void paint(Graphics g, int x, int y, int width, int height, double minimum, double maximum) {
	
		try {
			paintData(g, x, y, width, height, minimum, maximum, provider);
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - Chart View - paint");
		}
	}
	
	/**
	 * Paints the data
	 * @param g				The graphics context
	 * @param x				The X offset
	 * @param y				The Y offset
	 * @param width			The width
	 * @param height		The height
	 * @param minimum		The minimum
	 * @param maximum		The maximum
	 * @param provider		The data provider
	 */
	private void paintData(Graphics g, int x, int y, int width, int height, double minimum, double maximum, DataProvider provider) {
		
		if(provider == null) {
			return;
		}
		
		DoubleSlice data = provider.getData();
		if(data == null) {
			return;
		}
		
		try {
			//Configure
			Graphics2D g2d = (Graphics2D)g;
			
			Stroke oldStroke = g2d.getStroke();
			Object oldAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			
			g2d.setPaint(this.color);
			g2d.setStroke(this.stroke);
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			
			//Variables
			double value;
			double range;
			double location;
			
			// Pixels between consecutive points. This is widened below when there are few points.
			int factor = 2;
			int pointX = x;
			int pointY = y;
			
			int hMargin = 0;
			int vMargin = 0;
			
			// hSpace is the vertical span, taken from height, and vSpace is the horizontal one,
			// taken from width.
			int hSpace = height - (vMargin << 1);
			int vSpace = width - (hMargin << 1);
			
			int previousY = 0;
			boolean firstPoint = true;
			
			//Build Path
			path.reset();
			
			range = maximum - minimum;
			// A NaN or zero range draws an empty path.
			if(!Double.isNaN(range) && Double.compare(range, 0D) != 0) {
				
				int dataCount = data.size();
				int visibleCount = vSpace / factor;
				// Stretches the spacing so the points fill the width. Width 300 with 100 points
				// goes from factor 2 (150 slots) to factor 3 (100 slots).
				if(visibleCount > dataCount && dataCount > 2) {
					while(visibleCount > dataCount) {
						factor++;
						visibleCount = vSpace / factor;
					}
				}
				int dataIndex = Math.max(0, dataCount - visibleCount);
				
				pointX = x + width - hMargin;
				// Right-aligns the series so the last point lands at x + width - 1. With x 0,
				// width 300, factor 3 and 100 points, it starts at 2 and ends at 299.
				pointX = (dataCount > visibleCount ? (pointX - (visibleCount * factor)) : (pointX - (dataCount * factor)));
				pointX = pointX + factor;
				pointX--;
				
				for(int i = dataIndex; i < dataCount; i++) {
					value = data.get(i);
				
					//Scale
					if(!Double.isNaN(value)) {
						location = (hSpace * (value - minimum)) / (maximum - minimum);
						pointY = (y + vMargin) + hSpace - 
								(int)Math.round(location);

						//Value row
						if(firstPoint) {
							firstPoint = false;
							// If the first point is within one step of the left edge, the line
							// starts at the edge so that it reaches it.
							if((pointX - factor) > (x + hMargin)) {
								PathUtils.moveToSafe(path, pointX, pointY);
							}else {
								PathUtils.moveToSafe(path, (x + hMargin), pointY);
								PathUtils.lineToSafe(path, pointX, pointY);
							}
						}else {
							PathUtils.lineToSafe(path, pointX, pointY);
						}
					}
					
					//Move on
					pointX = pointX + factor;
				}
			}
			
			//Draw
			g2d.draw(path);
			
			//Reset
			g2d.setStroke(oldStroke);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
			
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - Chart View - paint data");
		}
	}
}
