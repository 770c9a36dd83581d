package CVS.contractview;

import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Resubscribes the volume label to the given spreads on the "DS" context.
 */
class VolumeUpdate extends RunnableTask {
	final VolumeLabel label;
	private final ObjectListView spreads;

	VolumeUpdate(VolumeLabel label, ObjectListView spreads) {
		this.label = Objects.requireNonNull(label);
		this.spreads = spreads;
	}

	@Override
	protected void execute() {
		label.resubscribe(spreads);
	}
}
