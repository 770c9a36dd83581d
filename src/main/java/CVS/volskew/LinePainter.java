package CVS.volskew;

import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws the series as a line across the grid's points. NaN and infinite values are skipped, and
 * the line joins the next valid point across the gap.
 */
class LinePainter implements SkewView
{
    private Color  color;
    private SkewSeries surface;
    private ChartScale    transform;
    
    public LinePainter()
    {
        surface = new SkewSeries();
        transform = new ChartScale();
    }
    
    @Override
    public void paint(Graphics g)
    {
        g.setColor(color);
        // Drawing is clipped to the grid bounds, and the old clip is restored at the end.
        Rectangle oldClipBounds = g.getClipBounds();
        g.setClip(transform.getBounds());
            
        ObjectList points = transform.getPoints();
        
        if (points.size() == 0)
        {
            return;
        }
        
        int px = 0;
        int py = 0;
        int startPainting = 0;

        for (int i = 0; i < points.size(); i++)
        {
            ContractCode cc = (ContractCode)points.get(i);
            double cv = surface.getValue(cc);
            
            if (Double.isNaN(cv) || Double.isInfinite(cv))
            {
                continue;
            }

            int x = transform.xOfPoint(cc);
            int y = transform.yToPixel(cv);
            
            // The first valid point draws a zero-length line and seeds the previous position.
            if(startPainting == 0)
            {
                startPainting = 1;
                px = x;
                py = y;
            }
            
            g.drawLine(px, py, x, y);
            
            px = x;
            py = y;
        }
        
        g.setClip(oldClipBounds);
    }

    @Override
    public void setGrid(ChartScale grid)
    {
        this.transform = grid;
    }
    
    @Override
    public void setColor(Color color)
    {
        this.color = color;
    }
    
    @Override
    public void setTheme(SkewSeries series)
    {
        this.surface = series;
    }
    
    @Override
    public void setPointValue(ContractCode strike, double value)
    {
        //Needed to implement SkewView, really does nothing
    }

    @Override
    public void setUnderlying(Contract und)
    {
        //Needed to implement SkewView
    }
}
