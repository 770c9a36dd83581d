/*
 * Adapter that ChartBinding notifies through Refreshable; each refresh calls the wrapped
 * VtcRenderer's refreshData, and a null renderer is rejected.
 */
package CVS.chart.vtc;

import java.util.Objects;

class RendererRefresher implements Refreshable {
    final VtcRenderer renderer;

    RendererRefresher(VtcRenderer renderer) {
        super();

        Objects.requireNonNull(renderer);

        this.renderer = renderer;
    }

    @Override
    public void refresh() {
        this.renderer.refreshData();
    }

}
