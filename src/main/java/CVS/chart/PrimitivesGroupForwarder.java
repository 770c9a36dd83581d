/*
 * Receives primitive build messages and fans them out, first to each MessageSink in the manager's
 * buildListeners, then to the manager's own view and stateManager. A listener that throws is
 * reported through ErrorReporter and the loop goes on with the next one. Group-start messages are
 * ignored.
 */
package CVS.chart;

import CVS.charts.primitives.MessageSink;
import CVS.util.ErrorReporter;

import java.util.Objects;

class PrimitivesGroupForwarder implements MessageSink {

	final ChartPrimitivesManager owner;

	PrimitivesGroupForwarder(ChartPrimitivesManager owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onGroupStarted(final String symbolId) {

	}

	@Override
	public void onPrimitiveStarted(String groupId, String primitiveTypeName) {
		owner.stateManager.onPrimitiveStarted(groupId, primitiveTypeName);
	}

	@Override
	public void onPrimitiveBuildingComplete(String groupId, String primitiveTypeName, String pars) {

		// Null entries are skipped; listeners run before the view marks the primitive selected.
		for (int i = 0; i < owner.buildListeners.size(); i++) {
			MessageSink primitivesGroupListener = (MessageSink) owner.buildListeners.get(i);
			if (primitivesGroupListener != null) {
				try {
					primitivesGroupListener.onPrimitiveBuildingComplete(groupId, primitiveTypeName, pars);
				} catch (Exception e1) {
					ErrorReporter.report(e1, getClass(),
							"Modules/Charts/PrimitivesGroupsManager - primitiveBuildingComplete groupID:" + groupId
									+ " id:" + primitiveTypeName + " primitiveStr:" + pars);
				}
			}
		}


		// The view gets the new parameters before the primitive is selected, and stateManager is
		// told last.
		owner.primitivesView.updatePrimitive(groupId, primitiveTypeName, pars);
		owner.primitivesView.setPrimitiveSelected(groupId, primitiveTypeName, true);

		owner.stateManager.onPrimitiveBuildingComplete(groupId, primitiveTypeName, pars);

	}

	@Override
	public void onPrimitiveBuildingCompleteWithGroup(final String groupId, final String primitiveTypeName,
			final String pars) {

		for (int i = 0; i < owner.buildListeners.size(); i++) {
			MessageSink primitivesGroupListener = (MessageSink) owner.buildListeners.get(i);
			if (primitivesGroupListener != null) {
				try {
					primitivesGroupListener.onPrimitiveBuildingCompleteWithGroup(groupId, primitiveTypeName, pars);
				} catch (Exception e1) {
					ErrorReporter.report(e1, getClass(),
							"Modules/Charts/PrimitivesGroupsManager - primitiveBuildingComplete groupID:" + groupId
									+ " id:" + primitiveTypeName + " primitiveStr:" + pars);
				}
			}
		}

		owner.stateManager.onPrimitiveBuildingCompleteWithGroup(groupId, primitiveTypeName, pars);
		// The group id becomes the manager's activeKey only after stateManager has handled the
		// message.
		owner.activeKey = groupId;
	}
}
