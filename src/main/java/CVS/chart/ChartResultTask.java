/*
 * Completes a chart load: ChartLoadTask enqueues this on the Charts context with its primitives
 * node and saveState flag.
 */
package CVS.chart;

import CVS.xml.XmlNode;

import java.util.Objects;

class ChartResultTask extends CVS.util.RunnableTask {

    private XmlNode result;
    private boolean replace;
    final ChartLoadTask task;

    public ChartResultTask(ChartLoadTask task, XmlNode result, boolean replace) {
        super();
        Objects.requireNonNull(task);
        this.task = task;
        this.result = result;
        this.replace = replace;
    }

    @Override
    public void execute() {
        // The stored flag becomes finish's saveState argument.
        task.finish(result, replace);
    }
}
