package app.chart.toolpad.model;

import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.toolbar.ChartToolbarController;
import chart.toolbar.ChartController;

/**
 * Facade for operating with the floating toolbar or the chart tools pad.
 * If chart tools are available the chart tools pad is used,
 * otherwise the floating toolbar.
 */
public class ToolPadFacade extends LifecycleObject {

    private final ToolPad pad;

    public ToolPadFacade(ChartToolsHost host, ChartSettings2 settings) {
        pad = createPad(host, settings);
    }
    
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // The pad is released before the facade's own release.
        pad.release();
        super.release();
    }
    
    /**
     * The pad type is chosen once, at construction. A later change in chart tools availability
     * does not switch it.
     */
    private ToolPad createPad(ChartToolsHost host, ChartSettings2 settings) {
        ToolPad pad = null;
        if (ChartToolsManager.getInstance().isAvailable()) {
            pad = new ChartController(host, settings);
        } else {
            pad = new ChartToolbarController(host, settings);
        }

       return pad;
    }

    public void show() {
        pad.show();
    }

    public void setPropertyListener(PropertyListener listener) {
        pad.setListener(listener);
    }

    /**
     * Forwards to the pad, which draws graphics for the given chart.
     */
    public void addElement(ChartSettings2 cs) {
        pad.addGraphics(cs);
    }

    public void removeElement(ChartSettings2 cs) {
        pad.removeGraphics(cs);
    }
}
