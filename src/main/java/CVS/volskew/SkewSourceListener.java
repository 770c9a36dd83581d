package CVS.volskew;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.util.Objects;

/**
 * Hears the controller's skew source, and the stored-snapshot playback while one runs: the model
 * that changed is loaded into the four series and the controller's listeners are told.
 */
class SkewSourceListener implements SkewModelObserver {

	final VolSkewController owner;

	SkewSourceListener(VolSkewController owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void modelChanged(SkewModel model) {
		// While a playback runs, its snapshots are shown, not the live source.
		if (owner.request != null && model != owner.request) {
			return;
		}
		// The strike count asks the server for the underlying's quote at its first read
		// (VolFrameDataSource.getStrikeCount): told on the event thread, it is read on the skew's timer
		// group, where its snapshots read it too.
		if (SwingUtils.isOnEventThread()) {
			TimerRegistry.getInstance().getGroup("OPT").scheduleAfter(new ScheduledTask() {
				@Override
				public void execute() {
					modelChanged(model);
				}
			}, 0);
			return;
		}
		int strikeCount = model.getStrikeCount();
		// Loaded on the event thread, where the skew paints the series: filled from a quote or timer
		// thread, they were read half filled (SkewSeries.getValue). A released controller loads nothing.
		SwingUtils.invokeLater(() -> {
			if (owner.isReleased2()) return;
			owner.loadSource(model, strikeCount);
			owner.notifyListeners(model);
		});
	}
}
