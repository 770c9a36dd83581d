/*
 * Draws each point of a series by handing its open, close, high and low values and pixel positions
 * to a BarRenderer2. It colours each bar by comparing the close with the open, or with the
 * previous close. It also supports hit testing, cloning and patching of legacy XML settings. The
 * bar size comes from the "Size" and "Bar Size Mode" properties declared in applyAttributes and is
 * resolved by getBarSize, which both draw and getLayer use. When an active AxisScaleManager is
 * attached, getLayer takes its size instead of the renderer's insets; isEnabled reports whether
 * scalable mode is set.
 */
package CVS.chart.renderer;

import CVS.collections.ObjectListView;
import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import app.chart.axis.AxisListener;
import app.chart.axis.AxisScaleManager;
import app.chart.popup.ChartColors;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.ErrorDestination;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

public class BarsDataView extends PlotItem implements AxisListener {

	/**
	 * Set by attach and cleared by detach; while it is active, getLayer takes the width from it.
	 */
	private AxisScaleManager listener;
    private BarRenderer2 renderer;

    /**
     * Resolves the size with SMALL as the default. Mode "Static" with size "Medium" or "Large"
     * gives MEDIUM or LARGE, and "Static" with "Small" or any other size stays SMALL. Mode
     * "Scalable" gives SCALABLE whatever the size is. A null container or a missing mode also
     * yields SMALL.
     */
    public static BarSize getBarSize(PropertyContainer p) {

    	BarSize size = BarSize.SMALL;
    	
    	try {
    		Property m = p == null ? null : p.getProperty("Bar Size Mode");
    		String mode = m == null ? null : m.getValue().toString(); 
    		
    		Property s = p == null ? null : p.getProperty("Size");
    		Object value = s == null ? null : s.getValue();
    		
    		if(value != null && "Static".equals(mode)) { 
    			if(value.equals("Medium")) {
    				size =  BarSize.MEDIUM;
    			} else if(value.equals("Large")) {
    				size =  BarSize.LARGE;
    			}   			
    		} else if("Scalable".equals(mode)) {
    			size = BarSize.SCALABLE;
    		}
    	} catch (Throwable t) {
    		// The exceptions here can only occur before size is reassigned, so an error always
    		// falls back to SMALL.
    		ErrorReporter.report(t, BarsDataView.class, "Charts - bars view - get bars size");
		}
    	return size;
    }

    /**
     * Inherits from PlotItem with label
     */
    public BarsDataView(String label, DataSetProvider dataSource) {
    	super(label, dataSource);
        renderer = new BarRenderer2();
    }

    /** 
     * Backward compatibility. 
     */
	@Override
	public void accept(XmlNode n) {
		// Each patch catches and reports its own errors, so a failure in the colour patch does not
		// stop the size patch.
		patchColors(n);
		patchSize(n);
	}
	
	/**
	 * The last child named "Bar Color" wins. Its value is parsed as a decimal RGB integer and
	 * applied to both the high and the low colour. Without such a child, nothing changes.
	 */
	private void patchColors(XmlNode n) {
		
		try {
			Vector kids = n.getChildren();
			Color c = null;
			for (int i=0; i<kids.size(); i++) {
				XmlNode pattern = (XmlNode)kids.elementAt(i);
				if( pattern.getAttribute("name").equals("Bar Color") ) {
					int rgb = Integer.parseInt( pattern.getAttribute("value")) ;
					c = new Color( rgb ); 
				}
			}
			if (c == null) {
				return;
			}
			getAttributes().getProperty("High Bar Color").setValue(c); 
			getAttributes().getProperty("Low Bar Color").setValue(c);		
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Charts - bars view - patch colors");
		}
	}
	
	/**
	 * The last child named "Bar Size" wins. Any stored value other than "Small" or "Large" leaves
	 * the current Size untouched.
	 */
	private void patchSize(XmlNode n) {
		
		try {
			Vector kids = n.getChildren();
			String val = null;
			for (int i=0; i<kids.size(); i++) {
				XmlNode pattern = (XmlNode)kids.elementAt(i);
				if( pattern.getAttribute("name").equals("Bar Size") ) {
					val = pattern.getAttribute("value");
				}
			}
			
			// the old "Large" size is stored as "Medium"
			if(val != null) {
				Property p = getAttributes().getProperty("Size");
				if(val.equals("Small")) {
					p.setValue("Small");
				} else if(val.equals("Large")) {
					p.setValue("Medium");
				}
			}			
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Charts - bars view - patch size");
		}
	}

