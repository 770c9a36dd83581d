package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.IntList;
import CVS.collections.IntListView;

import java.util.Objects;

/**
 * Keeps information regarding a price level.
 *
 */
class PriceLevel extends LifecycleObject {
	private double price;
	private IntList rows;

	public PriceLevel(LevelCache levelCache, double price) {
		super();
		Objects.requireNonNull(levelCache);
		
		this.price = price;
		this.rows = new IntList(1);
	}

	@Override
	public boolean isReleased2() {
		return super.isReleased2();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		rows.close();
		super.release();
	}

	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}
	
	/**
	 * @return the rows
	 */
	public IntListView getOrders() {
		return rows.getView();
	}
	
	/**
	 * Ages this cache level's order rows; the rows older than maxAge are removed
	 */
	public void ageRows(int maxAge) {
		// age current rows
		for (int i = 0; i < rows.size(); i++) {
			
			// Each row value is an age. Example: with maxAge 100, rows [0, 100] become [1].
			int age = rows.get(i) + 1;
			if (age > maxAge){
				rows.removeRange(i, 1);
				// Step back so the element shifted into slot i is not skipped.
				i-- ;
			}else{
				rows.set(age, i);
			}
			
		}
	}


	/**
	 * Marks this level by inserting a row of age 0 at the front
	 */
	public void clearRows() {
		// Rows stay in ascending age order, because new rows enter at the front with age 0 and all
		// rows age together.
		rows.insert(0, 0);
	}

}
