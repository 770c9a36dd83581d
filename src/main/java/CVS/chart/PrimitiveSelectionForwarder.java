/*
 * Relays selection results to the owning manager's primitivesView, passing the type name first,
 * the group id second, then the selected flag.
 */
package CVS.chart;

import CVS.charts.primitives.ResultListener;

import java.util.Objects;

class PrimitiveSelectionForwarder implements ResultListener {

	final ChartPrimitivesManager owner;

	PrimitiveSelectionForwarder(ChartPrimitivesManager owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onResult(boolean selected, String groupId, String primitiveTypeName) {
		owner.primitivesView.setPrimitiveSelected(primitiveTypeName, groupId, selected);
	}
}
