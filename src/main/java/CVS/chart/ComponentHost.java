package CVS.chart;

import java.awt.Component;
import java.awt.Point;

/**
 * Exposes an AWT component, takes a pixel offset, and maps a hit tester to a screen point.
 */
public interface ComponentHost {
    Component getComponent();
    void setOffset(int px);
    /** Shows the given page of the host: 1 while a primitive is being titled, 0 otherwise. */
    void setPage(int page);
    Point toScreenPoint(HitTester hitTester);

    /** Where a floating box (pad, toolbar) goes when it is first shown, in this component's coordinates. */
    Point locate(HitTester box);

    default Point getPositionFor(HitTester box) {
        return locate(box);
    }
}
