package CVS.contractview;

import java.util.Objects;

/**
 * Timer task that calls unselect, not select, on the owning selection when it fires.
 */
class DelayedSelect extends CVS.util.ScheduledTask {

	final OverviewSelection owner;
	// DATA
	private final String symbol;

	/**
	 * Constructor.
	 */
	public DelayedSelect(OverviewSelection ovs, String symbol) {
		super();
		
		this.owner=Objects.requireNonNull(ovs);

		this.symbol = symbol;
	}

	public String getSymbol() {
		return this.symbol;
	}

	/**
	 * Unselects the symbol once the delay has passed.
	 */
	@Override
	public void execute() {
		this.owner.unselect(symbol);
	}
}
