package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.IntListView;
import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * A cache for price levels
 *
 */
public class LevelCache extends LifecycleObject {
	final AbstractLadderRenderer renderer;
	private ObjectList levels;
	private double lastPrice;
	
	public LevelCache(AbstractLadderRenderer renderer) {
		super();
		Objects.requireNonNull(renderer);
		levels = new ObjectList();
		this.renderer = renderer;
	}
	
	@Override
	public boolean isReleased2() {
		return super.isReleased2();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		clearLevels();
		levels.release();
		super.release();
	}
	
	/**
	 * Each level is released before the list is emptied.
	 */
	public synchronized void clearLevels() {
		for (int i = 0; i < levels.size(); i++) {
			PriceLevel level = (PriceLevel) levels.get(i);
			level.release();
		}
		levels.clear();
	}

	/**
	 * Updates the cache to the new price level; all cached levels are aged, then the level
	 * of the new price is marked, being inserted first if it is not cached yet
	 * @param maxAge marked rows older than this are cleared
	 */
	public synchronized void update(double newPrice, int maxAge) {
		// Prices cannot be compared without a source, so the update is dropped.
		if (renderer.source == null)
			return;
		// An unchanged price leaves all ages as they are, so ages count price changes, not calls.
		if (renderer.source.getUnderlying().compareValues(lastPrice, newPrice) == 0)
			return;
		
		lastPrice = newPrice;
		PriceLevel newLevel = null;
		// Every level is aged, including the matching one, before its new age-0 row is inserted.
		for (int i = 0; i < levels.size(); i++) {
			PriceLevel level = (PriceLevel) levels.get(i);
			level.ageRows(maxAge);
			if (renderer.source.getUnderlying().compareValues(level.getPrice(), newPrice) == 0)
				newLevel = level;
		}
		
		// A price not seen before gets a new level. Levels leave the list only through
		// clearLevels.
		if (newLevel == null) {
			newLevel = new PriceLevel(this, newPrice);
			levels.add(newLevel);
		}
		
		newLevel.clearRows();
	}
	
	/**
	 * Finds a level in the cache
	 * @return the level if it is cached, null otherwise
	 */
	public synchronized IntListView findLevel(double price) {
		// Returns null when no source is set or no level matches the price.
		if (renderer.source == null)
			return null;
		for (int i = 0; i < levels.size(); i++) {
			PriceLevel level = (PriceLevel) levels.get(i);
			if (renderer.source.getUnderlying().compareValues(level.getPrice(), price) == 0)
				return level.getOrders();
		}

		return null;
	}

}
