package CVS.contractview;

import java.util.Objects;

/**
 * Passes the strip option picked in the combo of a StripSelectorPanel to its contract listeners.
 * String and boolean updates are ignored.
 */
class StripComboListener implements CVS.ComponentsV2.listener.ValueListener {

	final StripSelectorPanel owner;

	StripComboListener(StripSelectorPanel panel) {
		this.owner = Objects.requireNonNull(panel);
	}

	@Override
	public void putString(String key, String value) {
	}

	@Override
	public void putBoolean(String key, boolean value) {
	}

	/**
	 * A null option is passed on as a null contract.
	 */
	@Override
	public void putObject(String key, Object value) {
		StripOption option = (StripOption) value;
		owner.notifySelection(option == null ? null : option.getQuote());
	}
}
