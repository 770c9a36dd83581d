/*
 * Registration points through which a tool pad adds and removes its input layers, painted boxes
 * and hit-test sinks on a chart, plus access to its chart panel and component host.
 */
package app.chart.toolpad.model;

import CVS.chart.BaseChartBox;
import CVS.chart.ComponentHost;
import CVS.chart.FontSizeController;
import CVS.charts.primitives.MessageSink;
import CVS.q.c.layout.Layer;

/**
 * Host that the tool pad registers its parts with.
 */
public interface ChartToolsHost {

    void addInputListener(Layer layer);

    void removeInputListener(Layer layer);

    void addPainter(BaseChartBox box);

    void removePainter(BaseChartBox box);

    void addHitTester(MessageSink sink);

    void removeHitTester(MessageSink sink);

    FontSizeController getChartPanel();
    
    ComponentHost getHost();
}
