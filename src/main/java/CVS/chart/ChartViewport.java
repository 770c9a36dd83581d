/*
 * A mutable rectangle that notifies registered BoundsListeners whenever setBounds changes it.
 * Listeners are held in an ObjectList and removed by identity. Each listener is called in turn
 * with the new x, y, width and height. An exception from one listener is reported and does not
 * stop the others. containsRect tests whether a rectangle lies fully inside, with edges included.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

public class ChartViewport
extends LifecycleObject {
    private int x;
    private int y;
    private int width;
    private int height;
    private ObjectList listeners;

    /**
     * Starts as an empty rectangle at the origin.
     */
    public ChartViewport() {
        this(0, 0, 0, 0);
    }

    public ChartViewport(int n, int n2, int n3, int n4) {
        this.x = n;
        this.y = n2;
        this.width = n3;
        this.height = n4;
        this.listeners = new ObjectList(1);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // The listener list is released before the base release.
        this.listeners.release();
        super.release();
    }

    public void addListener(BoundsListener boundsListener) {
        this.listeners.add(boundsListener);
    }

    public void removeListener(BoundsListener boundsListener) {
        this.listeners.removeIdentity(boundsListener);
    }

    private void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            BoundsListener boundsListener = (BoundsListener)this.listeners.get(i);
            try {
                boundsListener.onBoundsChanged(this.x, this.y, this.width, this.height);
                continue;
            }
            catch (Exception exception) {
                // The message carries the new bounds, so a report shows what the listener was
                // handling.
                ErrorReporter.report(exception, this.getClass(), "Modules/Charts/CVSPlugInViewport - updated to x:" + this.x + " y:" + this.y + " width:" + this.width + " height" + this.height);
            }
        }
    }

    public void setBounds(int n, int n2, int n3, int n4) {
        // Unchanged bounds return early, so listeners fire only on a real change.
        if (this.x == n && this.y == n2 && this.width == n3 && this.height == n4) {
            return;
        }
        this.x = n;
        this.y = n2;
        this.width = n3;
        this.height = n4;
        this.notifyListeners();
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean containsRect(int n, int n2, int n3, int n4) {
        if (this.x > n) {
            return false;
        }
        // Touching edges count as inside. Example: a viewport at x 0 with width 100 contains a
        // rectangle at x 50 with width 50, since 100 is not less than 100.
        if (this.x + this.width < n + n3) {
            return false;
        }
        if (this.y > n2) {
            return false;
        }
        return this.y + this.height >= n2 + n4;
    }
}