    @Override
    public void draw(Graphics g, InteractionMode mode, GraphicsState el, PaintFlags snr) {
        try {

        	Rectangle r = el.getBounds();
        	// Each item occupies a slot of itemWidth plus a gap of barWidth, and offset advances
        	// by that sum for every item, drawn or not.
        	int itemWidth = el.getOffsetX();
        	int barWidth = el.getOffsetY();
        	double chartLow = el.getValueLow();
        	double chartHigh = el.getValueHigh();
        	Color elementColor = el.getColor();
        	
        	int offset = r.x;
            int minY = r.y;
            int maxY = r.y + r.height;
        	
            // Pixels per value unit; for example, a 200 px tall area showing 100 to 150 gives 4 px
            // per unit, so a price of 125 lands 100 px above maxY.
            double scaleY = (maxY - minY)/(chartHigh - chartLow);
        	
        	PropertyContainer p = getAttributes();
        	
        	String open = (String)p.getProperty("Reference").getValue();
        	Property highProp = p.getProperty("High Bar Color");
        	Property lowProp = p.getProperty("Low Bar Color");
        	
        	Color highColor = (Color)highProp.getValue();
            Color lowColor = (Color)lowProp.getValue();
            
            // A bar colour equal to the element's own colour is darkened, so the two differ.
            if(elementColor != null) {         	
	            if( elementColor.equals(highColor) ) {
	            	highColor = ColorUtil.darken(highColor); 
	            }
	            
	            if( elementColor.equals(lowColor) ) {
	            	lowColor = ColorUtil.darken(lowColor); 
	            }
            }

            BarSize size = getBarSize(p);           
            
            DataSetProvider  prov = dataSource;
            // Without a provider or a series, nothing is drawn.
            if(prov == null) {
            	return;
            }

            SeriesAccessor series = prov.getSeries();
            if( series == null) {
            	return;
            }

            ObjectListView plotModel = series.getPlotModel();
            
        	// The renderer is resized to the item width only in scalable mode; the fixed sizes go
        	// to drawBar through the size argument.
        	if(size == BarSize.SCALABLE) {
        		renderer.setSize(itemWidth);
        	}

        	double previousClose = Double.NaN;

        	// In "Previous" mode, the close of the raw value one step before the first plotted
        	// item seeds the comparison. If no such value exists, previousClose stays NaN and the
        	// first bar gets the high colour.
        	if( open.equals("Previous") ) {
        		Object value = series.getRawValue( plotModel.first(), -1 );

                if( value != null ) {
                	previousClose = prov.getCloseValue(value);
                }
            }

            for(int i=0; i < plotModel.size(); i++) {

                Object objIdx = plotModel.get(i);
                double openPrice = prov.getOpenValue(objIdx);
    			double closePrice = prov.getCloseValue(objIdx);
                    
                // A missing close skips drawing but still advances the slot, so later bars keep
                // their positions; previousClose is not updated, so the next bar compares with the
                // last drawn close.
                if( Double.isNaN(closePrice) ) {
                	offset += itemWidth + barWidth;
                	continue;
                }
                
                if(snr != null) {
        			snr.beginItem("b" + i);
        		}                   

                double high = prov.getHighValue(objIdx);
                double low = prov.getLowValue(objIdx);
                
                // Taking the extremes of all four values, ignoring NaN, keeps open and close
                // inside the bar even if high or low is missing. For example, high NaN, open 10,
                // close 12 and low 9 give pHigh 12 and pLow 9.
                double pHigh = MathUtil.maxIgnoringNaN( high, openPrice, closePrice, low );
                double pLow = MathUtil.minIgnoringNaN( low, openPrice, closePrice, high );

                // The x centre of the slot.
                int x = offset + (itemWidth>>1);
                int yOpen = maxY - (int)((openPrice - chartLow)*scaleY);
                int yClose = maxY - (int)((closePrice - chartLow)*scaleY);
                int yHigh = maxY - (int)((pHigh - chartLow)*scaleY);
                int yLow = maxY - (int)((pLow - chartLow)*scaleY);
 
                Color color = null;
                
                if( open.equals("Previous") ) {
                    // A previous close above this close picks the low colour; an equal close or a
                    // NaN previous close picks the high colour. In "Open" mode, an open above the
                    // close picks the low colour.
                    if( !Double.isNaN(previousClose) && Double.compare(previousClose, closePrice) > 0 ) {
                		color = lowColor;
                	} else {
                    	color = highColor;
                	}
                } else {
                	color = (Double.compare(openPrice, closePrice) > 0) ? lowColor : highColor;
                }

                // A per-item override colour beats the up/down rule, and selection mode beats
                // both.
                Color overridingColor = el.colorFor(objIdx);
            	if(overridingColor != null) { 
            		 color = overridingColor;
            	}
            	
            	if(mode == InteractionMode.SELECTION) {
                	color = ChartColors.FOREGROUND;
                }
            	
           		renderer.drawBar(g, openPrice, closePrice, pHigh, pLow, x, yOpen, yClose, yHigh, yLow, color, size);           		
                offset += itemWidth + barWidth;
                if(snr != null) {
        			snr.endItem("b" + i);
        		}
                previousClose = closePrice;
            }
        } catch (IndexOutOfBoundsException t) {
        	
        	// Index errors are reported with the false flag and ErrorDestination.LOCAL; all other
        	// errors use the default report.
        	ErrorReporter.report(t, getClass(), "paint -> BarsDataView", false, ErrorDestination.LOCAL);

        } catch (Throwable t) {

            ErrorReporter.report(t, getClass(), "paint");
        }
    } 

