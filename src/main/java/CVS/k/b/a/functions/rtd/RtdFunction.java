/*
 * Serves a chart-data topic named "key!name(args)". The constructor splits the name at the first
 * '!' into a topic key, with surrounding single quotes removed, and a chart expression. It
 * subscribes the expression with the server's ChartManager and registers as chart listener under
 * the function name. Every bar event refetches the value through refresh, markClosed unsubscribes,
 * and any failure during setup leaves the topic value "error".
 */
package CVS.k.b.a.functions.rtd;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;
import CVS.excel.chart.ChartManager;
import CVS.excel.chart.ChartRequestFactory;
import CVS.k.server.QelServer;
import app.rtd.topic.Topic;

import java.util.Vector;

public class RtdFunction extends Topic implements DataSetListener {

    private String expression;
    private String functionName;
    private String topic;
    private ChartManager dataManager;

    public RtdFunction(String expression, QelServer server) {
        super(expression, server);

        try {
            // Without a '!', indexOf gives -1 and substring throws into the catch. "'A B'!f(1)"
            // gives topic "A B", expression "f(1)" and function name "f".
            topic = expression.substring(0, expression.indexOf("!"));

            // The length check leaves a bare "''" unchanged.
            if (topic != null && topic.startsWith("'") && topic.endsWith("'") && topic.length() > 2)
                topic = topic.substring(1, topic.length() - 1);

            this.expression = expression.substring(expression.indexOf("!") + 1, expression.length());
            functionName = this.expression.substring(0, this.expression.indexOf('('));

            dataManager = server.getRequestFactory();
            dataManager.subscribe(ChartRequestFactory.getInstance().createRequest(this.expression));
            dataManager.addChartListener(this, functionName);

            refresh();
        } catch (Throwable t) {
            setValue("error");
        }
    }

    @Override
    public void markClosed() {
        // dataManager is null when the constructor failed before assigning it.
        if (dataManager != null)
            dataManager.unsubscribe(expression);

        super.markClosed();
    }

    public void refresh() {
        // Every bar callback funnels here, so the value always comes fresh from the manager for
        // this expression and key.
        setValue(dataManager.getTopicValue(expression, topic));
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onBarUpdated(PriceBar bar) {
        refresh();
    }

    @Override
    public void onBarsUpdated(Vector bars) {
        refresh();
    }

    @Override
    public void onBarAdded(PriceBar bar) {
        refresh();
    }

    @Override
    public void onBarsAdded(Vector bars) {
        refresh();
    }

    @Override
    public void onBarRemoved(PriceBar bar) {
        refresh();
    }

    @Override
    public void onBarsRemoved(Vector bars) {
        refresh();
    }

    @Override
    public void onBarReplaced(PriceBar bar) {
        refresh();
    }
}
