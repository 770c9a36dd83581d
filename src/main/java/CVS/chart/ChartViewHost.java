package CVS.chart;

import java.awt.Rectangle;
import java.util.Iterator;

/**
 * Host for chart shapes and labels. It supplies the model, layout, scale and bounds, and accepts
 * label and item registrations.
 */
public interface ChartViewHost
{
    SeriesDescriptor getModel();
    ContinuationRegistry getLayout();
    void setModel(SeriesDescriptor model);
    
    float getScale();
    Rectangle getBounds();
    
    void refresh();
    void invalidate();
    void update();
    
    void addLabel(ChartTooltip2 label);
    void removeLabel(ChartTooltip2 label);
    Iterator labelsFor(ChartKey key);
    
    void addItem(ChartKey key, NamedItem item);
}