    @Override
    protected void applyAttributes(PropertyVisitor cb) {

        // Declares five properties with their defaults: Reference "Open", the same green for high
        // and low, Size "Medium" and mode "Static". Because both colours start equal, rising and
        // falling bars look alike until one colour is changed.
        PropertyFactory fact = PropertyFactory.getInstance();

        Vector c = new Vector(2);
        c.addElement("Open");
        c.addElement("Previous");

        cb.visit( fact.stringProperty( "Reference",
                                    "Open",
                                    c.elements() ) );

        cb.visit( fact.colorProperty( "High Bar Color",
                                      new Color(0, 165, 0)) );
        
        cb.visit( fact.colorProperty( "Low Bar Color",
        							  new Color(0, 165, 0)) );
        
        c = new Vector(3);
        c.addElement("Small");
        c.addElement("Medium");
        c.addElement("Large");
        
        cb.visit( fact.stringProperty( "Size",
        							   "Medium",
        							   c.elements()) );
        
        c = new Vector(2);
        c.addElement("Static");
        c.addElement("Scalable");
        
        cb.visit(fact.stringProperty("Bar Size Mode",
        							 "Static",
        							 c.elements()));
    }

    @Override
    protected void attach(Property p) {}

    /** Specify width occupied by this view. */
    @Override
    public int getLayer() {

    	// Starts at 1 px. An active scale manager's size takes priority; otherwise the width is
    	// the renderer's left inset plus 1 plus its right inset, for example 3 + 1 + 3 = 7 for the
    	// resolved size.
    	int w = 1;
    	
    	try
    	{
    		PropertyContainer p = attributes.getModel();
        	BarSize size = getBarSize(p);       	

        	if(listener != null && listener.isActive()) { 
        		w = listener.getSize();
        	} else {
        		Insets i = renderer.insetsFor(size);
        		if( i != null ) { 
        			w = i.left + 1 + i.right;
        		}
        	}
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "Charts - bars data view - anchor width");
		}
    	return w;
    }

    /** Returns the raw data value nearest to the given rank if the vertical position lies within its bar, otherwise null. */
    @Override
    public Object getValueAt(int rank, int pos) {

    	Object anchor = null;
    	
    	try {
    		anchor  = getNearestValue(rank);
    		
        	if( anchor == null ) {
            	return anchor;
            }

        	// The vertical scale is derived exactly as in draw, so the hit band matches the
        	// painted bar.
        	GraphicsState el = getGraphicsState();
            Rectangle r = el.getBounds();

            double high = dataSource.getHighValue(anchor);
            double low = dataSource.getLowValue(anchor);
            double close = dataSource.getCloseValue(anchor);
            double open = dataSource.getOpenValue(anchor);

            double pHigh = MathUtil.maxIgnoringNaN( high, open, close, low );
            double pLow = MathUtil.minIgnoringNaN( low, open, close, high );

            double chartLow = el.getValueLow();
            double chartHigh = el.getValueHigh();

            int minY = r.y;
            int maxY = r.y + r.height;
            
            double scaleY = (maxY - minY)/(chartHigh - chartLow);

            int yHigh = maxY - (int)((pHigh - chartLow)*scaleY);
            int yLow = maxY - (int)((pLow - chartLow)*scaleY);

            int tol = 5;

            // Screen y grows downward, so yHigh is at or above yLow. The 5 px tolerance widens the
            // band: with yHigh 40 and yLow 80, positions 35 to 85 hit.
            if( yHigh - tol <= pos && pos <= yLow + tol ) {
            	return anchor;
            }
            return null;
            
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "Charts - bars data view - anchor at mouse position");
		}
        return null;
    }

    /** Returns a clone of this instance keeping all properties */
    @Override
    public Object clone() {
        
    	// The copy gets a fresh renderer and no attached scale manager; only the property kind is
    	// carried over, and a failure there still returns the copy.
    	BarsDataView v = new BarsDataView(name, dataSource);
        
    	try{
            v.getAttributes().setPropertyKind( getAttributes().getPropertyKind() );
    	} catch (Throwable t) {
    		ErrorReporter.report(t, getClass(), "Charts - bars data view - clone data view");
		}
    	
        return v;
    }

	@Override
	public void attach(AxisScaleManager t) {
		listener = t;		
	}

	@Override
	public void detach(AxisScaleManager t) {
		// Clears the manager whichever instance is passed in.
		listener = null;		
	}

	@Override
	public boolean isEnabled() {
		// True only when "Bar Size Mode" is "Scalable".
		return "Scalable".equals(getAttributes().getProperty("Bar Size Mode").getValue().toString());
	}
}
