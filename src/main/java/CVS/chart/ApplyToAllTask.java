package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.DoubleStrings;
import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * Puts the dialog's indicators on every open chart window: each window gets its own copies,
 * rebuilt from the indicators' XML as a template load does.
 */
class ApplyToAllTask extends RunnableTask {

    final IndicatorsDialog owner;

    ApplyToAllTask(IndicatorsDialog owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        Vector nodes = owner.indicatorNodes();
        if (nodes == null) {
            return;
        }
        ObjectListView panes = CVSModulesFactory.getInstance().getWorkspaceInfo();
        synchronized (panes.getList()) {
            for (Object pane : panes) {
                if (!(pane instanceof ChartFrame)) {
                    continue;
                }
                ChartContainer2 target = ((ChartFrame) pane).getChartPane();
                if (target != null) {
                    target.setIndicators(copiesOf(nodes));
                }
            }
        }
    }

    private AbstractIndicator[] copiesOf(Vector nodes) {
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        Vector copies = new Vector(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            XmlNode node = (XmlNode) nodes.elementAt(i);
            AbstractIndicator copy = registry.createIndicator(DoubleStrings.unescapePseudoAscii(node.getAttribute("id")), owner.indicatorType);
            if (copy == null) {
                continue;
            }
            copy.fromXml(node);
            copies.addElement(copy);
        }
        AbstractIndicator[] result = new AbstractIndicator[copies.size()];
        copies.copyInto(result);
        return result;
    }
}
