/*
 * Adapts the ChartToolsHost calls onto a ChartArea. Each add or remove of a layer, painter or hit
 * tester is passed to the area's matching add or remove method, with no bookkeeping here. The two
 * getters hand back the area's own FontSizeController field and the area itself as the
 * ComponentHost.
 */
package CVS.chart;

import app.chart.toolpad.model.ChartToolsHost;
import CVS.q.c.layout.Layer;
import CVS.charts.primitives.MessageSink;

class ChartListenerBridge
        implements ChartToolsHost {

    final ChartArea owner;

    ChartListenerBridge(ChartArea area) {
        super();
        this.owner = area;
    } // ()

    @Override
    public void addInputListener(Layer listener) {
        owner.addLayer(listener);
    } // addInputListener()

    @Override
    public void removeInputListener(Layer listener) {
        owner.removeLayer(listener);
    } // removeInputListener()

    @Override
    public void addPainter(BaseChartBox painter) {
        owner.addBox(painter);
    } // addPainter()

    @Override
    public void removePainter(BaseChartBox painter) {
        owner.removeBox(painter);
    } // removePainter()

    @Override
    public void addHitTester(MessageSink tester) {
        owner.addSink(tester);
    } // addHitTester()

    @Override
    public void removeHitTester(MessageSink tester) {
        owner.removeSink(tester);
    } // removeHitTester()

    @Override
    public FontSizeController getChartPanel() {
        // The FontSizeController field is returned as the chart panel, not the chart panel object
        // itself.
        return owner.fontSizeController;
    } // getChartPanel()

    @Override
    public ComponentHost getHost() {
        return owner;
    } // getHost()

}
