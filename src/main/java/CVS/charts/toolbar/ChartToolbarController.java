/*
 * Connects a floating toolbar view to a chart host. The constructor builds the view, registers it
 * as both painter and hit tester, and adds a resize listener to the host component. release undoes
 * each of these steps and then clears host and settings. addGraphics pushes chart settings into
 * the view and removeGraphics writes them back; both do nothing once released. show passes the
 * negation of the pad-enabled setting to the view's setReleased.
 */
package CVS.charts.toolbar;

import CVS.LifecycleObject;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartSettings2;
import CVS.chart.ComponentHost;
import CVS.charts.primitives.MessageSink;
import app.chart.toolpad.model.ChartToolsHost;
import app.chart.toolpad.model.ChartToolsSettings;
import app.chart.toolpad.model.PropertyListener;
import app.chart.toolpad.model.ToolPad;

public class ChartToolbarController extends LifecycleObject implements ToolPad {
    final FloatingToolbar view;
    private final ToolbarBoundsListener boundsListener;
    private ChartToolsHost host;
    private ChartToolsSettings settings;

    public ChartToolbarController(ChartToolsHost host, ChartSettings2 chartSettings) {
        this.host = host;
        this.settings = chartSettings.getChartToolsPadSettings();
        ComponentHost componentHost = host.getHost();

        this.view = new FloatingToolbar(componentHost, chartSettings);
        this.boundsListener = new ToolbarBoundsListener(this);
        // The listener reads this controller's view on every resize, which is why the view is
        // created before the listener is registered.
        componentHost.getComponent().addComponentListener(boundsListener);
        host.addPainter((BaseChartBox) view);
        host.addHitTester((MessageSink) view);
    }

    @Override
    public void release() {
        // This early return makes a second release a no-op, so painters and listeners are not
        // removed twice and the cleared host is never dereferenced.
        if (isReleased2()) {
            return;
        }
        host.removePainter((BaseChartBox) view);
        host.removeHitTester((MessageSink) view);
        view.release();

        // This removal must run before host is set to null on the next line, because it reaches
        // the component through host.
        host.getHost().getComponent().removeComponentListener(boundsListener);

        host = null;
        settings = null;
        super.release();
    }

    @Override
    public void addGraphics(ChartSettings2 chartSettings) {
        if (isReleased2()) {
            return;
        }
        // The view applies these settings; removeGraphics is its counterpart and stores the view's
        // state back into a settings object.
        view.applySettings(chartSettings);
    }

    @Override
    public void removeGraphics(ChartSettings2 chartSettings) {
        if (isReleased2()) {
            return;
        }
        view.saveSettings(chartSettings);
    }

    @Override
    public void show() {
        if (view != null) {
            view.setReleased(!settings.isPadEnabled());
        }
    }

    @Override
    public void setListener(PropertyListener listener) {
        view.setListener(listener);
    }
}
