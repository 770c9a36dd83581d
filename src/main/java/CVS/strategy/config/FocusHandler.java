package CVS.strategy.config;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Leaving a contract field refreshes the prices; leaving the volatility field takes its number of
 * decimals.
 */
class FocusHandler implements FocusListener {
	final StrategyConfigWindow owner;
	FocusHandler(StrategyConfigWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	public void focusGained(FocusEvent e) {
	}
	public void focusLost(FocusEvent e) {
		owner.updatePriceFields("");
		owner.updateVolatilityDecimals();
	}
}
