/*
 * Shades the chart area to the left of the bar that a PriceBar model refers to in translucent
 * light grey, and marks the edge with a two pixel line. paint compares that bar's index with the
 * first and last bars of the data source's time series: before the first nothing is drawn, after
 * the last the whole region is shaded, and otherwise the index is turned into a pixel through the
 * host's axis. setHost and setRegion supply the host and the data source that paint needs.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.LayoutRects;
import CVS.chart.PriceBar;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.HitTester;
import CVS.q.c.layout.Layer;
import CVS.q.c.layout.Placement;
import CVS.collections.ObjectListView;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws a light shading covering all pixels before a given time index.
 */
public class ShadedRangeLayer extends LifecycleObject implements Layer
{
    /**
     * Its getSource() gives the bar whose index is the shading edge.
     */
    private CVS.algo.PriceBar		model;
    private AbstractChart	dataSource;
    private ChartHost		view;
    
    private Color			shadeColor;
    private Composite		shadeComposite;


    /**
     * Light grey at 25 percent alpha, drawn over whatever is already on the canvas.
     */
    public ShadedRangeLayer(CVS.algo.PriceBar endAt)
    {
        this.model = endAt;
        this.shadeColor = Color.LIGHT_GRAY;
        this.shadeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
    }
    
    @Override
    public void setHost(ChartHost renderer)
    {
        this.view = renderer;
    }
    
    /**
     * Clears the host and the data source, so paint draws nothing after release; a second call
     * does nothing.
     */
    @Override
    public void release()
    {
        if (this.isReleased2())
        {
            return;
        }
        
        this.view = null;
        this.dataSource	= null;
        
        super.release();
    }
    
    @Override
    public Placement getPlacement()
    {
        return Placement.ON_THE_CANVAS;
    }
    
    @Override
    public HitTester getHitTester()
    {
        return null;
    }

    @Override
    public void setRegion(AbstractChart dataSource)
    {
        this.dataSource = dataSource;
    }
    
    @Override
    public void paint(Graphics g0)
    {
        ChartHost renderer = this.view;
        if (renderer == null)
        {
            return;
        }
        
        LayoutRects region = renderer.getChart();
        if (region == null)
        {
            return;
        }
        
        AbstractChart dataSource = this.dataSource;
        if (dataSource == null)
        {
            return;
        }
        
        CVS.algo.PriceBar endAt = this.model;
        if (endAt == null)
        {
            return;
        }
        
        PriceBar start = endAt.getSource();
        
        ObjectListView timeSeries = dataSource.getStartTime().getPlotModel();
        if (timeSeries == null || timeSeries.size() == 0)
        {
            return;
        }
        
        if (((PriceBar) timeSeries.first()).index > start.index)
        {
            // the marker lies before the first bar; nothing to shade
            return;
        }
        if (((PriceBar) timeSeries.last()).index < start.index)
        {
            // the marker lies after the last bar; shade the whole region
            Rectangle bounds = region.getBounds();
            fillShade(g0, bounds.x, bounds.y, bounds.width, bounds.height);
            return;
        }
        
        SizeProvider axis = renderer.getAxis();
        if (axis == null)
        {
            return;
        }
        
        int tx = axis.toPixel(start.index);
        Rectangle bounds = region.getBounds();
        
        // A pixel left of the region means the edge has scrolled off the left, so nothing is
        // shaded.
        if (tx < bounds.x)
        {
            return;		// do nothing
        }
        // A pixel past the right edge shades the full region without drawing the edge line.
        if (tx > bounds.x + bounds.width)
        {
            fillShade(g0, bounds.x, bounds.y, bounds.width, bounds.height);
            // out of canvas
            return;
        }
        
        // Example: bounds.x 40 and tx 100 shade a width of 60, columns 40 to 99, and the edge
        // lines go at 100 and 101. The lines are drawn after fillShade has restored the composite,
        // so they are opaque.
        fillShade(g0, bounds.x, bounds.y, tx - bounds.x, bounds.height);
        g0.setColor(this.shadeColor);
        g0.drawLine(tx, bounds.y, tx, bounds.y + bounds.height);
        g0.drawLine(tx+1, bounds.y, tx+1, bounds.y + bounds.height);
    }
    
    /**
     * Fills one rectangle with the shading composite and puts the previous composite back, so
     * later drawing on the same graphics is not translucent; the paint is left as the shade
     * colour.
     */
    private void fillShade(Graphics gr, int x, int y, int width, int height)
    {
        Graphics2D g0 = (Graphics2D)gr;
        Composite oldComposite = g0.getComposite();
        
        g0.setComposite(this.shadeComposite);
        g0.setPaint(this.shadeColor);
        g0.fillRect(x, y, width, height);
        g0.setComposite(oldComposite);
    }

    /**
     * Nothing to lay out; everything is computed in paint.
     */
    @Override
    public void layout()
    {
    }
    
}
