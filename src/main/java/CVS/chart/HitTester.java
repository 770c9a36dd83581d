/*
 * Gives bounds and a hit area, and tests points and interactivity.
 */
package CVS.chart;

import java.awt.Rectangle;

public interface HitTester {
    Rectangle getBounds();
    Rectangle getHitArea();
    boolean isInteractive();
    boolean contains(int x, int y);
}
