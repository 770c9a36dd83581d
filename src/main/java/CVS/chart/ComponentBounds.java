package CVS.chart;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Component with settable bounds and margins, plus its order chart module.
 */
interface ComponentBounds {
    Component getComponent();
    Rectangle getBounds();
    void setBounds(int x, int y, int width, int height);
    void setMargins(int b, int l, int t, int r);
    OrderChartModule getChartModule();
}
