package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Resubscribes the volume label to the given spreads on the "DS" context. The callers release
 * their list once subscribe returns, so the spreads are copied into a list of its own.
 */
class VolumeUpdate extends RunnableTask {
	final VolumeLabel label;
	private final ObjectList spreads;

	VolumeUpdate(VolumeLabel label, ObjectListView spreads) {
		this.label = Objects.requireNonNull(label);
		this.spreads = new ObjectList(spreads.size());
		this.spreads.addAll(spreads);
	}

	@Override
	protected void execute() {
		label.resubscribe(spreads.getView());
		spreads.release();
	}
}
