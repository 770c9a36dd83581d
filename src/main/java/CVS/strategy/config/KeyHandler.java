package CVS.strategy.config;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Typing in the volatility field keeps its number of decimals current.
 */
class KeyHandler extends KeyAdapter {
	final StrategyConfigWindow owner;
	KeyHandler(StrategyConfigWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void keyReleased(KeyEvent e) {
		owner.updateVolatilityDecimals();
	}
}
