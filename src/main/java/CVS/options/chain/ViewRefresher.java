package CVS.options.chain;

import CVS.util.Executable;

import java.util.Objects;

/**
 * An execution task run against an option series key.
 *
 */
class ViewRefresher implements Executable {
	private OptionSeriesKey key;

	/**
	 * @param tabs parent holding component
	 * @param key series identification container
	 */
	public ViewRefresher(OptionsChainTabs tabs, OptionSeriesKey key) {
		super();
		// tabs is only checked for null and is not kept. execute works on the key alone.
		Objects.requireNonNull(tabs);
		this.key = key;
	}

	@Override
	public void execute() {
		this.key.getDaysToExpiry();
	}

}
