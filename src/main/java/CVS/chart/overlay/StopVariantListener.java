package CVS.chart.overlay;

import java.util.Objects;

import CVS.ComponentsV2.listener.ValueListener;

class StopVariantListener implements ValueListener {

	final TrailingStopContingency owner;

	StopVariantListener(TrailingStopContingency editor) {
		owner = Objects.requireNonNull(editor);
	}

	/**
	 * Any variant selection recomputes the child quantity. A reverse stop doubles it.
	 */
	@Override
	public void putObject(String key, Object value) {

		owner.updateFrom(owner.getSource());
	}

	@Override
	public void putString(String key, String value) {

	}

	@Override
	public void putBoolean(String key, boolean value) {

	}

}
