package CVS.options.chain;

import java.util.Iterator;
import java.util.Vector;

/**
 *  List of {@link  StrikeRow } strike-rows, sorted by strike, belonging to an {@link OptionSeriesKey}.
 */
public class StrikeList implements Iterable {
	/**
	 * Sorted ascending by strike, with at most one row per strike.
	 */
	private Vector items;
	private OptionSeriesKey owner;

	StrikeList(OptionSeriesKey owner) {
		items = new Vector();
		this.owner = owner;
	}

	@Override
	public Iterator iterator() {
		return items.iterator();
	}

	public int size() {
		return items.size();
	}

	/**
	 * Inserts a strike-row to current list in desired sorted position,
	 * The contract-row might contain both sides so when adding first put-side and then call-side of same
	 *  strike-price - they will form a single row. 
	 * 
	 * @param e the strike-row to add or merge.
	 */
	public void add(StrikeRow e) {
		// get insert place
		int insertIndex = 0;
		// contains and indexOf use StrikeRow.equals, which compares strikes only. A second row
		// with the same strike is merged, not inserted.
		if (items.contains(e)) {
			insertIndex = items.indexOf(e);
			StrikeRow existing = (StrikeRow) items.elementAt(insertIndex);
			existing.merge(e);
		} else {
			// Linear scan that inserts before the first row with a greater strike. Each add costs
			// O(n).
			for (; insertIndex < items.size(); insertIndex++) {
				StrikeRow i = (StrikeRow) items.elementAt(insertIndex);
				if (e.compareTo(i) < 0) {
					break;
				}
			}
			items.insertElementAt(e, insertIndex);
		}
	}

	public StrikeRow get(int index) {				
			return (StrikeRow) items.elementAt(index);
	}

	public void clear() {
		items.clear();
	}

	public OptionSeriesKey getOwner() {
		return owner;
	}
}
