package CVS.timesales;

import java.util.Objects;

/**
 * Associates an alarm level with a price
 *
 */
class LevelSlot {
	
	AlarmLevel level;
	double price;
	
	/**
	 * owner is only null-checked, not stored; a price of -1 marks the slot free.
	 */
	LevelSlot(LevelTracker owner, AlarmLevel level, double price) {
		Objects.requireNonNull(owner);
		this.level = level;
		this.price = price;
	}
}
