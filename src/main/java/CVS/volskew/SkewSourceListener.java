package CVS.volskew;

import CVS.util.SwingUtils;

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
		// Loaded on the event thread, where the skew paints the series: filled from a quote or timer
		// thread, they were read half filled (SkewSeries.getValue). A released controller loads nothing.
		SwingUtils.invokeLater(() -> {
			if (owner.isReleased2()) return;
			owner.loadSource(model);
			owner.notifyListeners(model);
		});
	}
}
