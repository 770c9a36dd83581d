/*
 * Puts a replaceable Painter above the chart: paint forwards to whichever painter is installed,
 * and the layer has no region or layout work of its own and is never hit. setPainter takes a key
 * so that a caller can clear only the painter it installed.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.HitTester;
import CVS.q.c.layout.Layer;
import CVS.q.c.layout.Placement;

import java.awt.Graphics;

/**
 * Lets a painter draw on top of the chart.
 */
public class DelegatingLayer extends LifecycleObject implements Layer
{
    private ChartHost	view;
    
    private Painter		painter;
    
    private String		key;

    
    @Override
    public void release()
    {
        if (this.isReleased2())
        {
            return;
        }
        
        this.view		= null;
        this.painter	= null;
        
        super.release();
    }

    @Override
    public void setHost(ChartHost renderer)
    {
        this.view = renderer;
    }
    
    @Override
    public Placement getPlacement()
    {
        return Placement.ON_THE_TOP;
    }

    @Override
    public void setRegion(AbstractChart dataSource)
    {
        // do nothing
    }
    
    @Override
    public HitTester getHitTester()
    {
        // never get hit.
        return null;
    }
    
    /**
     * A non-null painter always replaces the current one and its key. A null painter clears only
     * when the key matches the current key, and that key is kept; after setPainter(a, "k1"),
     * setPainter(null, "k2") is ignored while setPainter(null, "k1") removes a.
     */
    public void setPainter(Painter p, String key)
    {
        if (p != null)
        {
            this.painter	= p;
            this.key		= key;
        }
        else
        {
            // only the owner of the current painter may clear it
            if (this.key != null && this.key.equals(key))
            {
                this.painter	= p;
                this.key		= key;
            }
        }
    }

    @Override
    public void paint(Graphics g)
    {
        if (this.painter != null)
        {
            this.painter.paint(g);
        }
    }

    @Override
    public void layout()
    {
        // do nothing
    }
}
