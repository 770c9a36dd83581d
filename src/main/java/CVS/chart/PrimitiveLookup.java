/*
 * Serves tool requests by finding the manager's group for groupId and asking its ChartRefresher
 * for the primitive with primitiveId; pars is ignored.
 */
package CVS.chart;

import CVS.q.c.j.widget.ToolProvider;
import CVS.chart.gann.AbstractPrimitive;

import java.util.Objects;

class PrimitiveLookup implements ToolProvider {

	final ChartPrimitivesManager owner;

	PrimitiveLookup(ChartPrimitivesManager owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public AbstractPrimitive createTool(String groupId, String primitiveId, String pars) {
		return owner.findPrimitive(groupId).getPrimitive().findPrimitive(primitiveId);
	}

}
