package app.chart.toolpad.model;

import CVS.chart.ChartSettings2;

/**
 * Abstract floating pad, shared between the floating toolbar
 * and the chart tools pad.
 */
public interface ToolPad {
    
    /**
     * ToolPadFacade.release calls this before releasing itself.
     */
    void release();
    
    void addGraphics(ChartSettings2 cs);

    void removeGraphics(ChartSettings2 cs);

    void setListener(PropertyListener listener);

    void show();

}
