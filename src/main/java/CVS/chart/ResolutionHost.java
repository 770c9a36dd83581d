/*
 * Gives chart panels access to the component that hosts them. ResolutionPanel2 reaches one through
 * its owner, reads its bounds to keep popups inside it, and calls relayout after it resizes.
 */
package CVS.chart;

import java.awt.Component;
import java.awt.Rectangle;

public interface ResolutionHost {

    Component getComponent();

    SeriesDescriptor getModel();

    ContinuationRegistry getPalette();

    void setModel(SeriesDescriptor model);

    float getScale();

    Rectangle getBounds();

    void refresh();

    void relayout();

    void addListener(ChartTooltip2 listener);

    void removeListener(ChartTooltip2 listener);

    void addResolution(NamedItem res);
    
}
