/*
 * Assigns alarm levels to prices through five fixed slots, Level1 to Level5, where a price of -1
 * marks a slot free. Lookups, removal and assignment search only the first capacity slots and
 * match prices by exact double equality. nextLevel hands out the first free slot; otherwise it
 * reuses slots in turn by count modulo capacity.
 */
package CVS.timesales;

/**
 * Handles defined alarm settings. Associates respective AlarmLevels with select High Low values
 * 
 *
 */
public class LevelTracker{

	private int count;
	private int capacity = 1;
	/**
	 * Slot i holds Level(i+1); freeSlot treats any negative price as free.
	 */
	private LevelSlot[] levels = new LevelSlot[] {
			new LevelSlot(this, AlarmLevel.Level1, -1),
			new LevelSlot(this, AlarmLevel.Level2, -1),
			new LevelSlot(this, AlarmLevel.Level3, -1),
			new LevelSlot(this, AlarmLevel.Level4, -1),
			new LevelSlot(this, AlarmLevel.Level5, -1)};

	public LevelTracker(int capacity) {
		this.capacity = capacity;
	}
	
	public void setCount(int count) {
		this.count = count;
		this.capacity = count;
		// Walks all five slots, so count 2 frees the Level3 to Level5 slots; a count above five
		// frees none.
		for(int i=0; i<5; i++) {
			if (i + 1 > count) {
				levels[i].price = -1;
			}
		}
	}

	public boolean removeLevel(TradeCellPainter entry) {
		int index = indexOf(entry.getValue());
		
		if (index > -1) {
			levels[index].price = -1;
			count--;
			// Returns false when a slot held the price and was freed, and true when none matched;
			// the HighLowConfig overload does the same and returns false for null.
			return false;
		} else {
			return true;
		}
	}
	
	public boolean removeLevel(HighLowConfig level) {
		boolean removed = false;
		if (level != null) {
			int index = indexOf(level.getPrice());
			if (index > -1) {
				levels[index].price = -1;
				count--;
				removed = false;
			} else {
				removed = true;
			}
		}
		return removed;
	}
	
	public boolean containsLevel(HighLowConfig config) {
		boolean contains = false;
		for(int i=0; i<capacity; i++) {
			if (config.getPrice() == levels[i].price) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Determines if table entry's value is held by a level.
	 */
	public boolean containsLevel(TradeCellPainter entry) {
		for(int i=0; i<capacity; i++) {
			if (entry.getValue() == levels[i].price) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets price for specific alarm level.
	 */
	public void setLevelValue(double price, AlarmLevel level) {
		for(int i=0; i<capacity; i++) {
			if (levels[i].level.equals(level)) {
				levels[i].price = price;
			}
		}
	}

	public AlarmLevel nextLevel() {
		int free = freeSlot();
		if (free > -1) {
			count++;
			return levels[free].level;
		} else {
			// With no free slot, capacity 3 and count 3 reuse index 0 (Level1), then count 4
			// reuses index 1.
			int index = count % capacity;
			count++;
			return levels[index].level;
		}
	}

	/**
	 * Returns the level holding exactly the specified price, or NoLevel.
	 */
	public AlarmLevel levelFor(double price) {
		AlarmLevel level = AlarmLevel.NoLevel;

		for(int i=0; i<capacity; i++) {
			if (levels[i].price == price)
				return levels[i].level;
		}

		return level;
	}
	
	private int indexOf(double price) {
		for(int i=0; i<capacity; i++) {
			if (levels[i].price == price) {
				return i;
			}
		}
		return -1;
	}
	
	private int freeSlot() {
		for(int i=0; i<capacity; i++) {
			if (levels[i].price < 0) {
				return i;
			}
		}
		return -1;
	}
}
