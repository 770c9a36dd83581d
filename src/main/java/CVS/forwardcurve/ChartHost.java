/*
 * Owner a chart reports to: it receives cursor changes and repaint or relayout requests.
 */
package CVS.forwardcurve;

import java.awt.Cursor;

interface ChartHost {
    void setCursor(Cursor cursor);

    void requestRepaint();
    void requestRelayout();
}
