/*
 * Links a viewport to one BoundedPanel. Each viewport bounds change re-runs the panel's
 * keepInside, and the new values passed in are not used.
 */
package CVS.chart;

import java.util.Objects;

class PanelBoundsListener
implements BoundsListener {
    final BoundedPanel panel;

    PanelBoundsListener(BoundedPanel boundedPanel) {
        Objects.requireNonNull(boundedPanel);
        this.panel = boundedPanel;
    }

    @Override
    public void onBoundsChanged(int n, int n2, int n3, int n4) {
        this.panel.keepInside();
    }
}
